/*
 * Pairs a Product with an int position, both public fields set in the constructor.
 */
package com.quabelor.vecn.event;

import com.quabelor.vecn.model.Product;

/**
 * 操作 收藏 事件
 */
public class FavEvent {

    public Product product;
    public int position;

    public FavEvent(int position, Product product) {
        this.product = product;
        this.position = position;
    }
}
