/*
 * Shows a product list built from a shop request that returns banner and special-sale data. The
 * data is cached in static lists on BaseApplication, and the list adapter is rebuilt from those
 * lists. When the activity is created, the view is looked up, the listeners are attached and
 * initData runs, in that order, because the listeners and the load all use listView. initData
 * reuses the cached lists when both are non-empty and otherwise requests them behind a loading
 * view. Pull-to-refresh goes through initData2, which always sends the request and ends the
 * refresh indicator on every outcome.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.NewSecondPageAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.XListView.XListView;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.model.IndexGroup;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleMallFragment extends BaseFragment {
    /**
     * Holds the fully qualified class name of this fragment; it is public and not final.
     */
    public static String TAG = SaleMallFragment.class.getName();
    /**
     * Set from getActivity() in onActivityCreated and used for analytics, connectivity checks,
     * toasts and the adapter, so it is null before that callback.
     */
    private Activity context;
    // 首页内容
    private XListView listView;
    /**
     * Replaced by a new adapter on every successful load rather than updated in place, each time
     * wrapping the shared BaseApplication lists.
     */
    private NewSecondPageAdapter newSecondPageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_sale_mall, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Records the "page_baby" analytics event once per activity creation; the matching page
        // start and end calls are in onResume and onPause.
        MobclickAgent.onEvent(context, "page_baby");
        // initView must run first because initListener and initData both dereference listView.
        initView();
        initListener();
        initData();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        listView = (XListView) getView().findViewById(R.id.index_content_list);
    }

    private void initListener() {
        // onRefresh defers initData2 by 500 ms through a Handler created on the calling thread, so
        // the refresh indicator keeps running at least that long, since only initData2 stops it.
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initData2();
                    }
                }, 500);


            }

            // Nothing loads on load-more; new data arrives only through onRefresh.
            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isPullUp = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The three listed states are all the states OnScrollListener defines, so these
                // checks run on every scroll state change.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        // Pull-to-refresh is enabled only while position 0 is the first visible
                        // item, so the refresh header cannot be pulled from mid-list.
                        if (view.getFirstVisiblePosition() == 0) {
                            listView.setPullRefreshEnable(true);
                        } else {
                            listView.setPullRefreshEnable(false);
                        }
                        // The floating button appears once the last visible position passes 6, for
                        // example at 7, and is hidden again at 6 or less.
                        if (view.getLastVisiblePosition() > 6) {
                            isPullUp = false;
                            getView().findViewById(R.id.floating_button).setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.floating_button).setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // 悬停按钮
        getView().findViewById(R.id.floating_button).setOnClickListener(this);

    }


    /**
     * Fills the list either from the shared cache or from the network. The cache check sits inside
     * the connectivity branch, so even with full cached lists a missing connection shows only a
     * toast and sets no adapter.
     */
    private void initData() {
        if (ConnectionUtil.haveConnection(context)) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            // The signature is added last because getApiSign receives the query parameters present
            // at that moment: ver, app and timestamp. Adding it earlier would sign a different
            // set.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            // Both cached lists must be non-empty to skip the request; if either one is empty, the
            // whole payload is fetched again. The cache lives in static fields, so data loaded by
            // an earlier instance or by initData2 is reused here.
            if (BaseApplication.second_mBanners.size() != 0 && BaseApplication.second_mSpecialSellings.size() != 0) {
                newSecondPageAdapter = new NewSecondPageAdapter(context, BaseApplication.second_mBanners, BaseApplication.second_mSpecialSellings, null, this);
                listView.setAdapter(newSecondPageAdapter);
            } else {
                // The loading view replaces the content until hideLoading and showContent run,
                // which happens at the end of onSuccess on every path, including a JSON error, and
                // in onFailure.
                showLoading();
                hideContent();
                HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=faster", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            // Only the code "00000" counts as success; any other code shows the
                            // server's desc text and keeps the previously cached lists.
                            if (code.equals("00000")) {
                                // banners 轮播图
                                List<Banner> b = Banner.parseList(jsonObject.getString("baners"),
                                        new TypeToken<List<Banner>>() {
                                        });
                                // 全部清空再添加
                                if (b != null) {
                                    // The first parse serves only as a null check. The list is
                                    // cleared and refilled from a second parse of the same
                                    // "baners" string, so a null result keeps the old banners.
                                    BaseApplication.second_mBanners.clear();
                                    BaseApplication.second_mBanners.addAll(
                                            Banner.parseList(jsonObject.getString("baners"),
                                                    new TypeToken<List<Banner>>() {
                                                    }));
                                }
                                // 特卖
                                List<Banner> i = Banner.parseList(jsonObject.getString("bands"),
                                        new TypeToken<List<Banner>>() {
                                        });
                                // The "bands" data follows the same pattern: the special-sale list
                                // is replaced only when its parse is non-null.
                                if (i != null) {
                                    BaseApplication.second_mSpecialSellings.clear();
                                    BaseApplication.second_mSpecialSellings.addAll(
                                            Banner.parseList(jsonObject.getString("bands"),
                                                    new TypeToken<List<IndexGroup>>() {
                                                    }));
                                }
                                // 适配器
                                newSecondPageAdapter = new NewSecondPageAdapter(context, BaseApplication.second_mBanners, BaseApplication.second_mSpecialSellings, null, SaleMallFragment.this);
                                // A new adapter is set so the list redraws from the refilled
                                // shared lists.
                                listView.setAdapter(newSecondPageAdapter);
                            } else {
                                UIUtil.toast(context, jsonObject.getString("desc"));
                            }
                        } catch (JSONException e) {
                            // A parse error skips the rest of the success branch, but hideLoading
                            // and showContent below still run.
                            e.printStackTrace();
                        }
                        hideLoading();
                        showContent();
                    }

                    @Override
                    public boolean onBeforeSuccess() {
                        // Returns false once the fragment's view is gone; onSuccess touches
                        // listView and the loading views.
                        return getView() != null;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        hideLoading();
                        showContent();
                        Log.e("onFailure", msg);
                    }
                });
            }
        } else {
            UIUtil.toast(getActivity(), "无网络状态，请检查");
        }
    }


    /**
     * Refresh path. It always sends the same signed request, without the cache check or the
     * loading view, and passes true as the last argument to HttpSend, which initData does not.
     */
    private void initData2() {
        if (ConnectionUtil.haveConnection(context)) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
            HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=faster", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String code = jsonObject.getString("code");
                        if (code.equals("00000")) {
                            // banners 轮播图
                            List<Banner> b = Banner.parseList(jsonObject.getString("baners"),
                                    new TypeToken<List<Banner>>() {
                                    });
                            // 全部清空再添加
                            if (b != null) {
                                BaseApplication.second_mBanners.clear();
                                BaseApplication.second_mBanners.addAll(
                                        Banner.parseList(jsonObject.getString("baners"),
                                                new TypeToken<List<Banner>>() {
                                                }));
                            }
                            // 特卖
                            List<Banner> i = Banner.parseList(jsonObject.getString("bands"),
                                    new TypeToken<List<Banner>>() {
                                    });
                            if (i != null) {
                                // Here the "bands" items are parsed with IndexGroup.parseList
                                // before being added to the special-sale list.
                                BaseApplication.second_mSpecialSellings.clear();
                                BaseApplication.second_mSpecialSellings.addAll(
                                        IndexGroup.parseList(jsonObject.getString("bands"),
                                                new TypeToken<List<IndexGroup>>() {
                                                }));
                            }
                            // 适配器
                            newSecondPageAdapter = new NewSecondPageAdapter(context, BaseApplication.second_mBanners, BaseApplication.second_mSpecialSellings, null, SaleMallFragment.this);
                            listView.setAdapter(newSecondPageAdapter);
                            // Every outcome calls stopBothLoad: success, error code, JSON error,
                            // failure and no connection. This keeps the list's refresh state from
                            // being left running.
                            stopBothLoad();
                        } else {
                            stopBothLoad();
                            UIUtil.toast(context, jsonObject.getString("desc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopBothLoad();
                    }

                }

                @Override
                public boolean onBeforeSuccess() {
                    return getView() != null;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    stopBothLoad();
                    Log.e("onFailure", msg);
                }
            }, true);
        } else {
            stopBothLoad();
            UIUtil.toast(getActivity(), "无网络状态，请检查网络");
        }
    }

    /**
     * Ends both the pull-to-refresh and the load-more states of the list.
     */
    private void stopBothLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 悬停按钮
            case R.id.floating_button:
                // listView is null only before initView. setSelection(1) moves the list near the
                // top, and the button stays hidden until the scroll listener shows it again past
                // position 6.
                if (listView != null) {
                    listView.setSelection(1);
                    getView().findViewById(R.id.floating_button).setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the page's visible span is
        // reported between the two calls.
        MobclickAgent.onPageStart("page_baby");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_baby");
    }
}
