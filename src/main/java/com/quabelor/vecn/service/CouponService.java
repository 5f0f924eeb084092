/*
 * Sends signed GET requests to the coupon endpoint and reports the parsed results through listener
 * callbacks. Each request method builds its query parameters only when BaseApplication has a
 * stored user, appends a timestamp and a signature over them, calls beforeGetCoupon, then sends
 * through HttpManger; without a user nothing is sent and no callback runs. Replies are JSON
 * objects whose code field decides success. The list calls parse data.coupon and
 * data.brand_coupons into Coupon lists, while the activation calls show the reply's desc text as a
 * toast. Success, error codes, unparsable replies and network failures each end in one
 * afterGetCoupon call when a listener is given.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.Coupon;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponService {

    /**
     * Callback pair for the list and activation requests: beforeGetCoupon runs on the calling
     * thread just before the request is sent, and afterGetCoupon receives the outcome. Every
     * failure passes null for both lists.
     */
    public interface CouponListener {

        public void beforeGetCoupon();
        /**
         * For list requests, success carries the coupon list in resList and the brand coupon list
         * in response, and either can be null when the reply omits it; activation passes null for
         * both.
         */
        public void afterGetCoupon(boolean success, List<Coupon> resList, Object response);
    }

    /**
     * Requests coupons for the given pid, tagged with the useAble flag, from the getUseableConpon
     * action; the listener is never called when no user is stored.
     */
    public static void getCouponListByBuy(final Context context, final String pId, final int useAble, final CouponListener listener){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("useable", useAble + "");
        params.addQueryStringParameter("pid", pId);
		if(BaseApplication.getUser_2() != null){
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
			params.addQueryStringParameter("v", BaseApplication.version);
            params.addQueryStringParameter("app", "android");
            // The timestamp is added before signing so it is covered by the signature, while
            // api_sign is appended after getApiSign runs and so is not part of its own input.
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            String apiSign = ApiEncryptService.getApiSign(params.getQueryStringParams());
            params.addQueryStringParameter("api_sign", apiSign);
            if(listener != null){
                listener.beforeGetCoupon();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_COUPON_URL + "?c=Coupons&a=getUseableConpon", params, new RequestCallBack<String>() {
                @Override
                public boolean onBeforeSuccess() {
                    return context == null ? false : true;
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("coupon_result", responseInfo.result);
                    try {
                        JSONObject root = new JSONObject(responseInfo.result);
                        // Success depends only on the code string equalling 00000; any other code
                        // is logged with its desc text and reported as failure.
                        if (root.getString("code").equals("00000")) {
                            JSONObject data = root.getJSONObject("data");

                            JSONArray couponArray = null;
                            JSONArray brandArray = null;

                            List<Coupon> couponList = null;
                            List<Coupon> brandList = null;


                            // optString yields an empty string for a missing coupon key, which
                            // leaves couponList null; a present value that is not an array makes
                            // getJSONArray throw, and the whole reply is then reported as failure.
                            if(!data.optString("coupon").equals("")){
                                couponArray = data.getJSONArray("coupon");
                                // The array is turned back into text and handed to
                                // Coupon.parseList together with a Gson TypeToken for
                                // List<Coupon>.
                                couponList = Coupon.parseList(couponArray.toString(), new TypeToken<List<Coupon>>(){});
                            }

                            // brand_coupons is skipped when it is absent, empty or the JSON null,
                            // whose optString form is the text null; in those cases brandList
                            // stays null but success is still reported.
                            if(!TextUtils.isEmpty(data.optString("brand_coupons")) && !"null".equals(data.optString("brand_coupons"))){
                                brandArray = data.getJSONArray("brand_coupons");
                                brandList = Coupon.parseList(brandArray.toString(), new TypeToken<List<Coupon>>(){});
                            }
                            if(listener != null){
                                // The brand list travels in the Object response slot, so a
                                // listener has to cast it back to a List of Coupon.
                                listener.afterGetCoupon(true, couponList, brandList);
                            }
                        } else {
                            if (context != null) {
                                Log.e("coupon", root.getString("desc"));
                            }
                            if(listener != null){
                                listener.afterGetCoupon(false, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or that lacks code, data or desc, lands
                        // here and is reported as failure.
                        e.printStackTrace();
                        if(listener != null){
                            listener.afterGetCoupon(false, null, null);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                   // Transport failures report failure with null lists; the exception and message
                   // are not passed on.
                   if(listener != null){
                       listener.afterGetCoupon(false, null, null);
                   }
                }
            }, true);
        }
    }

    /**
     * Picks the endpoint by pid: a null or empty pid requests the user's coupons with useable 0,
     * and any other pid requests coupons for that pid with useable 1. For example, pId "" goes to
     * getUserConpon with useable=0.
     */
    public static void getCouponList(final Context context, final String pId, final CouponListener listener){
        if(pId == null || TextUtils.isEmpty(pId)){
            getCouponList(context, 0, listener);
        } else {
            getCouponListByBuy(context, pId, 1, listener);
        }
    }

    /**
     * Requests the signed-in user's coupons from the getUserConpon action with the given useable
     * flag and parses the reply the same way getCouponListByBuy does.
     */
    public static void getCouponList(final Context context, final int useAble, final CouponListener listener) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("useable", useAble + "");
		if(BaseApplication.getUser_2() != null){
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("v", BaseApplication.version);

			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			String apiSign = ApiEncryptService.getApiSign(params.getQueryStringParams());
			params.addQueryStringParameter("api_sign", apiSign);
            if(listener != null){
                listener.beforeGetCoupon();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_COUPON_URL + "?c=Coupons&a=getUserConpon", params, new RequestCallBack<String>() {
                @Override
                public boolean onBeforeSuccess() {
                    return context == null ? false : true;
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("coupon_result", "url = " + this.getRequestUrl() + ",result = " + responseInfo.result);
                    try {
                        JSONObject root = new JSONObject(responseInfo.result);
                        if (root.getString("code").equals("00000")) {
                            JSONObject data = root.getJSONObject("data");

                            JSONArray couponArray = null;
                            JSONArray brandArray = null;

                            List<Coupon> couponList = null;
                            List<Coupon> brandList = null;


                            if(!data.optString("coupon").equals("")){
                                couponArray = data.getJSONArray("coupon");
                                couponList = Coupon.parseList(couponArray.toString(), new TypeToken<List<Coupon>>(){});
                            }

                            // As in getCouponListByBuy, a missing, empty or null brand_coupons
                            // leaves brandList null without failing the call.
                            if(!TextUtils.isEmpty(data.optString("brand_coupons")) && !"null".equals(data.optString("brand_coupons"))){
                                brandArray = data.getJSONArray("brand_coupons");
                                brandList = Coupon.parseList(brandArray.toString(), new TypeToken<List<Coupon>>(){});
                            }
                            if(listener != null){
                                listener.afterGetCoupon(true, couponList, brandList);
                            }
                        } else {
                            if (context != null) {
                                Log.e("coupon", root.getString("desc"));
                            }
                            if(listener != null){
                                listener.afterGetCoupon(false, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(listener != null){
                            listener.afterGetCoupon(false, null, null);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if(listener != null){
                        listener.afterGetCoupon(false, null, null);
                    }
                }
            }, true);
        }
    }


    //激活优惠券
    public static void activateCoupon(final Context context, final String couponNo, final CouponListener listener) {
        // Sends couponNo to the activateCoupon action; only the success flag reaches the listener,
        // with both lists null.
        RequestParams params = new RequestParams();

		if(BaseApplication.getUser_2() != null){
            // coupon_code is added before the signature is computed, so it is signed together with
            // the session fields.
            params.addQueryStringParameter("coupon_code", couponNo);
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("v", BaseApplication.version);

			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			String apiSign = ApiEncryptService.getApiSign(params.getQueryStringParams());
			params.addQueryStringParameter("api_sign", apiSign);
            if(listener != null){
                listener.beforeGetCoupon();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_COUPON_URL + "?c=Coupons&a=activateCoupon", params, new RequestCallBack<String>() {
                @Override
                public boolean onBeforeSuccess() {
                    return context == null ? false : true;
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("coupon_result = " + couponNo, responseInfo.result);

                    try {
                        JSONObject root = new JSONObject(responseInfo.result);
                        if (root.getString("code").equals("00000")) {
                            // The desc text is shown as a toast for both success and error codes,
                            // so the user sees the outcome whatever the listener does.
                            UIUtil.toast(context, root.getString("desc"));
                            if(listener != null){
                                listener.afterGetCoupon(true, null, null);
                            }
                        } else {
                            UIUtil.toast(context, root.getString("desc"));
                            if(listener != null){
                                listener.afterGetCoupon(false, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is logged and reported as a failure.
                        e.printStackTrace();
                        if(listener != null){
                            listener.afterGetCoupon(false, null, null);
                        }
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if(listener != null){
                        listener.afterGetCoupon(false, null, null);
                    }
                }
            }, true);

		}
    }


    /**
     * Callbacks for activateCouponAndBuy; success is a boxed Boolean, and the Coupon is the single
     * coupon returned, or null on any failure.
     */
    public interface GetCouponListener {

        public void beforeGetCoupon();
        public void afterGetCoupon(Boolean success,Coupon response);
    }


    /**
     * 激活优惠券并购买商品
     */
    public static void activateCouponAndBuy(final Context context, final String couponNo, final GetCouponListener listener) {
        // Sends couponNo to the useCoupons action and reports the first coupon of the reply.
        RequestParams params = new RequestParams();

		if(BaseApplication.getUser_2() != null){
            params.addQueryStringParameter("coupon_code", couponNo);
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("v", BaseApplication.version);
            params.addQueryStringParameter("app", "android");
			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			String apiSign = ApiEncryptService.getApiSign(params.getQueryStringParams());
			params.addQueryStringParameter("api_sign", apiSign);
            if(listener != null){
                listener.beforeGetCoupon();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_COUPON_URL + "?c=Coupons&a=useCoupons", params, new RequestCallBack<String>() {
                @Override
                public boolean onBeforeSuccess() {
                    return context == null ? false : true;
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("coupon_result = " + couponNo, responseInfo.result);

                    try {
                        JSONObject root = new JSONObject(responseInfo.result);
                        if (root.getString("code").equals("00000")) {

                            List<Coupon> CouponArray = null;

                            // Unlike the list calls, the coupons are read from the top level of
                            // the reply rather than from data, and optString turns a missing key
                            // into an empty string before parsing.
                            CouponArray = Coupon.parseList(root.optString("coupon"), new TypeToken<List<Coupon>>() {});

                            if (listener != null) {
                                // A success code with a null or empty parsed list is still
                                // reported as failure, and when several coupons come back only the
                                // first is passed on. For example, a reply with two coupons yields
                                // afterGetCoupon(true, first).
                                if (CouponArray != null && !CouponArray.isEmpty()) {
                                    listener.afterGetCoupon(true, CouponArray.get(0));
                                } else {
                                    listener.afterGetCoupon(false, null);
                                }
                            }
                        } else {
                            // Error codes show desc as a toast, while success shows none here.
                            UIUtil.toast(context, root.getString("desc"));
                            if (listener != null) {
                                listener.afterGetCoupon(false, null);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is logged and reported as a failure.
                        e.printStackTrace();
                        if (listener != null) {
                            listener.afterGetCoupon(false, null);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Network failures report false and null without any toast.
                    if(listener != null){
                        listener.afterGetCoupon(false,null);
                    }
                }
            }, true);

        }
    }

}
