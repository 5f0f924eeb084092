/*
 * Groups cart entries under one name; setOrders keeps the array it is given and getOrders returns
 * that same array, so edits through either are shared.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 购物车分组
 */
public class NewCartProducts extends JSONModel {

    private String name;
    private CartProduct[] orders;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CartProduct[] getOrders() {
        return orders;
    }

    public void setOrders(CartProduct[] orders) {
        this.orders = orders;
    }
}
