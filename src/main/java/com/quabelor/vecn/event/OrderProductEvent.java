package com.quabelor.vecn.event;

/**
 *  订单 marked 、评论 事件
 */
public class OrderProductEvent {

    public boolean isFresh;

    /**
     * The refresh flag is the only payload and is stored unchanged.
     */
    public OrderProductEvent(boolean isFresh) {
        this.isFresh = isFresh;
    }
}
