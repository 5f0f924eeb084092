/*
 * Holds a rebate listing's image URL, name, price, rebate amount and discount, all as strings. No
 * method computes one value from another, so rebate_amount and discount are never checked against
 * price.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 返利商品
 */
public class RebateProduct extends JSONModel {

    private String wap_img;
    /**
     * Amounts are text; summing or comparing them needs parsing first, and new BigDecimal(price)
     * throws NumberFormatException on non-numeric text.
     */
    private String price;
    private String name;
    private String rebate_amount;
    private String discount;

    public String getWap_img() {
        return wap_img;
    }

    public void setWap_img(String wap_img) {
        this.wap_img = wap_img;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRebate_amount() {
        return rebate_amount;
    }

    public void setRebate_amount(String rebate_amount) {
        this.rebate_amount = rebate_amount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
