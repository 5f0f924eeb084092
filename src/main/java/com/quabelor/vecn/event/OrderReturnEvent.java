/*
 * Holds one success flag for an order cancel or return result.
 */
package com.quabelor.vecn.event;

/**
 * 订单取消，退货 事件
 */
public class OrderReturnEvent {

    public boolean isSucess;

    public OrderReturnEvent(boolean isSucess) {
        this.isSucess = isSucess;
    }
}
