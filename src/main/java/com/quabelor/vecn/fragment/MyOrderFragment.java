/*
 * Shows a user's orders as four swipeable tabs (all, unpaid, awaiting receipt, completed), each
 * backed by its own OrderListFragment. The list fragments are created with the view, and
 * onActivityCreated then builds the pager and indicator, prepares the certification dialog, picks
 * a starting tab from a VIEW intent's "from_repay" query value, and fires one signed request per
 * tab. Each response is routed back by its status code to the matching list fragment. An
 * OrderProductEvent posted with isFresh set clears every list and repeats the four requests. The
 * fragment registers for those events while its view exists.
 */
package com.quabelor.vecn.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.CertificationActivity;
import com.quabelor.vecn.activity.FragmentNavActivity;
import com.quabelor.vecn.activity.SwipeBackActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.custom.view.indicator.IndicatorViewPager;
import com.quabelor.vecn.custom.view.indicator.ScrollIndicatorView;
import com.quabelor.vecn.custom.view.indicator.slidebar.ColorBar;
import com.quabelor.vecn.custom.view.indicator.transition.OnTransitionTextListener;
import com.quabelor.vecn.event.OrderProductEvent;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment {

    /**
     * Tab positions and server status codes share these values: the tab at position i is requested
     * with status i, so they must stay in the same order as CONTENT.
     */
    public static final int ALLORDER = 0;// 全部订单
    public static final int UNPAY = 1;// 待支付
    /**
     * Not a tab position; getFragmentForPage has no case for 4.
     */
    public static final int INVALID = 4;
    public static final int SENED = 2;// 待收货
    public static final int COMPELTE = 3;// 已完成


    public static final int SENDED_1 = 6;
    /**
     * Matches CONTENT.length and is passed to the indicator pager as its offscreen page limit.
     */
    public static final int SUMTAB = 4;
    public static final int UNPAY_1 = 5;


    // 数据
    private OrderListFragment mAllFragment;      // 全部
    /**
     * Kept as fields so request callbacks can find the list to fill by status.
     */
    private OrderListFragment mSendFragment;     // 待收货
    private OrderListFragment mCompelteFragment; // 已完成
    private OrderListFragment mUnpayFragment;    // 待支付
    // 视图
    private TitleBar titlebar;
    /*属性*/
    private static final String[] CONTENT = new String[]{"全部", "待支付", "待收货", "已完成"};
    public static String TAG = MyOrderFragment.class.getName();
    private boolean isFromRepay = false;
    private MyOrderAdapter myOrderAdapter;
    private IndicatorViewPager indicatorViewPager;
    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private FragmentNavActivity activity;

    /*提示认证的提示框*/
    private Dialog certificationDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each list is built with its status code and this fragment, which is how a list can reach
        // getOrderList.
        mUnpayFragment = new OrderListFragment(1, getActivity(), this);
        mSendFragment = new OrderListFragment(2, getActivity(), this);
        mCompelteFragment = new OrderListFragment(3, getActivity(), this);
        mAllFragment = new OrderListFragment(0, getActivity(), this);
        return inflater.inflate(R.layout.fragment_repay_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView sets activity and indicatorViewPager, which the dialog and
        // initIntentData use, and the dialog exists before initData can start a request whose
        // reply may show it.
        initView();
        initListener();
        initCertificationDialog();
        initIntentData();
        initData();

    }

    /**
     * 初始化视图
     */
    private void initView() {

        // Both this cast and the SwipeBackActivity cast below require the host activity to be of
        // both types, or a ClassCastException is thrown.
        activity = ((FragmentNavActivity) getActivity());
        titlebar = (TitleBar) getView().findViewById(R.id.titlebar);
        titlebar.setTitle("我的订单");
        viewPager = (ViewPager) getView().findViewById(R.id.order_moretab_viewPager);
        indicatorView = (ScrollIndicatorView) getView().findViewById(R.id.order_moretab_indicator);

        // 设置滚动条
        ColorBar colorBar = new ColorBar(activity, getResources().getColor(R.color.tab_top_select), 10);
        // The slider is a quarter of the screen minus 12dp; if dpToPx(12) gives 36px, a 1080px
        // screen yields 270 - 36 = 234px.
        int width = AndroidUtil.getDisplayMetrics(activity).widthPixels;
        colorBar.setWidth(width / 4 -
                AndroidUtil.dpToPx(12, getActivity()));
        colorBar.setHeight(4);
        indicatorView.setScrollBar(colorBar);
        ((SwipeBackActivity) getActivity()).setSwipeBackEnable(false);
        // Paired with the unregister in onDestroyView; EventBus delivers OrderProductEvent to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        // 设置选中和未选中textview的颜色
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(activity, selectColorId, unSelectColorId));
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // SUMTAB (4) covers every tab, on top of the ViewPager's own limit of 1 set just above.
        indicatorViewPager.setPageOffscreenLimit(SUMTAB);
        // Pages are added through the activity's fragment manager, not a child manager of this
        // fragment.
        myOrderAdapter = new MyOrderAdapter(activity.getSupportFragmentManager(), this);
        indicatorViewPager.setAdapter(myOrderAdapter);

    }

    private void initListener() {
    }

    /**
     * Only an ACTION_VIEW intent with a data URI changes the tab. For example, from_repay=2 opens
     * the awaiting-receipt tab. Only "0" animates the switch, and any other or absent value falls
     * back to all orders without animation.
     */
    private void initIntentData() {
        if (activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                // Logged at error level so the incoming URI is visible in logs.
                Log.e("VECN", "my_order uri: " + uri);
                if (uri != null) {
                    if ("0".equals(uri.getQueryParameter("from_repay"))) {
                        indicatorViewPager.setCurrentItem(ALLORDER, true);
                    } else if ("1".equals(uri.getQueryParameter("from_repay"))) {
                        indicatorViewPager.setCurrentItem(UNPAY, false);
                    } else if ("2".equals(uri.getQueryParameter("from_repay"))) {
                        indicatorViewPager.setCurrentItem(SENED, false);
                    } else if ("3".equals(uri.getQueryParameter("from_repay"))) {
                        indicatorViewPager.setCurrentItem(COMPELTE, false);
                    } else {
                        indicatorViewPager.setCurrentItem(ALLORDER, false);

                    }
                }
            }
        }
    }

    private void initData() {

        // The loop index is the status, so four requests for statuses 0 to 3 are started at once,
        // one per tab.
        for (int i = 0; i < CONTENT.length; i++) {
            getOrderList(i);
        }
    }

    /**
     * 收到刷新事件后重新加载所有列表
     *
     * @param event
     */
    public void onEventMainThread(OrderProductEvent event) {
        // Events with isFresh false are ignored. Lists are cleared first so stale orders are not
        // shown while the reload runs.
        if (event.isFresh) {
            mUnpayFragment.setList(null);
            mSendFragment.setList(null);
            mCompelteFragment.setList(null);
            mAllFragment.setList(null);
            initData();
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, matching the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    int selectColorId = R.color.tab_top_select;
    int unSelectColorId = R.color.tab_top_unselect;

    /**
     * Supplies one tab label and one list fragment per position. Its positions are the same
     * constants used as status codes.
     */
    private class MyOrderAdapter extends
            IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private LayoutInflater inflate;
        private int width;
        private Fragment fragment;

        /**
         * The context argument is not stored. The inflater and width come from the outer activity
         * field, which initView assigns before creating this adapter.
         */
        public MyOrderAdapter(FragmentManager fragmentManager, MyOrderFragment context) {
            super(fragmentManager);
            inflate = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            width = AndroidUtil.getDisplayMetrics(activity).widthPixels;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused and only restyled below.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }

            // Each tab is a quarter of the screen wide, e.g. 270px on a 1080px screen, and 36dp
            // tall.
            int finalWidth = width / 4;
            // The tab_top layout's root must be a TextView for this cast.
            TextView textView = (TextView) convertView;

            FrameLayout.LayoutParams vl = new FrameLayout.LayoutParams(finalWidth, AndroidUtil.dpToPx(36, activity));
            vl.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(vl);
            textView.setText(CONTENT[position]);

            textView.setBackgroundColor(getResources().getColor(R.color.default_white));
            // 10dp of horizontal padding and half of that, 5dp, at the bottom.
            int padding = 10;
            padding = AndroidUtil.dpToPx(padding, getActivity());
            int paddingBottom = padding / 2;
            textView.setPadding(padding, 0, padding, paddingBottom);
            return convertView;
        }

        /**
         * The chosen fragment is stored in a field, so a position outside 0 to 3 returns whatever
         * was returned last, or null on the first call.
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            switch (position) {
                case ALLORDER:
                    fragment = mAllFragment;
                    break;
                case UNPAY:
                    fragment = mUnpayFragment;
                    break;
                case SENED:
                    fragment = mSendFragment;
                    break;
                case COMPELTE:
                    fragment = mCompelteFragment;
                    break;
            }
            return fragment;
        }
    }

    /**
     * 仅仅获取列表
     */
    public void getOrderList(final int status) {

        if (ConnectionUtil.haveConnection(getActivity())) {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("status", "" + status);
            requestParams.addQueryStringParameter("page", "1");
            requestParams.addQueryStringParameter("count", "15");

            if (BaseApplication.getUser_2() != null) {
                // Shown once per request; every success or failure callback hides it.
                showLoading(true);
                requestParams.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
                requestParams.addQueryStringParameter("ver", "1.0");
                requestParams.addQueryStringParameter("app", "android");
                // The timestamp must be added before signing so it is covered by the signature.
                requestParams.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
                // The signature covers only the parameters added so far, which is why api_sign
                // itself is appended after it.
                String signStr = ApiEncryptService.getApiSign(requestParams.getQueryStringParams());
                requestParams.addQueryStringParameter("api_sign", signStr);

                HttpManger.HttpSend(getActivity(),
                        HttpRequest.HttpMethod.GET,
                        BaseUrl.BASE_BILL_URL + "?c=order&a=orderlist",
                        requestParams,
                        new RequestCallBack<String>() {
                            @Override
                            public boolean onBeforeSuccess() {
                                // Returns false once the fragment is detached, since getActivity()
                                // is then null.
                                return getActivity() != null;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                hideLoading();
                                try {
                                    // The loading flag is cleared before parsing so it resets even
                                    // when the JSON turns out to be malformed.
                                    switch (status) {
                                        case ALLORDER:
                                            mAllFragment.isLoading = false;
                                            break;
                                        case UNPAY:
                                            mUnpayFragment.isLoading = false;
                                            break;
                                        case SENED:
                                            mSendFragment.isLoading = false;
                                            break;
                                        case COMPELTE:
                                            mCompelteFragment.isLoading = false;
                                            break;
                                    }

                                    JSONObject obj = new JSONObject(responseInfo.result);
                                    // "00000" marks success. A missing "code" throws
                                    // JSONException, which is caught below, leaving that list
                                    // neither filled nor refreshed.
                                    if (obj.getString("code").equals("00000")) {
                                        JSONArray arr = obj.getJSONArray("orders");
                                        // The anonymous TypeToken subclass keeps the List<Order>
                                        // element type for Gson.
                                        List<Order> getList = Order.parseList(arr.toString(), new TypeToken<List<Order>>() {
                                        });
                                        switch (status) {
                                            case ALLORDER:
                                                mAllFragment.setList(getList);
                                                break;
                                            case UNPAY:
                                                mUnpayFragment.setList(getList);
                                                break;
                                            case SENED:
                                                mSendFragment.setList(getList);
                                                // 获取是否显示认证提示框
                                                boolean isShow = obj.optBoolean("is_show", false);
                                                // The isShowing check keeps a repeated reply from
                                                // showing the dialog again while it is open.
                                                if (isShow && !certificationDialog.isShowing()) {
                                                    certificationDialog.show();
                                                }
                                                break;
                                            case COMPELTE:
                                                mCompelteFragment.setList(getList);
                                                break;
                                        }
                                    } else {
                                        // On a non-success code the list keeps its current data
                                        // and is only redrawn.
                                        switch (status) {
                                            case ALLORDER:
                                                mAllFragment.reFreshView();
                                                break;
                                            case UNPAY:
                                                mUnpayFragment.reFreshView();
                                                break;
                                            case SENED:
                                                mSendFragment.reFreshView();
                                                break;
                                            case COMPELTE:
                                                mCompelteFragment.reFreshView();
                                                break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Parse errors are only printed; the loading flag was already
                                    // cleared above.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // A network failure clears the loading flag and redraws the
                                // matching list without new data.
                                hideLoading();

                                switch (status) {
                                    case ALLORDER:
                                        mAllFragment.isLoading = false;
                                        mAllFragment.reFreshView();
                                        break;
                                    case UNPAY:
                                        mUnpayFragment.isLoading = false;
                                        mUnpayFragment.reFreshView();
                                        break;
                                    case SENED:
                                        mSendFragment.isLoading = false;
                                        mSendFragment.reFreshView();
                                        break;
                                    case COMPELTE:
                                        mCompelteFragment.isLoading = false;
                                        mCompelteFragment.reFreshView();
                                        break;
                                }
                            }

                        }, true);
            }

        } else {
            // Hides any loading state before telling the user there is no network.
            hideLoading();
            UIUtil.toast(getActivity(), "无网络状态，请检查网络");
        }
    }

    /**
     * 初始化认证提示框
     */
    public void initCertificationDialog() {
        // Built once and reused, so later refreshes cannot create a second dialog.
        if (certificationDialog == null) {
            certificationDialog = new Dialog(activity, R.style.NewCustomDialog);
            View viewToload = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_window, null);
            certificationDialog.setContentView(viewToload);
            // The dialog can be dismissed with back or by touching outside it.
            certificationDialog.setCancelable(true);
            certificationDialog.setCanceledOnTouchOutside(true);

            // Looked up on the dialog, which works only after setContentView above.
            TextView methodOne = (TextView) certificationDialog.findViewById(R.id.method_one);
            TextView methodTwo = (TextView) certificationDialog.findViewById(R.id.method_two);

            // The first option just closes the prompt.
            methodOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    certificationDialog.dismiss();
                }
            });

            // The second option opens CertificationActivity, then closes the prompt.
            methodTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CertificationActivity.class);
                    activity.startActivity(intent);
                    certificationDialog.dismiss();
                }
            });

        }
    }


}
