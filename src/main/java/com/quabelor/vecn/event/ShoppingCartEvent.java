/*
 * Carries a single refresh flag for the shopping cart.
 */
package com.quabelor.vecn.event;

/**
 * 购物车 事件
 */
public class ShoppingCartEvent {

    public boolean refresh;

    public ShoppingCartEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
