/*
 * Extends SimpleUrlItem with price and original_price, so an entry carries its image and target
 * links plus two prices kept as strings that need parsing before any arithmetic.
 */
package com.quabelor.vecn.model;

/**
 * 热卖
 */
public class HotGood extends SimpleUrlItem {

    private String price;
    private String original_price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }
}
