/*
 * Holds either an item index and count or only a refresh flag; each constructor leaves the other
 * fields at their defaults.
 */
package com.quabelor.vecn.event;

/**
 * 加入购物车 事件
 */
public class CartAddEvent {

    public int index;
    public int count;
    public boolean isFresh = false;

    public CartAddEvent(int index, int count) {
        this.index = index;
        this.count = count;
    }

    public CartAddEvent(boolean isFresh) {
        this.isFresh = isFresh;
    }
}
