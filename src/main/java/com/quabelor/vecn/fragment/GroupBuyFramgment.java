/*
 * Loads the group-buy home page from the shop API and shows it in a pull-to-refresh XListView.
 * onActivityCreated finds the views, attaches the listeners and starts the first request; a
 * pull-down refresh runs the same request again. A successful reply is parsed into banners,
 * categories, groups and products, copied into both the fragment's lists and the shared
 * BaseApplication lists, and then shown through a new NewIndexPageAdapter built from the shared
 * lists. Two flags make some steps happen once: the full-page loader on the first connected
 * request, and the version check after the first successful load.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.quabelor.http.HttpManger;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseSlideTabActivity;
import com.quabelor.vecn.adapter.NewIndexPageAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.XListView.XListView;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.model.Cate;
import com.quabelor.vecn.model.IndexGroup;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.model.Version;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.UpdateService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyFramgment extends BaseFragment {

    /**
     * Public so other screens can name this page by tag, as MyCouponListFragment does when it
     * opens the tab host.
     */
    public static String TAG = GroupBuyFramgment.class.getName();

    private Activity activity;

    private ImageButton menuButton;

    private XListView listView;

    private NewIndexPageAdapter newIndexPageAdapter;

    /**
     * The four lists below are cleared and refilled on each successful load; the adapter reads the
     * BaseApplication copies, not these.
     */
    private List<Banner> mBanners = new ArrayList<Banner>();

    private List<Cate> mCates = new ArrayList<Cate>();

    private List<IndexGroup> groups = new ArrayList<IndexGroup>();

    private List<Product> products = new ArrayList<Product>();

    /**
     * Stays true until the first successful load with the success code, so initUpdate runs at most
     * once per fragment instance.
     */
    private boolean is_first = true;

    /**
     * True until the first request that finds a network connection, so only that request hides the
     * content behind the loader; later refreshes show only the list's own refresh header.
     */
    private boolean isLoading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_buy, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        MobclickAgent.onEvent(activity, "page_home");
        // initView must run first, because initListener and the request callbacks use listView and
        // menuButton.
        initView();
        initListener();
        initNewData();
    }

    private void initListener() {

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh repeats the full page request and replaces every section.
                initNewData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            boolean isPullUp = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // All three scroll states fall through to the same checks, so every state change
                // re-evaluates pull-to-refresh and the back-to-top button.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //只有在列表顶部时才允许下拉刷新
                        if (view.getFirstVisiblePosition() == 0) {
                            listView.setPullRefreshEnable(true);
                        } else {
                            listView.setPullRefreshEnable(false);
                        }
                        //显示或者隐藏返回顶部的按钮
                        if (view.getLastVisiblePosition() > 6) {
                            // For example, a last visible position of 7 shows the button, while 6
                            // or less hides it.
                            isPullUp = false;
                            getView().findViewById(R.id.floating_button).setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.floating_button).setVisibility(View.GONE);
                        }
                       break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // Clicks on the floating button and the search button both land in onClick below.
        getView().findViewById(R.id.floating_button).setOnClickListener(this);

    }

    private void initView() {
        // The search button is looked up in the host activity's layout, not in this fragment's
        // view.
        menuButton = (ImageButton) getActivity().findViewById(R.id.search);
        menuButton.setOnClickListener(this);
        listView = (XListView) getView().findViewById(R.id.index_content_list);
    }


    /**
     * Asks UpdateService about the version returned by getVersionName and passes any result to
     * update; errors from the listener and any exception thrown while starting the check are
     * ignored.
     */
    private void initUpdate(){
        try {
            UpdateService.updateVersion(activity, getVersionName(), new UpdateService.VersionListener() {
                @Override
                public void getVersion(Version version) {
                    update(version);

                }

                @Override
                public void onError() {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void initNewData() {
        // Without a connection no request is sent; only the refresh state is reset and a toast is
        // shown.
        boolean haveConnection = ConnectionUtil.haveConnection(getActivity());
        if(haveConnection) {
            RequestParams params = new RequestParams();
            Log.e("version",AndroidUtil.getApplicationVersion(getActivity()));
            // The ver parameter is the fixed string 1.0, not the application version logged on the
            // line above.
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp",String.valueOf(ApiEncryptService.lastTimeStamp()));
            // The signature is computed from the query parameters added so far, so it must be
            // added last; any parameter added after it would not be covered.
            params.addQueryStringParameter("api_sign",ApiEncryptService.getApiSign(params.getQueryStringParams()));

            if (isLoading){
                showLoading();
                hideContent();
                isLoading = false;
            }

            HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=tg1", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The content is shown before parsing, so it stays visible even if the reply
                    // cannot be parsed.
                    showContent();
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);

                        Log.e("group-buy", object.toString());

                        if (object != null) {
                            // Only this success code fills the lists; any other code toasts the
                            // reply's desc and leaves the current list as it is.
                            if (object.getString("code").equals("00000")) {

                                //初始化数据

                                //banners
                                List<Banner> banners = Banner.parseList(object.getString("baners"), new TypeToken<List<Banner>>(){});
                                // The local list is cleared even if parsing gives null, while the
                                // shared list is replaced only on a non-null result; for example,
                                // a null banner result leaves mBanners empty but keeps the old
                                // BaseApplication.first_banners on screen.
                                mBanners.clear();
                                if (banners != null) {
                                    BaseApplication.first_banners.clear();
                                    BaseApplication.first_banners.addAll(banners);
                                    mBanners.addAll(banners);
                                }

                                //cates
                                List<Cate> cates = Cate.parseList(object.optString("cate"), new TypeToken<List<Cate>>(){});
                                mCates.clear();
                                if (cates != null) {
                                    BaseApplication.first_cates.clear();
                                    BaseApplication.first_cates.addAll(cates);
                                    mCates.addAll(cates);
                                }

                                //groups
                                List<IndexGroup> indexGroups = IndexGroup.parseList(object.getString("groups"), new TypeToken<List<IndexGroup>>(){});

                                groups.clear();
                                if (indexGroups != null) {
                                    BaseApplication.first_indexGroups.clear();
                                    BaseApplication.first_indexGroups.addAll(indexGroups);
                                    groups.addAll(indexGroups);
                                }

                                //products
                                List<Product> productBanners = Product.parseList(object.getString("products"), new TypeToken<List<Product>>(){});
                                products.clear();
                                if (productBanners != null) {
                                    BaseApplication.first_productBanners.clear();
                                    BaseApplication.first_productBanners.addAll(productBanners);
                                    products.addAll(productBanners);
                                }

                                // A new adapter is made on every successful load from the shared
                                // BaseApplication lists, so the screen shows whatever those lists
                                // hold after the updates above.
                                newIndexPageAdapter = new NewIndexPageAdapter(activity, BaseApplication.first_banners ,BaseApplication.first_cates ,BaseApplication.first_indexGroups ,BaseApplication.first_productBanners);
                                listView.setAdapter(newIndexPageAdapter);

                                // Ends the pull-down refresh that may have started this request.
                                stopBothLoad();


                                //加载提示语气泡
                                if(!CacheService.isSeem(activity)){
                                    ((BaseSlideTabActivity) getActivity()).initTip();
                                    // The flag is stored right after the tip is shown, so the tip
                                    // bubble appears only while CacheService reports it unseen;
                                    // the cast needs a BaseSlideTabActivity host.
                                    CacheService.setSeem(activity);
                                }

                                if (is_first){
                                   initUpdate();
                                    is_first = false;
                                }

                            }
                            else {
                                stopBothLoad();
                                UIUtil.toast(activity, object.getString("desc"));
                            }
                        }

                    } catch (JSONException e) {
                        // A missing key or malformed JSON ends up here; the refresh header is
                        // stopped so the list does not stay stuck in the refreshing state.
                        e.printStackTrace();
                        stopBothLoad();
                    }
                    // Runs after both the success path and a caught JSONException.
                    hideLoading();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On network failure the refresh header is stopped and the content is shown
                    // again, since the first request may have hidden it.
                    stopBothLoad();
                    showContent();
                    hideLoading();
                }

                @Override
                public boolean onBeforeSuccess() {
                    // Returns false once the fragment's view has been destroyed; the success path
                    // relies on getView() and listView, which need that view.
                    return getView() != null;
                }
            }, true);
        }else{
            // isLoading stays true on this path, so the first request that does find a connection
            // still shows the full loader.
            stopBothLoad();
            UIUtil.toast(getActivity(), "无网络状态，请检查网络");
        }
    }

    /**
     * Stops both the header and the footer state, whichever one started the request, so callers
     * need not track which one was active.
     */
    private void stopBothLoad(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_button:
                if (listView != null) {
                    // Jumps the list to position 1 and hides the button at once, without waiting
                    // for the scroll listener to hide it.
                    listView.setSelection(1);
                    getView().findViewById(R.id.floating_button).setVisibility(View.GONE);
                }
                break;
        }
    }
}
