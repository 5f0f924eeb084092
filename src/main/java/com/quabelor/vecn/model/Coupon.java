/*
 * Describes one coupon: whether it can be used, its value and condition, a validity window as
 * start and end time strings, and two identifiers, coupondetail_code and coupon_id.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

/**
 * 优惠券
 */
public class Coupon extends JSONModel {

    /**
     * An int rather than a boolean, so callers compare it with a number; it reads 0 until set.
     */
    private int useable;
    private String value;
    private String condition;
    /**
     * Times stay as text; comparing them needs parsing first, since string order only matches time
     * order when both share one fixed format.
     */
    private String valid_start_time;
    private String valid_end_time;
    private String coupondetail_code;
    private String coupon_id;

    public int getUseable() {
        return useable;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getValid_start_time() {
        return valid_start_time;
    }

    public void setValid_start_time(String valid_start_time) {
        this.valid_start_time = valid_start_time;
    }

    public String getValid_end_time() {
        return valid_end_time;
    }

    public void setValid_end_time(String valid_end_time) {
        this.valid_end_time = valid_end_time;
    }

    public String getCoupondetail_code() {
        return coupondetail_code;
    }

    public void setCoupondetail_code(String coupondetail_code) {
        this.coupondetail_code = coupondetail_code;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }
}
