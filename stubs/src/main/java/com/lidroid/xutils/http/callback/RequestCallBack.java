package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils' RequestCallBack (no registry serves xUtils), with the app's own
 * onBeforeSuccess, which every caller overrides to say whether its screen still takes the answer.
 * Whoever sends the request sets the request URL before calling back.
 */
public abstract class RequestCallBack<T> {

    private String requestUrl;

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public boolean onBeforeSuccess() {
        return true;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
