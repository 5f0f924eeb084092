package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (no registry serves it): hands out the stand-in platform of a name.
 */
public class ShareSDK {

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
