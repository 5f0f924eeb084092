/*
 * update takes no arguments, so an implementer has to reread the current cart state itself.
 */
package com.quabelor.vecn.callback;

/**
 * 购物车内容变化后刷新界面
 */
public interface ShoppingCartCallback {
    void update();
}
