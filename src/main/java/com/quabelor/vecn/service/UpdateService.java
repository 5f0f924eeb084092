/*
 * Asks the version endpoint for the latest app release and passes the parsed Version to a
 * VersionListener. updateVersion sends a signed GET; on a "00000" response the callback maps the
 * whole body to a Version with Gson and calls getVersion. Failures go to onError when a listener
 * is set. With no listener, success shows the server's desc as a toast and failures pass silently.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.util.Log;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.model.Version;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService{

    /**
     * Stored by setVersionListener; the static updateVersion takes its listener as an argument
     * instead.
     */
    private VersionListener versionListener;

    public void setVersionListener(VersionListener versionListener) {
        this.versionListener = versionListener;
    }

    public static void  updateVersion(final Context context ,final String appKey,final VersionListener listener){


        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","1");
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // api_sign is computed over the parameters added before it, so it has to be the last one
        // added.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_VERSION_URL + "?c=Version", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Gson gson = new GsonBuilder().create();
                try {

                    Log.e("update",responseInfo.result);
                    JSONObject jobj= new JSONObject(responseInfo.result);

                    // Only code "00000" gives a version. Any other code, a body that isn't JSON or a
                    // network failure calls onError, so a caller can take its loading down.
                    if (jobj.getString("code").equals("00000")) {

                        // The Version is built from the full response body, so its fields map to
                        // top-level keys rather than to a nested data object.
                        Version version = gson.fromJson(responseInfo.result, Version.class);
                        if(listener!=null){
                            listener.getVersion(version);
                        }else{
                            // Without a listener the desc text is shown instead; a missing desc
                            // throws and is caught below.
                            UIUtil.toast(context,jobj.getString("desc"));
                        }
                    } else if (listener != null) {
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public boolean onBeforeSuccess() {
                return true;
            }
        });
    }

    public interface VersionListener{
        public void getVersion(Version version);
        public void onError();
    }
}
