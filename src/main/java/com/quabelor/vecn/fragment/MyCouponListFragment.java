/*
 * Shows the user's coupon list in a pull-to-refresh scroll view and reloads it on a pull-down or
 * after a successful coupon activation. The fragment registers with the event bus when its
 * activity is created and unregisters in onDestroy; activation events trigger a refresh, which
 * runs getCouponList. getCouponList asks CouponService for the list, replaces the contents of the
 * adapter's list in place and switches between the empty view and the use button. The buttons
 * close the screen, open the group-buy tab, or open ActivateCouponActivity.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.ActivateCouponActivity;
import com.quabelor.vecn.adapter.CouponListAdapter;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.event.ActivationEvent;
import com.quabelor.vecn.model.Coupon;
import com.quabelor.vecn.service.CouponService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCouponListFragment extends BaseFragment {
    public static String TAG = MyCouponListFragment.class.getName();

    private Activity activity;

    private PullToRefreshScrollView scrollView;

    private ChildListView listView;

    private CouponListAdapter adapter;

    /**
     * One list object is handed to CouponListAdapter and is only cleared and refilled afterwards,
     * never reassigned.
     */
    private List<Coupon> list = new ArrayList<Coupon>();

    /**
     * Set false by the first call to getCouponList, with or without a connection, so the
     * full-screen hold loader can appear only on the first load.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_list, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, matching the register call in onActivityCreated, so the bus
        // stops delivering activation events once the fragment is destroyed.
        EventBusManager.getEventBust().unregister(this);
    }

    /**
     * Called on the main thread for each posted ActivationEvent; on success it starts the scroll
     * view's refresh, which reloads the list through the pull-down listener.
     */
    public void onEventMainThread(ActivationEvent event) {
        if (event.isSucess)
            scrollView.setRefreshing();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The isRegistered check keeps a repeated onActivityCreated from registering this fragment
        // a second time.
        if (!EventBusManager.getEventBust().isRegistered(this)){
            EventBusManager.getEventBust().register(this);
        }

        activity = getActivity();
        MobclickAgent.onEvent(activity, "page_coupon");
        initView();
    }

    private void initView() {
        scrollView = (PullToRefreshScrollView) getView().findViewById(R.id.content);
        listView = (ChildListView) getView().findViewById(R.id.coupon_list);
        getView().findViewById(R.id.activation).setOnClickListener(this);
        getView().findViewById(R.id.left_button).setOnClickListener(this);
        getView().findViewById(R.id.use).setOnClickListener(this);
        adapter = new CouponListAdapter(activity, list);
        listView.setAdapter(adapter);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
               getCouponList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Loads the list once right away; later loads come from a pull-down or an activation
        // event.
        getCouponList();

        getView().findViewById(R.id.use).setOnClickListener(this);
    }

    private void getCouponList() {
        boolean haveConnection = ConnectionUtil.haveConnection(getActivity());
        if(haveConnection) {

            if (isFirst) {
                showHoldLoading();
                isFirst = false;
            }
            // Builds the last-updated text from the current time with abbreviated date and time
            // fields.
            String label = DateUtils.formatDateTime(getActivity(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            // Only the loading layout at the pull-down start gets the label, since only pull-down
            // starts a reload here.
            scrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("刷新时间:" + label);

            CouponService.getCouponList(activity, 1, new CouponService.CouponListener() {
                @Override
                public void beforeGetCoupon() {

                }

                @Override
                public void afterGetCoupon(boolean isSuccess, List<Coupon> object, Object extra) {
                    // The hold loader is hidden on every reply, success or not.
                    hideHoldLoading();

                    // Both a null reply and an empty one show the empty view and hide the use
                    // button; only a non-empty list reverses that.
                    if (object != null) {
                        list.clear();
                        list.addAll(object);
                        if (!list.isEmpty()){
                            getView().findViewById(R.id.use).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.empty).setVisibility(View.GONE);
                        } else {
                            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.use).setVisibility(View.GONE);
                        }
                    } else {
                        getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.use).setVisibility(View.GONE);
                    }

                    // Redraws the rows from the refilled list and then ends the refresh header in
                    // every case.
                    adapter.notifyDataSetChanged();
                    scrollView.onRefreshComplete();
                }
            });
        } else{
            // Offline, no hold loader is ever shown; isFirst still turns false, so a later online
            // load also skips it.
            isFirst = false;
            UIUtil.toast(getActivity(),"无网络状态，请检查网络");
            scrollView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_button:
                activity.finish();
                break;
            case R.id.use:
               // Opens the tab screen on the group-buy page by its TAG and closes this screen so
               // it is not left under it.
               startTabSlideActivity(activity,1, GroupBuyFramgment.TAG);
                activity.finish();
                break;
            case R.id.activation:
                Intent intent = new Intent(activity,ActivateCouponActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so each visit is
        // recorded as a start and end pair.
        MobclickAgent.onPageStart("page_coupon");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_coupon");
    }
}
