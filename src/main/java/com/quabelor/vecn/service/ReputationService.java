/*
 * Fetches one page of product reviews from the reputation endpoint and hands the outcome to a
 * GetReputationListener. getReputationList builds signed query parameters, calls
 * beforeGetReputation, then sends a GET through HttpManger. The response callback parses the JSON
 * and calls afterGetReputation with one of three outcomes: success with the parsed list and paging
 * totals, a server error with its desc text, or a fixed failure message when the body is not JSON
 * or the request fails.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.util.Log;

import com.quabelor.http.HttpManger;
import com.quabelor.vecn.model.Reputation;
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
 * 评价相关
 */
public class ReputationService {

    /**
     * 获取评价列表,用于获取商品详情-评价
     * @param context
     * @param productId
     * @param page
     * @param count
     * @param listener
     */
    public static void getReputationList(final Context context, String productId, int page, int count, final GetReputationListener listener){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId",productId);
        params.addQueryStringParameter("count",String.valueOf(count));
        params.addQueryStringParameter("page",String.valueOf(page));
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // The signature is computed over the parameters added so far, so api_sign must be added
        // last; a parameter added after this line would not be covered by it.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        if(listener!=null){
            // Called on the caller's thread before the request is handed to HttpManger, so a
            // screen can show a loading state first.
            listener.beforeGetReputation();
        }
        HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_REPUTATION_URL + "?c=comment&a=get_Deal_Reputation", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("get-Reputation","url = " + getRequestUrl() + ",result = " + responseInfo.result);
                try {
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    if (jobj != null) {

                        // This matches only the string "00000". A missing "code" throws
                        // JSONException, and the catch below reports it to the listener as a
                        // failure.
                        if (jobj.get("code").equals("00000")) {// 获取成功

                            // The data field is read as a string and parsed into a list; optString
                            // yields an empty string when data is absent.
                            List<Reputation> reputations = Reputation.parseList(jobj.optString("data"),new TypeToken<List<Reputation>>(){});
                            if (listener != null) {
                                // On success the third argument is the review list; total_page
                                // falls back to 0 and total_count to an empty string when either
                                // is missing.
                                listener.afterGetReputation(true, jobj,reputations,jobj.optInt("total_page"),jobj.optString("total_count"));
                            }
                        } else {
                            if (listener != null) {
                                // On a server error the third argument is the desc string rather
                                // than a list, with page count 0 and review count "0", so
                                // listeners must check flag before casting it.
                                listener.afterGetReputation(false, jobj,jobj.optString("desc"),0,"0");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.afterGetReputation(false, null,"访问失败",0,"0");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (listener != null) {
                    listener.afterGetReputation(false, null,"访问失败",0,"0");
                }
            }

            @Override
            public boolean onBeforeSuccess() {
                return true;
            }
        });
    }


    /*
    * 获取评价接口监听器
    * */
    public interface GetReputationListener{
        public void afterGetReputation(boolean flag, JSONObject jobj, Object object, int pageCount, String reputationCount);
        public void beforeGetReputation();
    }

}
