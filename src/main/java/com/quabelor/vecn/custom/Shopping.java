/*
 * Keeps shopping-cart data in a local database through DbUtils. Cart rows group an order, and
 * Detail rows hold its products, linked by cartId. putInCart finds the highest-id cart whose post
 * flag is false and creates one if none exists. It then adds a Detail for the product. Database
 * exceptions are caught and printed in each query and write, so callers get null or nothing rather
 * than an exception.
 */
package com.quabelor.vecn.custom;

import android.content.Context;

import com.quabelor.util.DbUtils;
import com.quabelor.vecn.model.Cart;
import com.quabelor.vecn.model.Detail;
import com.quabelor.vecn.model.Product;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 购物车，点击购物车时根据cart表里判断是否提交过，
 * 如果提交了则创建一个新的Cart，如果没有则直接插入数据
 */
public class Shopping {
    private DbUtils dbUtil;

    public Shopping(Context context){
        dbUtil = DbUtils.create(context);
        dbUtil.configDebug(true);
    }

    public void putInCart(Product product) {
        //1.得到最后一个cart
        Cart cart = getLastCart();
        //2.如果上次的cart已经提交，则需要新建一个cart
        if(null==cart){
            saveCart(new Cart());
            // Reading the cart again picks up the id the database assigned. If that read also
            // fails, cart stays null and getId is then called on null.
            cart = getLastCart();
        }

        //3.插入购物车详情
        saveDetail(cart.getId(), product);

    }

    private void saveDetail(int cardId, Product product) {
        Detail detail = new Detail();
        detail.setCartId(cardId);
        // Each call adds a new Detail with amount 1, even for a product already in the cart. The
        // price is cast to float, and only the first image URL is kept.
        detail.setAmount(1);
        detail.setProductName(product.getName());
        detail.setPrice((float) product.getCurrent_price());
        if(null != product.getImages() && product.getImages().length > 0){
            detail.setImage(product.getImages()[0].getUrl());
        }
        try {
            dbUtil.saveOrUpdate(detail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public Cart getLastCart() {
        Cart cart = null;

        try {
            Selector selector = Selector.from(Cart.class);
            // The true argument asks Selector for descending order, so the highest id among
            // unposted carts comes first.
            selector.orderBy("id",true);
            selector.where(WhereBuilder.b().and("post", "=", false));

            cart = dbUtil.findFirst(selector);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return cart;
    }

    public void saveCart(Cart cart) {
        try {
            dbUtil.saveOrUpdate(cart);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cart's details in descending id order, or null if the query fails.
     */
    public List<Detail> getDetails(int cardId){
        Selector selector = Selector.from(Detail.class);
        selector.where(WhereBuilder.b().and("cartId", "=", cardId));
        selector.orderBy("id",true);
        List<Detail> details = null;
        try {

            details = dbUtil.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return details;
    }

    public void updateDetail(Detail detail){
        try {
            dbUtil.saveOrUpdate(detail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * This deletes by primary key; an id with no row leaves the table unchanged.
     */
    public void deleteDetail(int detailId){
        try {
            dbUtil.deleteById(Detail.class, detailId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void postCart(Cart cart){

    }

}
