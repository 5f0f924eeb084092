/*
 * Opens an in-app screen for a page address: builds a VIEW intent, resolves it only among this
 * app's own activities, then starts either the activity found or the browser screen. A Nav holds
 * only the context it was made from, so each call to from() gives a new, throwaway instance.
 */
package com.quabelor.vecn.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quabelor.vecn.activity.BrowserActivity;

/**
 * 按 h5 页面地址打开对应的界面：Nav.from(context).toUri("http://h5.shop.example/detail.html?productId=1")。
 * 哪个界面处理哪个页面由 AndroidManifest 的 VIEW 过滤器决定，界面自己从地址中读参数。
 * 应用内没有界面处理的地址（别的域名、别的页面）用 BrowserActivity 打开。
 */
public class Nav {

    private final Context context;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public void toUri(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limiting the intent to this package keeps other installed apps, such as browsers, from
        // matching, so a null result means no screen of this app takes the address.
        intent.setPackage(context.getPackageName());
        ResolveInfo page = context.getPackageManager().resolveActivity(intent, 0);
        if (page == null) {
            // The browser screen gets the address twice, as the intent data and as the "url"
            // extra.
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("url", url);
        } else {
            // Setting the resolved class makes the intent explicit, so startActivity opens that
            // screen without showing a chooser.
            intent.setClassName(context, page.activityInfo.name);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
