/*
 * Pairs the selected Coupon with its int position; the constructor takes the position before the
 * coupon.
 */
package com.quabelor.vecn.event;

import com.quabelor.vecn.model.Coupon;

/**
 * 使用此优惠券事件
 */
public class UseCouponEvent {

    public Coupon currentCoupon;
    public int currentPosition;

    public UseCouponEvent(int currentPosition, Coupon currentCoupon) {
        this.currentPosition = currentPosition;
        this.currentCoupon = currentCoupon;
    }
}
