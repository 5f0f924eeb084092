/*
 * Shows a banner carousel above a list of category groups. Both are loaded by two independent GET
 * requests that onActivityCreated starts after initView has built the pager and the list. The
 * banner request hides the content behind the loading view and shows it again when it finishes,
 * while the category request hides the loading view when it finishes, so the two callbacks share
 * that screen state. The pager reports Integer.MAX_VALUE pages and maps each page to a banner by
 * modulo, with a row of dots marking the current one. A touch listener decides for each gesture
 * whether horizontal movement stays with the pager or passes to its parent.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.SupRebateAdapter;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.custom.ChildViewPager;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.model.Cate;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupRebateFragment extends BaseFragment {
    public static String TAG = SupRebateFragment.class.getName();
    private Activity context;
    private ChildViewPager mViewPager;
    /**
     * The pager's own layout params object, changed in place in initView to full width and a
     * height derived from the screen width.
     */
    private ViewGroup.LayoutParams mViewPagerParams;
    private ViewPagerAdapter viewPagerAdapter;
    private ChildListView mListView;
    private SupRebateAdapter adapter;
    private LinearLayout pointLayout;
    // 圆点图片
    private ImageView[] imageViews;
    // 广告栏图片
    private List<Banner> mBanners = new ArrayList<>();
    /**
     * Index of the dot currently lit, from 0 to mBanners.size() - 1; onPageSelected unlights it
     * before lighting the new one.
     */
    private int oldPosition = 0;
    /**
     * Each inner list holds three Cate items. The adapter receives this same list object, so rows
     * appended by sortCateList appear after notifyDataSetChanged.
     */
    private List<List<Cate>> cateList = new ArrayList<>();
    /**
     * Screen width in pixels from the default display, used for the pager height and passed to the
     * adapter.
     */
    private int width;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sup_rebate, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // initView must run before the requests because their callbacks use adapter, mViewPager
        // and pointLayout.
        initView();
        initBannerData();
        initData();
    }

    private void initView() {
        mViewPager = (ChildViewPager) getView().findViewById(R.id.viewpager_advertisement);
        mViewPagerParams = mViewPager.getLayoutParams();
        mViewPagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager wm = getActivity().getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        // Keeps a 640 by 238 aspect ratio using integer division; for example, a width of 1080
        // gives 1080 * 238 / 640 = 401 pixels.
        mViewPagerParams.height = width * 238 / 640;
        pointLayout = (LinearLayout) getView().findViewById(R.id.rebate_advertisement_point);
        // Installs the touch handling that decides between the pager and its parent for each
        // gesture.
        fixMove(mViewPager);

        mListView = (ChildListView) getView().findViewById(R.id.rebate_list);
        // The adapter is created before any data arrives, over the still-empty cateList.
        adapter = new SupRebateAdapter(context, cateList, width, this);
        mListView.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new NavigationPageChangeListener());



    }

    /**
     * Builds one 5 dp dot per banner, with 5 dp side margins and a 2 dp bottom margin, lights the
     * first dot, then attaches the pager adapter. mBanners must be non-empty because the start
     * page is computed modulo its size. With 3 banners, 1000 % 3 = 1, so the pager starts at 999,
     * and 999 % 3 = 0 shows banner 0.
     */
    private void initBanners() {
        imageViews = new ImageView[mBanners.size()];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AndroidUtil.dpToPx(5, context), AndroidUtil.dpToPx(5, context));
            params.setMargins(AndroidUtil.dpToPx(5, context), 0,
                    AndroidUtil.dpToPx(5, context), AndroidUtil.dpToPx(2, context));
            imageView.setLayoutParams(params);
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
        // The pager reports Integer.MAX_VALUE pages and starts near page 1000, which leaves room to
        // swipe backward, on the page that shows banner 0, whose dot is lit.
        mViewPager.setCurrentItem(1000 - 1000 % mBanners.size());
    }

    private void initBannerData() {
        // The content stays hidden until this request's callback calls showContent; hideLoading
        // comes from the category request in initData.
        showLoading();
        hideContent();

        RequestParams params = new RequestParams();
        // Selects the banner endpoint on BASE_URL through the a query parameter.
        params.addQueryStringParameter("a", "flbanner");
        HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_URL, params, new RequestCallBack<String>() {
            @Override
            public boolean onBeforeSuccess() {
                // Returns false once the fragment's view is gone; the callbacks below touch the
                // fragment's views.
                return getView() != null;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg);
                // On failure the content is shown again, but no dots and no pager adapter are
                // created.
                showContent();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // serializeNulls affects only serialization, so it does not change how the
                    // banners are parsed.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    String code = jsonObject.getString("code");
                    if (code.equals("00000")) {
                        // mBanners is replaced by the parsed list. The pager and the dots are
                        // built only when this branch runs and the list is not empty.
                        mBanners = gson.fromJson(jsonObject.getString("banners"), new TypeToken<List<Banner>>() {
                        }.getType());
                        if (!mBanners.isEmpty()) {
                            initBanners();
                        }
                    } else {
                        // Any code other than "00000" shows the server's desc text and creates no
                        // banners.
                        UIUtil.toast(context, jsonObject.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both the success path and the JSON-error path.
                showContent();
            }
        });
    }


    /**
     * Requests the category ads and regroups them into rows of three for the list.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("a", "flcatead");
        HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_URL, params, new RequestCallBack<String>() {
            @Override
            public boolean onBeforeSuccess() {
                return getView() != null;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg);
                // hideLoading runs on both failure and success, whichever order the two requests
                // finish in.
                hideLoading();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    String code = jsonObject.getString("code");
                    if (code.equals("00000")) {
                        List<Cate> cates = gson.fromJson(jsonObject.getString("ads"), new TypeToken<List<Cate>>() {
                        }.getType());
                        // sortCateList appends to cateList without clearing it, so each successful
                        // call adds rows.
                        sortCateList(cates);
                        // Needed because the adapter holds cateList itself and is not replaced.
                        adapter.notifyDataSetChanged();
                    } else {
                        UIUtil.toast(context, jsonObject.getString("desc"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideLoading();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Serves one ImageView per page, reusing the banner list cyclically. instantiateItem maps page
     * p to banner p % mBanners.size(); with 4 banners, page 1001 shows banner 1.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(final View view, int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 轮播图 布局
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageParams);
            VolleyTool.getInstance(getActivity()).displayImage(mBanners.get(position % mBanners.size()).getImageUrl(), imageView);
            ((ViewPager) view).addView(imageView, 0);
            // Every banner opens the same destination, with the extras categoryId "80" and page 2,
            // passing 2 and GoodsListFragment.TAG to startTabActivity. The clicked position does
            // not change these values.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goodsListIntent = new Intent();
                    goodsListIntent.putExtra("categoryId", "80");
                    goodsListIntent.putExtra("page", 2);
                    startTabActivity(getActivity(), 2, GoodsListFragment.TAG, goodsListIntent);
                }
            });
            // The view itself serves as the page key, which isViewFromObject compares by identity.
            return imageView;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v == arg1;
        }


    }

    /**
     * Keeps the dot row in step with the selected pager page.
     */
    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 滚动状态改变时调用
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * 滚动时调用
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * 某一页被选中时的回调
         */
        @Override
        public void onPageSelected(int pos) {
            // Maps the page index back to a dot; for example, page 1001 with 3 banners gives dot
            // 2. Pages are selected only after initBanners has set the adapter, by which time
            // mBanners is non-empty and imageViews holds one dot per banner.
            int position = pos % mBanners.size();
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[oldPosition].setBackgroundResource(R.drawable.point0);
                imageViews[position].setBackgroundResource(R.drawable.point1);
            }
            // Remembered so the next selection can unlight this dot.
            oldPosition = position;
        }
    }

    /**
     * Touch state for fixMove: the last raw position, plus the horizontal and vertical travel
     * accumulated since ACTION_DOWN.
     */
    float mLastMotionX;
    float mLastMotionY;
    float xDistance, yDistance;
    /**
     * True while the current gesture counts as a horizontal drag that the pager keeps from its
     * parent.
     */
    boolean mIsBeingDragged = true;

    /**
     * Each event goes first to the pager's gesture detector and is then classified. The listener
     * returns false, so the pager still handles the event itself.
     */
    public void fixMove(final ChildViewPager headerPaper) {
        headerPaper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                headerPaper.getGestureDetector().onTouchEvent(event);
                final float x = event.getRawX();
                final float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xDistance = yDistance = 0f;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                        // At touch-down the pager's timer is cancelled and the gesture is claimed
                        // from the parent. The move branch then sees zero travel on both axes,
                        // which counts as horizontal.
                        headerPaper.cancelTimer();
                        headerPaper.requestDisallowInterceptTouchEvent(true);
                        // 继续按移动处理
                    case MotionEvent.ACTION_MOVE:
                        final float xDiff = Math.abs(x - mLastMotionX);
                        final float yDiff = Math.abs(y - mLastMotionY);
                        xDistance += xDiff;
                        yDistance += yDiff;
                        // Horizontal wins when its total travel is greater than or equal to the
                        // vertical total within 0.00001. For example, from (100,100) to (105,130),
                        // xDistance is 5 and yDistance is 30, so the parent may intercept and the
                        // timer restarts. The last position is updated only in the horizontal
                        // branch.
                        if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 0.00001f) {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                            mLastMotionY = y;
                            headerPaper.requestDisallowInterceptTouchEvent(true);
                        } else {
                            mIsBeingDragged = false;
                            headerPaper.requestDisallowInterceptTouchEvent(false);
                            headerPaper.startTimer();
                        }
                        break;
                    // On release, the intercept choice follows the last classification, and the
                    // timer restarts either way.
                    case MotionEvent.ACTION_UP:
                        if (mIsBeingDragged) {
                            headerPaper.requestDisallowInterceptTouchEvent(true);
                        } else {
                            headerPaper.requestDisallowInterceptTouchEvent(false);
                        }
                        headerPaper.startTimer();
                        break;
                }
                return false;
            }

        });
    }

    /**
     * Groups the list into consecutive triples and appends them to cateList; a trailing group of
     * one or two items is dropped. For example, 7 items give [0,1,2] and [3,4,5], and item 6 is
     * left out because the index reaches 7 before its group is added. An empty list adds nothing.
     */
    private void sortCateList(List<Cate> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            List<Cate> cates = new ArrayList<>();
            cates.add(list.get(i));
            i++;
            if (i < size) {
                cates.add(list.get(i));
            } else {
                break;
            }
            i++;
            if (i < size) {
                cates.add(list.get(i));
            } else {
                break;
            }
            cateList.add(cates);
        }
    }
}
