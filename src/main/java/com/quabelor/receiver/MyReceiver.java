/*
 * Forwards each broadcast it receives to the single callback set most recently.
 */
package com.quabelor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把收到的广播交给 setOnReceive 设置的回调
 */
public class MyReceiver extends BroadcastReceiver {

    private Receive receive;

    public void setOnReceive(Receive receive) {
        this.receive = receive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no callback set, the broadcast is received and dropped.
        if (receive != null) {
            receive.callBack(context, intent);
        }
    }

    public interface Receive {
        void callBack(Context context, Intent intent);
    }
}
