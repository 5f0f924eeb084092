package com.quabelor.vecn.event;

/**
 * 未支付订单 倒计时事件
 */
public class UnpayTimerTickEvent {
}
