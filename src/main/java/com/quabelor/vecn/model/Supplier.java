/*
 * Holds supplier shipping terms, namely the free_ship flag, free_ship_price and nofree_ship_info
 * text, plus an array of Goods_gift entries. Each value is stored as given, and no method here
 * compares any amount with free_ship_price.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 供应商
 */
public class Supplier extends JSONModel {

    private String free_ship;
    private String free_ship_price;
    private String nofree_ship_info;
    /**
     * Same array type as Promotion.goods_gift; stored and returned by reference and null until
     * set.
     */
    private Goods_gift[] goods_gift;

    public String getFree_ship() {
        return free_ship;
    }

    public void setFree_ship(String free_ship) {
        this.free_ship = free_ship;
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
