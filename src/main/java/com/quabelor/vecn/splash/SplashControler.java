/*
 * Hands out one shared splash-ad controller whose hooks callers may call in any order.
 */
package com.quabelor.vecn.splash;

import android.app.Activity;

/**
 * 闪屏广告的控制器，只做调用处需要的最少的事：广告在这里不重建（没有广告服务器，也没有界面读它的结果），
 * 所以 init、toGetDataFormServer 和 clear 什么都不做。
 */
public class SplashControler {

    private static SplashControler instance;

    /**
     * Synchronized, so two threads asking first still share one instance.
     */
    public static synchronized SplashControler getInstance() {
        if (instance == null) {
            instance = new SplashControler();
        }
        return instance;
    }

    public void init(Activity activity) {
    }

    public void toGetDataFormServer() {
    }

    public void clear() {
    }
}
