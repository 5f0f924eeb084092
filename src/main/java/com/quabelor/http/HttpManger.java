/*
 * Builds a request from the method, URL and parameters, runs it on a small shared thread pool, and
 * hands the result to the caller's callback on the main thread. The callback gets the built URL
 * before the request starts. After the request finishes, the callback's onBeforeSuccess decides
 * whether anything is delivered. If it allows delivery, the callback gets exactly one onSuccess or
 * onFailure.
 */
package com.quabelor.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 所有接口请求的入口：查询串参数按加入的顺序放在 URL 的查询串里（POST 也一样），POST 的 body 参数
 * 放在请求体里；请求在后台线程发出，回调在主线程执行，且只在 callBack.onBeforeSuccess() 为 true
 * （界面还在）时执行。
 */
public class HttpManger {

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * At most three requests run at once; further ones wait in the pool's queue. Daemon threads do
     * not keep the VM from exiting.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpManger");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void HttpSend(Context context, HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        final HttpRequest request = new HttpRequest(method, url, params);
        final RequestCallBack<String> cb = callBack;
        // Set before the task is queued, so the callback can read the final URL in any of its
        // methods.
        cb.setRequestUrl(request.getRequestUrl());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpException error = null;
                // Only HttpException is caught. The outcome is copied into final locals below
                // because the inner Runnable can only capture effectively final values.
                try {
                    result = request.send();
                } catch (HttpException e) {
                    error = e;
                }
                final String body = result;
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread right before delivery; false drops both the
                        // success and the failure.
                        if (!cb.onBeforeSuccess()) {
                            return;
                        }
                        // No exception means success, and the body is whatever send returned.
                        if (failure == null) {
                            cb.onSuccess(new ResponseInfo<String>(body));
                        } else {
                            cb.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 调用处总是传 true（购物车、订单等需要最新数据的请求）。这里从不缓存响应，每次都走网络，所以与上面的形式相同。
     */
    public static void HttpSend(Context context, HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack, boolean flag) {
        HttpSend(context, method, url, params, callBack);
    }
}
