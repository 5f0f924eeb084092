/*
 * Holds one public flag telling whether the activation succeeded.
 */
package com.quabelor.vecn.event;

/**
 *  激活结果事件
 */
public class ActivationEvent {

    public boolean isSucess;

    public ActivationEvent(boolean isSucess) {
        this.isSucess = isSucess;
    }
}
