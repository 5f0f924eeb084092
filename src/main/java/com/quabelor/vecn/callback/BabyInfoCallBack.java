/*
 * UserBabyAdapter calls update after a data change that leaves its list empty.
 */
package com.quabelor.vecn.callback;

/**
 * 宝宝信息变化后刷新界面
 */
public interface BabyInfoCallBack {
    void update();
}
