/*
 * Drives the account page: it shows either a logged-out panel or the user's name and avatar, plus
 * badges with counts of unpaid and undelivered orders and available coupons. onActivityCreated
 * binds views, wires clicks, then calls initData. onResume calls initData again, so the panels and
 * badges match whatever login state the application holds when the page comes back into view.
 * initData fills the header from BaseApplication.getUser_2() and then asks OrderService for the
 * counts, which arrive asynchronously in afterModify. One onClick handles every row, gating order,
 * coupon and identity rows on UserService.isNeedLogin.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BrowserActivity;
import com.quabelor.vecn.activity.CertificationActivity;
import com.quabelor.vecn.activity.ConfigActivity;
import com.quabelor.vecn.activity.LoginActivity;
import com.quabelor.vecn.activity.ManageAddressActivity;
import com.quabelor.vecn.activity.RegisterActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.RoundImageView;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.model.MineInfo;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.OrderService;
import com.quabelor.vecn.service.UserService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements TitleBar.OnRightClickListener {

    public static String TAG = MineFragment.class.getName();
    private TitleBar titlebar;
    /**
     * Set on every initData pass; read only by the address row, which checks this cached flag
     * instead of calling UserService.isNeedLogin.
     */
    private boolean isLogin = false;
    private TextView nameView;
    private View loginLayout;
    private View mylayout;
    private RelativeLayout unPay, unDelivery;
    private RoundImageView logoView;
    private TextView versionView;
    private TextView undeliveryHot, unpayHot;
    /**
     * Written only in the order-count callback; holds the last successfully parsed counts.
     */
    private MineInfo mineInfo;
    /**
     * Captured once in onActivityCreated, before initData runs, because initData and the click
     * handlers pass it to the image loader and to UserService.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root layout_ attributes are not applied from the
        // container.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        MobclickAgent.onEvent(activity, "page_user_center");
        // Order matters: initData and initListener use the views that initView looks up, so it
        // must run first.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // getView() is non-null here only because this runs after onCreateView has returned the
        // inflated layout.
        titlebar = (TitleBar) getView().findViewById(R.id.titlebar);
        nameView = (TextView) getView().findViewById(R.id.mine_name);
        versionView = (TextView) getView().findViewById(R.id.mine_about_ve_version);
        logoView = (RoundImageView) getView().findViewById(R.id.mine_logo);
        loginLayout = getView().findViewById(R.id.login_layout);
        mylayout = getView().findViewById(R.id.my_layout);
        unPay = (RelativeLayout) getView().findViewById(R.id.rl_unpay);
        unDelivery = (RelativeLayout) getView().findViewById(R.id.rl_undelivery);
        unpayHot = (TextView) getView().findViewById(R.id.tv_unpay_hot);
        undeliveryHot = (TextView) getView().findViewById(R.id.tv_undelivery_hot);
        // Shows the version name prefixed with "V", for example "V2.1".
        versionView.setText("V" + getVersionName());
    }

    /**
     * Reads versionName from the installed package info for this app. Any exception is swallowed
     * and the empty default is returned, so a lookup failure never breaks view setup.
     */
    protected String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    private void initListener() {
        getView().findViewById(R.id.rl_unpay).setOnClickListener(this);
        getView().findViewById(R.id.rl_undelivery).setOnClickListener(this);
        getView().findViewById(R.id.mine_all_order_text).setOnClickListener(this);
        getView().findViewById(R.id.login_button).setOnClickListener(this);
        getView().findViewById(R.id.register_button).setOnClickListener(this);
        getView().findViewById(R.id.mine_coupon_text).setOnClickListener(this);
        getView().findViewById(R.id.mine_address_manage_text).setOnClickListener(this);
        getView().findViewById(R.id.mine_true_name).setOnClickListener(this);
        getView().findViewById(R.id.contact_us).setOnClickListener(this);
        getView().findViewById(R.id.about_ve).setOnClickListener(this);
        // This row gets a listener but is then set to GONE, so it can't receive taps unless
        // something makes it visible again.
        View motherView = getView().findViewById(R.id.come_mother);
        motherView.setOnClickListener(this);
        motherView.setVisibility(View.GONE);
        // Title bar right-button taps arrive in onRightClick.
        titlebar.setOnRightClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), "page_user_center");
        // Reruns the full refresh, including the network request. On first display it therefore
        // runs twice, once from onActivityCreated and once here.
        initData();
    }

    private void initData() {
        // A non-null user means logged in: the login/register panel is hidden and the personal
        // panel is shown.
        User user = BaseApplication.getUser_2();
        if (user != null) {
            //登陆状态
            isLogin = true;
            loginLayout.setVisibility(View.GONE);
            mylayout.setVisibility(View.VISIBLE);
            nameView.setText(user.getNickName().trim());
            // The avatar loads only for a non-empty URL; otherwise logoView is left as it was.
            if (!TextUtils.isEmpty(user.getImageUrl())) {
                VolleyTool.getInstance(activity).displayImage(user.getImageUrl(), logoView);
            }
        } else {
            //未登陆状态
            isLogin = false;
            loginLayout.setVisibility(View.VISIBLE);
            mylayout.setVisibility(View.GONE);
        }
        // Called in both branches, so the badges are refreshed or hidden on every pass.
        getMineInfo();
    }

    private void getMineInfo() {
        // Without a user, no request is made and all three badges are hidden directly.
        if (BaseApplication.getUser_2() != null) {
            OrderService.getUnHandleOrder(getActivity(), new OrderService.OrderListener() {
                @Override
                public void beforeModify() {
                }

                @Override
                public void afterModify(Object tag, String json) {
                    // The response can arrive after the view has been destroyed. Returning early
                    // stops findViewById from running on a null view.
                    if (getView() == null) {
                        return;
                    }
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Only code "00000" counts as success. Any other code hides all three
                            // badges, and so does a null response.
                            if ("00000".equals(jsonObject.optString("code"))) {
                                String dataString = jsonObject.optString("data");
                                // The "data" field is parsed as a string into MineInfo, whose
                                // getters return the counts as strings.
                                mineInfo = MineInfo.parseModel(dataString, MineInfo.class);

                                //未付款
                                if (Integer.parseInt(mineInfo.getNopayOrder()) > 0) {
                                    unpayHot.setVisibility(View.VISIBLE);
                                    unpayHot.setText(mineInfo.getNopayOrder());
                                } else {
                                    unpayHot.setVisibility(View.GONE);
                                }

                                //未收货
                                if (Integer.parseInt(mineInfo.getWaitReciveOrder()) > 0) {
                                    undeliveryHot.setVisibility(View.VISIBLE);
                                    undeliveryHot.setText(mineInfo.getWaitReciveOrder());
                                } else {
                                    undeliveryHot.setVisibility(View.GONE);
                                }

                                //优惠券
                                if (Integer.parseInt(mineInfo.getCouponNumber()) > 0) {
                                    getView().findViewById(R.id.coupon_hot).setVisibility(View.VISIBLE);
                                } else {
                                    getView().findViewById(R.id.coupon_hot).setVisibility(View.GONE);
                                }
                            } else {
                                unpayHot.setVisibility(View.GONE);
                                undeliveryHot.setVisibility(View.GONE);
                                getView().findViewById(R.id.coupon_hot).setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        unpayHot.setVisibility(View.GONE);
                        undeliveryHot.setVisibility(View.GONE);
                        getView().findViewById(R.id.coupon_hot).setVisibility(View.GONE);
                    }
                }
            });
        } else {
            unpayHot.setVisibility(View.GONE);
            undeliveryHot.setVisibility(View.GONE);
            getView().findViewById(R.id.coupon_hot).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered in initListener lands here. Ids with no case are ignored.
        switch (v.getId()) {
            case R.id.come_mother:
                Nav.from(getActivity()).toUri("http://h5.shop.example/mother-info.html");
                break;

            case R.id.login_button:
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.register_button:
                Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.rl_unpay:
                // loginSource is set before the login check for each order row, and each row
                // stores the same URL it would open. Navigation happens only when isNeedLogin
                // returns true.
                BaseApplication.loginSource = "http://h5.shop.example/my_order.html?from_repay=1";
                if (UserService.isNeedLogin(activity)) {
                    Nav.from(getActivity()).toUri("http://h5.shop.example/my_order.html?from_repay=1");
                }
                break;
            case R.id.rl_undelivery:
                BaseApplication.loginSource = "http://h5.shop.example/my_order.html?from_repay=2";
                if (UserService.isNeedLogin(activity)) {
                    Nav.from(getActivity()).toUri("http://h5.shop.example/my_order.html?from_repay=2");
                }
                break;
            case R.id.mine_all_order_text:
                BaseApplication.loginSource = "http://h5.shop.example/my_order.html";
                if (UserService.isNeedLogin(activity)) {
                    Nav.from(getActivity()).toUri("http://h5.shop.example/my_order.html");
                }
                break;
            case R.id.mine_coupon_text:
                //优惠券
                if (UserService.isNeedLogin(activity)) {
                    startTabActivity(activity, 2, CouponFragment.TAG);
                }
                break;
            case R.id.mine_address_manage_text:
                // Uses the isLogin flag from the last initData pass. When it is false,
                // LoginActivity opens directly.
                if (isLogin) {
                    Intent addressIntent = new Intent(getActivity(), ManageAddressActivity.class);
                    startActivity(addressIntent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.mine_true_name:
                if (UserService.isNeedLogin(activity)) {
                    startActivity(new Intent(activity, CertificationActivity.class));
                }
                break;
            case R.id.contact_us:
                // Contact and about rows need no login. Each passes a title and URL to
                // BrowserActivity as "title" and "url" extras.
                Intent contactUsIntent = new Intent(activity, BrowserActivity.class);
                contactUsIntent.putExtra("title", "联系客服");
                contactUsIntent.putExtra("url", "http://h5.shop.example/service.html");
                startActivity(contactUsIntent);
                break;
            case R.id.about_ve:
                Intent aboutVeIntent = new Intent(activity, BrowserActivity.class);
                aboutVeIntent.putExtra("title", "关于唯一");
                aboutVeIntent.putExtra("url", "http://h5.shop.example/about.html");
                startActivity(aboutVeIntent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume, so each visible period is reported as one
        // page view.
        TCAgent.onPageEnd(getActivity(), "page_user_center");
    }

    @Override
    public void onRightClick() {
        // The title bar's right button always opens the configuration screen, whether or not the
        // user is logged in.
        startActivity(new Intent(getActivity(), ConfigActivity.class));
    }
}
