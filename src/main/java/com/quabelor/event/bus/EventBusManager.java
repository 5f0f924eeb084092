/*
 * Static wrappers around the process-wide default EventBus: they return it, post an event to it,
 * or unregister a subscriber from it, and hold no state of their own.
 */
package com.quabelor.event.bus;

import de.greenrobot.event.EventBus;

/**
 * 事件总线；与直接使用 EventBus.getDefault() 的代码共用同一条总线
 */
public class EventBusManager {

    public static EventBus getEventBust() {
        return EventBus.getDefault();
    }

    public static void PostEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void unRegister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
