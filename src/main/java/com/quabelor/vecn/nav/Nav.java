package com.quabelor.vecn.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 h5 页面地址打开对应的界面：Nav.from(context).toUri("http://h5.shop.example/detail.html?productId=1")。
 * 界面收到 ACTION_VIEW 和这个地址，自己从中读参数。没有界面处理的地址（别的域名、别的页面）用 BrowserActivity 打开。
 */
public class Nav {

    private static final String ACTIVITY = "com.quabelor.vecn.activity.";
    private static final String BROWSER = ACTIVITY + "BrowserActivity";

    /**
     * h5 页面（地址路径的最后一段）对应的界面
     */
    private static final Map<String, String> PAGES = new HashMap<String, String>();

    static {
        PAGES.put("index.html", ACTIVITY + "BottomNavActivity");
        PAGES.put("discover.html", ACTIVITY + "BottomNavActivity");
        PAGES.put("cart.html", ACTIVITY + "BottomNavActivity");
        PAGES.put("myve.html", ACTIVITY + "BottomNavActivity");
        PAGES.put("my_order.html", ACTIVITY + "FragmentNavActivity");
        PAGES.put("coupon.html", ACTIVITY + "FragmentNavActivity");
        PAGES.put("list.html", ACTIVITY + "FragmentNavActivity");
        PAGES.put("detail.html", ACTIVITY + "ProductDetailActivity");
        PAGES.put("order_detail.html", ACTIVITY + "OrderDetailActivity");
        PAGES.put("modify-baby.html", ACTIVITY + "ModifyBabyInfoActivity");
        PAGES.put("mother-info.html", ACTIVITY + "MotherInfoActivity");
        PAGES.put("my-attr.html", ACTIVITY + "MyAttrActivity");
    }

    private final Context context;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public void toUri(String url) {
        Uri uri = Uri.parse(url);
        String page = null;
        if ("h5.shop.example".equals(uri.getHost()) || "h5.store.example".equals(uri.getHost())) {
            page = PAGES.get(uri.getLastPathSegment());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (page == null) {
            intent.setClassName(context, BROWSER);
            intent.putExtra("url", url);
        } else {
            intent.setClassName(context, page);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
