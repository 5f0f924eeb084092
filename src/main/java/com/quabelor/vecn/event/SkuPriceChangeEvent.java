/*
 * Carries the new price as a String rather than a number.
 */
package com.quabelor.vecn.event;

/**
 * sku 更新价格事件
 */
public class SkuPriceChangeEvent {

    public String price;

    public SkuPriceChangeEvent(String price) {
        this.price = price;
    }
}
