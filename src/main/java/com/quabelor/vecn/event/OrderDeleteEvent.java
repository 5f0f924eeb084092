/*
 * Carries only the int position of the order being deleted.
 */
package com.quabelor.vecn.event;

/**
 *  删除订单 事件
 */
public class OrderDeleteEvent {

    public int position;

    public OrderDeleteEvent(int position) {
        this.position = position;
    }
}
