/*
 * Checks the login state and sends the user and baby requests; each request is signed after its
 * last parameter and goes through send, which calls beforeModify on the caller's thread, then
 * afterModify with the parsed reply.
 */
package com.quabelor.vecn.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabelor.http.HttpManger;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录状态与宝宝信息
 */
public class UserService {

    /**
     * 已登录时返回 true；未登录时打开登录界面并返回 false。
     * 登录信息先从本地重新读取，所以刚被 CacheService.cleanLoginUser 清掉的登录算作未登录。
     */
    public static boolean isNeedLogin(Context context) {
        CacheService.getLoginUser(context);
        // True means a user is present, so callers go on only on true.
        if (BaseApplication.getUser_2() != null) {
            return true;
        }
        Intent intent = new Intent();
        // The login screen is named by a class-name string, and FLAG_ACTIVITY_NEW_TASK is added
        // below when the context is not an Activity.
        intent.setClassName(context, "com.quabelor.vecn.activity.LoginActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    /**
     * 读取用户和宝宝信息，返回的 JSON 原样交给 listener（code、data.user、data.userBaby）
     */
    public static void getBabyInfo(final Context context, final UserListener listener) {
        RequestParams params = new RequestParams();
        // The logged-in user is dereferenced here, so callers must make sure a user is present
        // first, for example through isNeedLogin.
        params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // api_sign covers only the parameters present at this moment, so it must stay the last one
        // added; a parameter added afterwards would be sent but left out of the signature.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        // Passing false hands afterModify every parsable reply, error codes included, so the
        // listener checks "code" itself.
        send(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_USER_URL + "?c=user&a=getbaby", params, listener, false);
    }

    /**
     * 用一个宝宝（sex 为 pregnant、girl 或 boy，birth 为 yyyy-MM-dd）替换用户的宝宝信息。
     * 只在成功（code 00000）时回调 afterModify，data 为这个宝宝。
     */
    public static void syncUserBaby(final Context context, String sex, String birth, final UserListener listener) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
        params.addQueryStringParameter("sex", sex);
        params.addQueryStringParameter("birthday", birth);
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        // Passing true means afterModify sees only a successful reply.
        send(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?c=user&a=syncbaby", params, listener, true);
    }

    private static void send(final Context context, HttpRequest.HttpMethod method, String url, RequestParams params, final UserListener listener, final boolean onlySuccess) {
        if (listener != null) {
            listener.beforeModify();
        }
        HttpManger.HttpSend(context, method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    // optString gives "" when "code" is missing, so with onlySuccess a reply such
                    // as {"code":"10001"} or one with no code reaches no callback.
                    if (listener != null && (!onlySuccess || "00000".equals(jobj.optString("code")))) {
                        listener.afterModify(jobj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public boolean onBeforeSuccess() {
                return context != null;
            }
        });
    }

    /**
     * A listener gets beforeModify once per request and then afterModify at most once.
     */
    public interface UserListener {
        void beforeModify();

        void afterModify(JSONObject object);
    }
}
