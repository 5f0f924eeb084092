/*
 * Carries the payment type as a plain int code.
 */
package com.quabelor.vecn.event;

/**
 * 支付类型 事件
 */
public class PayTypeEvent {

    public int payType;

    public PayTypeEvent(int payType) {
        this.payType = payType;
    }
}
