/*
 * Holds a promotion's type and title text with an array of Goods_gift entries; the array is stored
 * and returned by reference and stays null until setGoods_gift runs.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 促销
 */
public class Promotion extends JSONModel {

    private String type;
    private String title;
    private Goods_gift[] goods_gift;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Goods_gift[] getGoods_gift() {
        return goods_gift;
    }

    public void setGoods_gift(Goods_gift[] goods_gift) {
        this.goods_gift = goods_gift;
    }
}
