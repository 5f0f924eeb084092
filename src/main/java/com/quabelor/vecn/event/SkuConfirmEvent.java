/*
 * Carries the confirmed SKU quantity and an attribute string; the constructor takes the quantity
 * first.
 */
package com.quabelor.vecn.event;

/**
 * sku订货数量 确认事件
 */
public class SkuConfirmEvent {

    public String attr;
    public int skuNumber;

    public SkuConfirmEvent(int skuNumber, String attr) {
        this.skuNumber = skuNumber;
        this.attr = attr;
    }
}
