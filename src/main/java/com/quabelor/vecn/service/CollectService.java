/*
 * Adds, removes and lists the current user's wishlist products through signed POST requests to the
 * fav endpoint, and reports results to a CollectListener. Each method needs BaseApplication's
 * current user: without one, adding and listing show a login prompt and removing does nothing.
 * Parameters are added in a fixed order with timestamp and api_sign last, so the signature covers
 * the other parameters. Responses are parsed as JSON and branched on their code field. Adding and
 * removing give the listener null either way, while listing passes a parsed product list or null.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.util.Log;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; each call reads the current user from BaseApplication and reports
 * only through the listener it is given.
 */
public class CollectService {

    /**
     * 添加收藏
     */
    public static void addCollect(final Context context, String productid, final CollectListener collectListener) {
        RequestParams params = new RequestParams();
        // productid is added before the login check, but the request is built and sent only when a
        // user is logged in.
        params.addQueryStringParameter("productid", productid);
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");

            // timestamp must be added before api_sign so that it is part of the signed parameters.
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            // The a and c values live in the URL string rather than in params, so they are outside
            // the signature input.
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_FAV_URL + "?a=fav&c=fav", params,
                    new RequestCallBack<String>() {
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
                            try {
                                Log.e("addCollect",responseInfo.result);

                                JSONObject obj = new JSONObject(responseInfo.result);
                                if (obj != null) {
                                    // Both branches do the same thing: the listener gets null and
                                    // the server's desc text is shown. The caller learns the
                                    // outcome only through that toast.
                                    if (obj.get("code").equals("00000")) {
                                        if (collectListener != null)
                                            collectListener.getData(null);
                                        if (context != null) {
                                            UIUtil.toast(context, obj.getString("desc"));
                                        }
                                    } else {
                                        if (collectListener != null)
                                            collectListener.getData(null);
                                        if (context != null) {
                                            UIUtil.toast(context, obj.getString("desc"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        /**
                         * 请求失败后处理逻辑
                         */
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A network failure is only logged and the listener is not called, so
                            // a caller waiting on getData hears nothing.
                            Log.e("addCollect",s);
                        }
                    }, true);
        } else {
            // Without a logged-in user no request is sent, and the listener is not called.
            UIUtil.toast(context, "请先登录再添加商品进心愿单");
        }
    }

    /**
     * 删除收藏
     */
    public static void removeCollect(final Context context, String productid, final CollectListener collectListener) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productid", productid);
        // With no logged-in user this method sends nothing and shows no message, unlike addCollect
        // and getCollect.
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");

            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_FAV_URL + "?a=cancelFav&c=fav", params,
                    new RequestCallBack<String>() {
                        /**
                         * 请求结束回调接口
                         */
                        @Override
                        public boolean onBeforeSuccess() {
                            // Returns whether a context was passed, where addCollect returns true
                            // unconditionally.
                            return context != null;
                        }

                        /**
                         * 请求成功后处理逻辑
                         */
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                Log.e("removeCollect",responseInfo.result);
                                JSONObject obj = new JSONObject(responseInfo.result);
                                if (obj != null) {
                                    // On code "00000" the listener gets getData(null) and then
                                    // getMyData with the code string, which lets callers tell a
                                    // removal apart from a failure. The other branch calls only
                                    // getData(null).
                                    if (obj.get("code").equals("00000")) {
                                        if (collectListener != null)
                                            collectListener.getData(null);
                                        if (context != null) {
                                            UIUtil.toast(context, obj.getString("desc"));
                                        }
                                        if (collectListener != null)
                                            collectListener.getMyData(obj.optString("code"));

                                    } else {
                                        if (collectListener != null)
                                            collectListener.getData(null);
                                        if (context != null) {
                                            UIUtil.toast(context, obj.getString("desc"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        /**
                         * 请求失败后处理逻辑
                         */
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Failure is only logged; the listener is not called here.
                            Log.e("removeCollect",s);
                        }
                    }, true);
        }
    }

    /**
     * 收藏列表
     */
    public static void getCollect(final Context context, final CollectListener collectListener) {
        // No product id is sent; the request asks for the whole list of the current user's
        // favourites.
        RequestParams params = new RequestParams();
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");

            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_FAV_URL + "?a=getfav&c=fav", params,
                    new RequestCallBack<String>() {
                        /**
                         * 请求结束回调接口
                         */
                        @Override
                        public boolean onBeforeSuccess() {
                            return context != null;
                        }

                        /**
                         * 请求成功后处理逻辑
                         */
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                Log.e("getCollect",responseInfo.result);
                                JSONObject obj = new JSONObject(responseInfo.result);
                                if (obj != null) {
                                    if (obj.get("code").equals("00000")) {
                                        // The products field is read as text and turned into a
                                        // Product list; optString gives an empty string when the
                                        // field is missing.
                                        List<Product> list = Product.parseList(obj.optString("products"), new TypeToken<List<Product>>(){});
                                        if (collectListener != null)
                                            collectListener.getData(list);
                                    } else {
                                        if (context != null) {
                                        }
                                        if (collectListener != null)
                                            collectListener.getData(null);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed response is printed and treated as a failure, so
                                // the listener gets null.
                                e.printStackTrace();
                                if (collectListener != null)
                                    collectListener.getData(null);
                            }
                        }

                        /**
                         * 请求失败后处理逻辑
                         */
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Unlike addCollect and removeCollect, a network failure here still
                            // calls getData(null), so list screens get a callback on this path.
                            if (collectListener != null)
                                collectListener.getData(null);
                            Log.e("getCollect",s);
                        }
                    }, true);
        }else{
            // Shown when no user is logged in; no request is sent and the listener is not called.
            UIUtil.toast(context, "请先登录再查看心愿单");
        }
    }

    /**
     * getData receives the product list from getCollect, or null from every other outcome.
     * getMyData is called only by removeCollect, after a "00000" code.
     */
    public interface CollectListener {
        void getData(Object obj);
        void getMyData(Object obj);
    }
}
