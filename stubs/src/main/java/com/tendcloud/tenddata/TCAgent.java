package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for TalkingData analytics (no registry serves it): accepts every call and reports
 * nothing.
 */
public class TCAgent {

    public static boolean LOG_ON;

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
