/*
 * Holds the cart summary figures: totals, discounts, free-shipping thresholds and messages, cash
 * limits, a countdown, an open flag and an access token. Many fields have a sea_ counterpart that
 * is kept separately. Apart from the two float sums, every value is a String, so callers must
 * parse amounts themselves and check for null when a value was never set. Field declarations sit
 * in several blocks among the accessors; their order has no effect on behaviour.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 购物车信息
 */
public class CartInfo extends JSONModel {

    /**
     * The sea_ fields mirror the plain fields of the same name and are read and written
     * independently; nothing here keeps the two in step.
     */
    private String sea_total_price;
    private String sum_discount;
    private String is_sea_order;
    private String sea_sum_discount;
    private String sea_free_ship_price;

    public String getIs_sea_order() {
        return is_sea_order;
    }

    public void setIs_sea_order(String is_sea_order) {
        this.is_sea_order = is_sea_order;
    }

    /**
     * This accessor appears above its field, which is declared further down; Java permits that.
     */
    public String getSea_limit_message() {
        return sea_limit_message;
    }

    public void setSea_limit_message(String sea_limit_message) {
        this.sea_limit_message = sea_limit_message;
    }

    /**
     * Stays null unless it is explicitly set, like every String field here.
     */
    private String sea_limit_message;

    public String getSum_discount() {
        return sum_discount;
    }

    public void setSum_discount(String sum_discount) {
        this.sum_discount = sum_discount;
    }

    public String getSea_sum_discount() {
        return sea_sum_discount;
    }

    public void setSea_sum_discount(String sea_sum_discount) {
        this.sea_sum_discount = sea_sum_discount;
    }

    public String getSea_free_ship_price() {
        return sea_free_ship_price;
    }

    public void setSea_free_ship_price(String sea_free_ship_price) {
        this.sea_free_ship_price = sea_free_ship_price;
    }



    public String getSea_nofree_ship_info() {
        return sea_nofree_ship_info;
    }

    public void setSea_nofree_ship_info(String sea_nofree_ship_info) {
        this.sea_nofree_ship_info = sea_nofree_ship_info;
    }

    public String getSea_free_ship() {
        return sea_free_ship;
    }

    public void setSea_free_ship(String sea_free_ship) {
        this.sea_free_ship = sea_free_ship;
    }

    /**
     * These fields pair with sea_free_ship_price, sea_nofree_ship_info and sea_free_ship above.
     */
    private String free_ship_price;
    private String nofree_ship_info;
    private String sea_nofree_ship_info;
    private String free_ship;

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

    public String getFree_ship() {
        return free_ship;
    }

    public void setFree_ship(String free_ship) {
        this.free_ship = free_ship;
    }


    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getSea_total_price() {
        return sea_total_price;
    }

    public void setSea_total_price(String sea_total_price) {
        this.sea_total_price = sea_total_price;
    }

    /**
     * Backing field for the total-price accessors declared earlier, next to the countdown, open
     * flag and cash limits.
     */
    private String total_price;
    private String countdown;
    private String sea_free_ship;
    /**
     * The cash limits are strings, so comparing them with an amount needs a numeric parse first.
     */
    private String cash_limit_max;
    private String is_open;
    /**
     * The cart payload also carries an access token, exposed through the same plain getter and
     * setter.
     */
    private String accessToken;
    private String cash_limit_min;
    private String desc;
    private String free_ship_info;
    private String sea_free_ship_info;

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getFree_ship_info() {
        return free_ship_info;
    }

    public void setFree_ship_info(String free_ship_info) {
        this.free_ship_info = free_ship_info;
    }

    public String getSea_free_ship_info() {
        return sea_free_ship_info;
    }

    public void setSea_free_ship_info(String sea_free_ship_info) {
        this.sea_free_ship_info = sea_free_ship_info;
    }

    public String getCash_limit_max() {
        return cash_limit_max;
    }

    public void setCash_limit_max(String cash_limit_max) {
        this.cash_limit_max = cash_limit_max;
    }

    public String getCash_limit_min() {
        return cash_limit_min;
    }

    public void setCash_limit_min(String cash_limit_min) {
        this.cash_limit_min = cash_limit_min;
    }

    /**
     * 海淘 非海淘 订单总额
     */

    private float normal_origin_sum;
    /**
     * Unlike the other fields these are primitive floats, so an unset sum reads 0 rather than
     * null.
     */
    private float sea_origin_sum;

    public float getNormal_origin_sum() {
        return normal_origin_sum;
    }

    public void setNormal_origin_sum(float normal_origin_sum) {
        this.normal_origin_sum = normal_origin_sum;
    }

    public float getSea_origin_sum() {
        return sea_origin_sum;
    }

    public void setSea_origin_sum(float sea_origin_sum) {
        this.sea_origin_sum = sea_origin_sum;
    }


}
