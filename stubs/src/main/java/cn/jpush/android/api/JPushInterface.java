package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush (no registry serves it; there is no push service here): accepts every call,
 * and an alias is taken at once, so its callback hears success (code 0).
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
