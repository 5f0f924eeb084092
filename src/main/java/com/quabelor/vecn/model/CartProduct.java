/*
 * Groups one supplier's cart lines: its id and name, the CartGood entries in orders,
 * supplier-level settings such as is_allow_cash, sea_limit_message, shipping price and
 * no-free-shipping text, and the gifts in goods_gift. Because it extends CartGood, each group also
 * carries every per-line field.
 */
package com.quabelor.vecn.model;

/**
 * 购物车供应商分组
 */
public class CartProduct extends CartGood {

    private String id;
    private String name;
    /**
     * Null until set, so check it before looping over the group's lines.
     */
    private CartGood[] orders;
    /**
     * Separate from CartGood.Source's is_allow_cash for the same supplier; nothing here keeps the
     * two equal.
     */
    private boolean is_allow_cash;
    private String sea_limit_message;
    /**
     * free_ship is inherited from CartGood: Gson refuses a field name declared twice in one hierarchy.
     */
    private String free_ship_price;
    private String nofree_ship_info;
    private Goods_gift[] goods_gift;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CartGood[] getOrders() {
        return orders;
    }

    public void setOrders(CartGood[] orders) {
        this.orders = orders;
    }

    public boolean isIs_allow_cash() {
        return is_allow_cash;
    }

    public void setIs_allow_cash(boolean is_allow_cash) {
        this.is_allow_cash = is_allow_cash;
    }

    public String getSea_limit_message() {
        return sea_limit_message;
    }

    public void setSea_limit_message(String sea_limit_message) {
        this.sea_limit_message = sea_limit_message;
    }

    public String getFree_ship_price() {
        return free_ship_price;
    }

    public void setFree_ship_price(String free_ship_price) {
        this.free_ship_price = free_ship_price;
    }

    public String getNofree_ship_info() {
        return nofree_ship_info;
    }

    public void setNofree_ship_info(String nofree_ship_info) {
        this.nofree_ship_info = nofree_ship_info;
    }

    public Goods_gift[] getGoods_gift() {
        return goods_gift;
    }

    public void setGoods_gift(Goods_gift[] goods_gift) {
        this.goods_gift = goods_gift;
    }
}
