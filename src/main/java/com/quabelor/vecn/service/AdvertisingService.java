/*
 * Reports an app event (app start, login success or register) to the ads event endpoint with a GET
 * request. The request carries the app version, device details, the logged-in user's id when there
 * is one, and a signature. Callers get no result back: the success and failure callbacks are
 * empty.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quabelor.http.HttpManger;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.SystemInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AdvertisingService {

    /**
     * The three constants are the values callers pass as the type argument, which is sent
     * unchanged as the type query parameter.
     */
    public final static String START = "start";

    public final static String LOGIN = "login_success";

    public final static String REGISTER = "register";

    /**
     * 获取广告
     *
     * @param context
     * @param type    事件类型
     */
    public static void getAdvertis(final Context context, String type) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // The package's own PackageInfo is read only to get its versionName for the v
            // parameter.
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("v", packInfo.versionName);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("mac", SystemInfo.getMacAddress(context));
        params.addQueryStringParameter("idfa", SystemInfo.getMacAddress(context));
        params.addQueryStringParameter("model", Build.MODEL);
        params.addQueryStringParameter("system", Build.VERSION.RELEASE);
        // userid is sent only when BaseApplication has a current user, so for the start event
        // before login the parameter is simply absent.
        if (BaseApplication.getUser_2() != null) {
        params.addQueryStringParameter("userid", BaseApplication.getUser_2().getUserId());  }
        params.addQueryStringParameter("ip", SystemInfo.getIpAddress(context));

        // The timestamp goes in before the signature is computed, so it is part of the signed
        // input.
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // The signature is computed from the query parameters added so far, so any new parameter
        // has to be added above this line to be covered.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

        // The c and a values are fixed in the URL string, not added through params, so they are
        // not part of the api_sign input.
        HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_ADSEVENT_URL + "?c=adsevent&a=miidi_event", params, new RequestCallBack<String>() {

            /**
             * 请求结束回调接口
             */
            @Override
            public boolean onBeforeSuccess() {
                return true;
            }

            /**
             * 请求成功后处理逻辑
             */
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            /**
             * 请求失败后处理逻辑
             */
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
