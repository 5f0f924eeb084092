/*
 * Carries a refresh flag and an int filter value, both set by the constructor.
 */
package com.quabelor.vecn.event;

/**
 *  我的 创建邀请者 事件
 */
public class MyAttrEvent {

    public boolean refresh;
    public int filter;

    public MyAttrEvent(boolean refresh, int filter) {
        this.refresh = refresh;
        this.filter = filter;
    }
}
