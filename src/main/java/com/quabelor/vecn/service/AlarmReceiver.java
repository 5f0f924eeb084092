/*
 * Logs the time of each alarm broadcast it receives. An intent whose action is "short" is logged
 * as a short alarm, and any other action as a repeating alarm.
 */
package com.quabelor.vecn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

/**
 * 接收闹钟广播并记录触发时间
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final int MILLISECONDS = 10;
    public static final int SECONDS = 60;
    public static final int MINUTES = 60 * 60;
    private static String time;
    private static long last = 0;
    private static long first = 0;
    private static long twice = 0;
    private static long third = 0;
    private static long forth = 0;
    private static long mtmp = 0, mtmp2 = 0;

    public String getTime() {
        return time;
    }

    /**
     * time is static, so a value set through any receiver instance is what every instance's
     * getTime returns.
     */
    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("short")) {
            Log.e("short alarm", new Date().toString());
        } else {
            Log.e("repeating alarm", new Date().toString());
        }
    }
}
