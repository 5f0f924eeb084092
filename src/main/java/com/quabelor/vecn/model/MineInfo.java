/*
 * Holds counts for the user page: unpaid orders, orders awaiting receipt, and coupons. Each count
 * is kept as a String, and a nested baby/filter record is included.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

public class MineInfo extends JSONModel {

    private String nopayOrder;

    private String waitReciveOrder;

    private String couponNumber;

    private UserBaby userBaby;

    public String getNopayOrder() {
        return nopayOrder;
    }

    public void setNopayOrder(String nopayOrder) {
        this.nopayOrder = nopayOrder;
    }

    public String getWaitReciveOrder() {
        return waitReciveOrder;
    }

    public void setWaitReciveOrder(String waitReciveOrder) {
        this.waitReciveOrder = waitReciveOrder;
    }

    public String getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }


    /**
     * Private inner class, so only MineInfo's own code can name or use it.
     */
    private class UserBaby{

        private String baby;
        private String filter;

        public String getBaby() {
            return baby;
        }

        public void setBaby(String baby) {
            this.baby = baby;
        }

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }
    }
}
