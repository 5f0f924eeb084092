/*
 * Registers an alias for this device with JPushInterface, skipping null or blank aliases, and only
 * logs the code the SDK reports back.
 */
package com.quabelor.vecn.jpush;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 推送别名
 */
public class JPushUtil {

    private static final String TAG = "JPushUtil";

    public static void setAlias(Context context, String alias) {
        if (isEmpty(alias)) {
            return;
        }
        JPushInterface.setAlias(context.getApplicationContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.i(TAG, "setAlias " + alias + " code: " + code);
            }
        });
    }

    public static boolean isEmpty(String s) {
        // Whitespace counts as empty: "  " trims to length 0, so no alias is sent.
        return s == null || s.trim().length() == 0;
    }
}
