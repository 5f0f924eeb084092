/*
 * Builds a beauty-mall page with a header carousel of banner images, a row of indicator dots, and
 * a list of brand sale entries. One signed GET request fills three lists from the JSON keys cates,
 * baners and bands: onActivityCreated finds the views, wires the listeners and then loads, and
 * pull-down refresh repeats the request, clearing the lists before refilling them. The carousel
 * adapter reports Integer.MAX_VALUE pages and maps each page to a banner by page modulo banner
 * count, and the page listener uses the same modulo to light the matching dot. A touch listener on
 * the pager decides whether a drag is horizontal or vertical, so it can pass vertical scrolling to
 * the outer scroll view. Tapping a banner or a brand opens a browser or a goods-list tab, with the
 * banner's id and title as extras.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BrowserActivity;
import com.quabelor.vecn.adapter.NewSpecialSellingAdapter;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.custom.ChildViewPager;
import com.quabelor.vecn.custom.CustomPullToRefreshScrollView;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面描述：美妆
 */
public class BeautyMallFragment extends BaseFragment {

    /**
     * Host activity, captured in onActivityCreated and used later for toasts, dp conversion,
     * display metrics and the connectivity check, so it is null before that callback runs.
     */
    private Activity context;

    /**
     * 页面TAG
     */
    public static String TAG = BeautyMallFragment.class.getName();
    /**
     * 轮播广告
     */
    private List<Banner> mBanners = new ArrayList<Banner>();

    /**
     * One dot per banner, rebuilt by initBanners. Index i is the dot for banner i, and
     * onPageSelected indexes it with the page number modulo the banner count.
     */
    private ImageView[] imageViews;

    /**
     * 顶部大广告位图片容器
     */
    private ChildViewPager mViewPager;

    /**
     * 顶部大广告位图片容器适配器
     */
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * 包含小圆点的容器
     */
    private LinearLayout pointLayout;

    /**
     * 上次图片位置，便于切换图片时，可以改变小圆点样式
     */
    private int oldPosition = 0;

    /**
     * 自定义界面包裹类
     */
    private CustomPullToRefreshScrollView scrollView;

    /**
     * 品牌类别
     */
    private List<Banner> mClassifies = new ArrayList<Banner>();

    /**
     * 品牌特卖对象
     */
    private List<Banner> mSpecialSellings = new ArrayList<Banner>();

    /** 特卖品牌ListView */
    private ChildListView mListView;

    private ViewGroup.LayoutParams mViewPagerParams;

    /** 品牌特卖适配器 */
    private NewSpecialSellingAdapter mListViewAdapter;

    /**
     * Raw screen coordinates of the last event used as the reference point when the next move
     * distance is measured in fixMove.
     */
    float mLastMotionX;

    float mLastMotionY;

    /**
     * Absolute movement summed since ACTION_DOWN on each axis. The larger sum decides whether the
     * gesture counts as horizontal.
     */
    float xDistance;

    float yDistance;

    /**
     * True while the current gesture is treated as a horizontal carousel drag; ACTION_UP reads it
     * to choose whether parents may intercept.
     */
    boolean mIsBeingDragged = true;

    /**
     * Banner index (not page number) of the last selected carousel page, written by
     * onPageSelected.
     */
    private int currentItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached here; the returned view becomes
        // the fragment's view.
        return inflater.inflate(R.layout.fragment_new_beauty_mall, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: context is used by the later steps, listeners attach to views found
        // in initView, and initData needs mListView before it sets the adapter.
        context = getActivity();

        initView();
        initListener();
        initData();
        goToHeader();
    }

    /**
     * 获取焦点到HeaderView
     */
    private void goToHeader() {
        // Focusable-in-touch-mode must be set before requestFocus, or the request has no effect
        // while the device is in touch mode.
        getView().findViewById(R.id.viewpager_advertisement).setFocusable(true);
        getView().findViewById(R.id.viewpager_advertisement).setFocusableInTouchMode(true);
        getView().findViewById(R.id.viewpager_advertisement).requestFocus();
    }

    private void initView() {

        mViewPager = (ChildViewPager) getView().findViewById(R.id.viewpager_advertisement);
        int width, height;
        DisplayMetrics displayMetrics = AndroidUtil.getDisplayMetrics(getActivity());
        width = displayMetrics.widthPixels;
        // Keeps a 640:246 width-to-height ratio; multiplying before dividing keeps integer
        // precision, e.g. a 1080 px wide screen gives 1080*246/640 = 415 px.
        height = width * 246 / 640;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mViewPager.setLayoutParams(lp);
        pointLayout = (LinearLayout) getView().findViewById(R.id.sale_advertisement_point);

        // Installs the touch listener that splits horizontal carousel drags from vertical page
        // scrolls.
        fixMove(mViewPager);
        /** 初始话品牌特卖ListView */
        mListView = (ChildListView) getView().findViewById(R.id.gridview_special_selling);

        scrollView = (CustomPullToRefreshScrollView) getView().findViewById(R.id.content);
    }

    // 设置监听
    private void initListener() {

        // 顶部大广告位监听
        mViewPager.setOnSimpleClickListener(new ChildViewPager.onSimpleClickListener() {
            // Does nothing. Taps on a banner are handled by the click listener that
            // instantiateItem sets on each page's ImageView.
            @Override
            public void setOnSimpleClickListenr(int position) {
            }
        });
        mViewPager.setOnPageChangeListener(new NavigationPageChangeListener());

        /** 品牌特卖点击监听 */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes mSpecialSellings directly, the same list the adapter
                // was built from. The extras go to the goods list in tab 2 with page 2, while
                // banner taps use page 1.
                Banner banner = mSpecialSellings.get(position);
                intent.putExtra("brandId", banner.getId());
                intent.putExtra("title", banner.getTitle());
                intent.putExtra("type", "brandId");
                intent.putExtra("page", 2);
                startTabActivity(context, 2, GoodsListFragment.TAG, intent);
            }
        });

        scrollView.setOnBorderListener(new CustomPullToRefreshScrollView.OnBorderListener() {
            @Override
            public void onBottom(View view) {
                // Runs only when the scroll view reports reaching its bottom. The floating
                // back-to-top button shows when that bottom lies more than 400 px down, e.g. a
                // short page whose bottom is at scrollY 300 keeps it hidden.
                if (scrollView.getRefreshableView().getScrollY() > 400) {
                    getView().findViewById(R.id.floating_button).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.floating_button).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTop(View view) {

            }
        });

        // Only pulling down does anything; it reloads through initData2. Pulling up is ignored.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData2();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Taps go to this fragment's onClick, which scrolls back to the top.
        getView().findViewById(R.id.floating_button).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The loading view replaces the content until either callback below reverses both calls.
        showLoading();
        hideContent();

        /** 请求参数 */
        final RequestParams params = new RequestParams();
        // listView适配器
        mListViewAdapter = new NewSpecialSellingAdapter(getActivity(), mSpecialSellings, "bands");
        // listView设置适配器
        mListView.setAdapter(mListViewAdapter);

        // 封装公共参数
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // The signature is built from the query parameters present at this moment, so ver, app and
        // timestamp must all be added before api_sign.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=getbeauty", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the lists stay as they were, and the page just leaves the
                        // loading state.
                        Log.e("onFailure", msg);
                        hideLoading();
                        showContent();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.e("error", responseInfo.result);
                            JSONObject object = new JSONObject(responseInfo.result);
                            // Code "00000" marks success; any other code shows the server's desc
                            // text as a toast and leaves the lists unchanged.
                            if (object.getString("code").equals("00000")) {
                                // optString returns an empty string for a missing key. A list is
                                // appended only when parseList yields non-null, so an absent key
                                // leaves its list unchanged. This path appends without clearing;
                                // only the refresh path clears.
                                if (Banner.parseList(object.optString("cates"), new TypeToken<List<Banner>>() {
                                }) != null) {
                                    mClassifies.addAll(Banner.parseList(object.getString("cates"), new TypeToken<List<Banner>>() {
                                    }));
                                }
                                if (Banner.parseList(object.optString("baners"), new TypeToken<List<Banner>>() {
                                }) != null) {
                                    mBanners.addAll(Banner.parseList(object.getString("baners"), new TypeToken<List<Banner>>() {
                                    }));
                                }
                                if (Banner.parseList(object.optString("bands"), new TypeToken<List<Banner>>() {
                                }) != null) {
                                    mSpecialSellings.addAll(Banner.parseList(object.getString("bands"), new TypeToken<List<Banner>>() {
                                    }));
                                }
                                // Must run after mBanners is filled, because it sizes the dots and
                                // the pager start page from the banner count.
                                initBanners();
                                mListViewAdapter.notifyDataSetChanged();
                            } else {
                                UIUtil.toast(context, object.getString("desc"));
                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged; the loading state is still cleared
                            // after the catch.
                            e.printStackTrace();
                        }
                        hideLoading();
                        showContent();
                    }

                    @Override
                    public boolean onBeforeSuccess() {
                        // Reports false once the fragment's view is gone (getView() is null),
                        // since the success handling works on views.
                        return getView() != null;
                    }
                });
    }

    /**
     * Same request and parsing as initData, guarded by a connectivity check. With no connection
     * the pull-to-refresh state is reset.
     */
    private void initData2(){
        // Without a connection no request is sent; the pull-to-refresh header is still reset so it
        // does not stay in its refreshing state.
        if (ConnectionUtil.haveConnection(context)){
            showLoading();
            hideContent();

            /** 请求参数 */
            final RequestParams params = new RequestParams();
            // listView适配器
            mListViewAdapter = new NewSpecialSellingAdapter(getActivity(), mSpecialSellings, "bands");
            // listView设置适配器
            mListView.setAdapter(mListViewAdapter);

            // 封装公共参数
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
            HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=getbeauty", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e("onFailure", msg);
                            hideLoading();
                            showContent();
                            // Ends the pull-to-refresh animation on failure as well as on success.
                            scrollView.onRefreshComplete();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                Log.e("error", responseInfo.result);
                                JSONObject object = new JSONObject(responseInfo.result);
                                if (object.getString("code").equals("00000")) {
                                    // Clearing before adding makes a refresh replace the data
                                    // instead of appending duplicates. It runs only on code
                                    // "00000", so an error response keeps the old entries.
                                    mClassifies.clear();
                                    mBanners.clear();
                                    mSpecialSellings.clear();
                                    if (Banner.parseList(object.optString("cates"), new TypeToken<List<Banner>>() {
                                    }) != null) {
                                        mClassifies.addAll(Banner.parseList(object.getString("cates"), new TypeToken<List<Banner>>() {
                                        }));
                                    }
                                    if (Banner.parseList(object.optString("baners"), new TypeToken<List<Banner>>() {
                                    }) != null) {
                                        mBanners.addAll(Banner.parseList(object.getString("baners"), new TypeToken<List<Banner>>() {
                                        }));
                                    }
                                    if (Banner.parseList(object.optString("bands"), new TypeToken<List<Banner>>() {
                                    }) != null) {
                                        mSpecialSellings.addAll(Banner.parseList(object.getString("bands"), new TypeToken<List<Banner>>() {
                                        }));
                                    }
                                    initBanners();
                                    mListViewAdapter.notifyDataSetChanged();
                                } else {
                                    UIUtil.toast(context, object.getString("desc"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            hideLoading();
                            showContent();
                            // Resets the pull header after the content is shown again, whatever
                            // the parse outcome.
                            scrollView.onRefreshComplete();
                        }

                        @Override
                        public boolean onBeforeSuccess() {
                            return getView() != null;
                        }
                    });
        } else {
            scrollView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the dot row and the pager adapter from mBanners. It is called after every
     * successful load, so the dots and the start page follow the current banner count.
     */
    private void initBanners() {

        // Earlier dots are removed first, so pointLayout holds mBanners.size() children.
        pointLayout.removeAllViews();
        // Matches the lit dot: dot 0 gets point1 below, so the next page change starts by
        // unlighting index 0.
        oldPosition = 0;
        imageViews = new ImageView[mBanners.size()];

        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            // The dot size is 8 by 8 raw pixels, while the side margins are converted from 5 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8, 8);
            lp.setMargins(AndroidUtil.dpToPx(5, context), 0, AndroidUtil.dpToPx(5, context), 0);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.point1);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point0);
            }
            pointLayout.addView(imageViews[i]);
        }
        viewPagerAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(viewPagerAdapter);
        // Starts deep inside the effectively endless page range so the user can swipe backwards as
        // well as forwards, on a page near 1000 that shows banner 0, whose dot is lit.
        mViewPager.setCurrentItem(mBanners.isEmpty() ? 1000 : 1000 - 1000 % mBanners.size());
    }

    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // The guard prevents a modulo by zero before any banners have loaded.
            if (mBanners.size() != 0) {
                // Maps the page to a banner; e.g. page 1001 with 3 banners gives 1001 % 3 = 2.
                int position = pos % mBanners.size();
                for (int i = 0; i < imageViews.length; i++) {
                    // Unlights the previously lit dot before lighting the new one, so when both
                    // are the same index the dot ends up lit.
                    imageViews[oldPosition].setBackgroundResource(R.drawable.point0);
                    imageViews[position].setBackgroundResource(R.drawable.point1);
                }
                oldPosition = position;
                currentItem = position;
            }
        }
    }

    /**
     * Treats a gesture as horizontal while its summed x movement is at least its summed y
     * movement. While horizontal, the pager blocks its parents from intercepting; otherwise the
     * parents may take the gesture so the page scrolls vertically. The pager's timer is cancelled
     * on touch down and started again once the gesture turns vertical or on ACTION_UP.
     */
    public void fixMove(final ChildViewPager headerPaper) {
        headerPaper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Every event reaches the pager's gesture detector before the drag logic runs.
                headerPaper.getGestureDetector().onTouchEvent(ev);

                float curMotionX = ev.getRawX();
                float curMotionY = ev.getRawY();
                switch (ev.getAction()) {
                    // There is no break here, so ACTION_DOWN falls into the move logic. The
                    // distances are 0 and equal, so the tie branch keeps the gesture horizontal
                    // from the start.
                    case MotionEvent.ACTION_DOWN: {
                        xDistance = yDistance = 0f;
                        mLastMotionX = curMotionX;
                        mLastMotionY = curMotionY;
                        // 按下标志位设为true
                        mIsBeingDragged = true;
                        headerPaper.cancelTimer();
                        headerPaper.requestDisallowInterceptTouchEvent(true);
                        // 继续按移动处理
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float xDiff = Math.abs(curMotionX - mLastMotionX);
                        final float yDiff = Math.abs(curMotionY - mLastMotionY);
                        xDistance += xDiff;
                        yDistance += yDiff;
                        // The epsilon compare counts a tie as horizontal. E.g. after moving 10 px
                        // right and 3 px down, 10 > 3 keeps the carousel in charge; 3 px right and
                        // 10 px down lets the parent scroll.
                        if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 1e-5f) {
                            mIsBeingDragged = true;
                            mLastMotionX = curMotionX;
                            mLastMotionY = curMotionY;
                            headerPaper.requestDisallowInterceptTouchEvent(true);
                        } else {

                            mIsBeingDragged = false;
                            headerPaper.requestDisallowInterceptTouchEvent(false);
                            headerPaper.startTimer();

                        }
                        break;
                    }
                    // A cancelled gesture leaves the flags as they are and does not restart the
                    // timer.
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // The final interception choice follows the last decision made during the
                        // moves.
                        if (mIsBeingDragged) {
                            headerPaper.requestDisallowInterceptTouchEvent(true);
                        } else {
                            headerPaper.requestDisallowInterceptTouchEvent(false);
                        }
                        headerPaper.startTimer();
                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager's own touch handling
                // still runs after this listener.
                return false;
            }
        });
    }

    /**
     * 轮播条适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports a practically endless page count so the carousel can wrap both ways; each
            // page maps to a banner by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public Object instantiateItem(View view, final int position) {
            // Each page gets a new ImageView whose height uses the same 640:246 ratio as the pager
            // itself.
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp;

            int width, height;
            DisplayMetrics displayMetrics = AndroidUtil.getDisplayMetrics(context);
            width = displayMetrics.widthPixels;
            height = width * 246 / 640;
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            imageView.setLayoutParams(lp);

            // The image is loaded and added to the pager only when banners exist; with none, the
            // ImageView is returned but not added.
            if (mBanners.size() != 0) {
                // E.g. page 1000 with 3 banners shows banner 1000 % 3 = 1.
                VolleyTool.getInstance(getActivity()).displayImage(mBanners.get(position % mBanners.size()).getImageUrl(), imageView);
                ((ViewPager) view).addView(imageView, 0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击
                        // 获取对象
                        Banner banner = mBanners.get(position % mBanners.size());
                        Intent intent = new Intent();
                        intent.putExtra("type", "brandId");
                        intent.putExtra("brandId", banner.getId());
                        intent.putExtra("title", banner.getTitle());
                        intent.putExtra("page", 1);
                        // Type "1" opens the banner URL in BrowserActivity. Type "2" opens the
                        // goods list in tab 1. Any other type does nothing.
                        if (banner.getType().equals("1")) {
                            intent.putExtra("url", banner.getUrl());
                            intent.setClass(getActivity(), BrowserActivity.class);
                            startActivity(intent);
                        } else if (banner.getType().equals("2")) {
                            startTabActivity(getActivity(), 1, GoodsListFragment.TAG, intent);
                        }

                    }
                });
            }
            return imageView;
        }

        /**
         * Removes the view that instantiateItem returned as the page object; isViewFromObject
         * relies on that identity.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The floating button is the only view this handler reacts to.
        switch (v.getId()) {
            case R.id.floating_button:
                if (scrollView != null) {
                    // Scrolls the inner scroll view back to the top; the floating button only appears after
                    // scrolling down.
                    ((ScrollView) scrollView.getRefreshableView()).scrollTo(0, 0);
                }
                break;
        }

    }
}
