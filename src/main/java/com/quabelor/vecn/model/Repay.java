/*
 * Holds one rebate record keyed by orderId, with order time, order amount and rebate amount, all
 * as strings. Nothing relates rebateAmount to orderAmount, and orderTime is never parsed, so its
 * format is whatever the setter received.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 返利记录
 */
public class Repay extends JSONModel {

    private String orderId;
    private String orderTime;
    private String orderAmount;
    private String rebateAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRebateAmount() {
        return rebateAmount;
    }

    public void setRebateAmount(String rebateAmount) {
        this.rebateAmount = rebateAmount;
    }
}
