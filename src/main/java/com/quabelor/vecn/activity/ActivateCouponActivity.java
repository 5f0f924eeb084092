/*
 * Screen where the user enters a coupon code and submits it for activation. The back view and the
 * submit view both route their clicks through onClick. A non-empty code goes to
 * CouponService.activateCoupon, whose listener shows a blocking loader before the request. On
 * success the screen closes and posts an ActivationEvent so subscribers elsewhere can react; on
 * failure it stays open with the loader hidden.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.quabelor.vecn.event.ActivationEvent;
import com.quabelor.vecn.model.Coupon;
import com.quabelor.vecn.service.CouponService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 激活优惠券
 */
public class ActivateCouponActivity extends BaseActivity {

    private TextView activationView;
    private EditText couponEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        MobclickAgent.onEvent(this, "page_activate_coupon");

        initView();
    }

    private void initView() {
        couponEditText = (EditText) findViewById(R.id.code);
        activationView = (TextView) findViewById(R.id.activion);
        // The activity is the click listener for both views, so onClick tells them apart by view
        // id.
        activationView.setOnClickListener(this);
        findViewById(R.id.left_button).setOnClickListener(this); // 返回键
    }

    /**
     * 激活优惠券
     */
    private void activateCoupon() {
        CouponService.activateCoupon(this, couponEditText.getText().toString(), new CouponService.CouponListener() {
            @Override
            public void beforeGetCoupon() {
                showHoldLoading();
            }

            @Override
            public void afterGetCoupon(boolean isSuccess, List<Coupon> coupons, Object extra) {
                // Only a successful activation finishes the screen. The loader is hidden in both
                // branches, so after a failed request the form is usable again for another
                // attempt.
                if (isSuccess) {
                    finish();
                    EventBusManager.PostEvent(new ActivationEvent(isSuccess));
                }
                hideHoldLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.activion:
                // A blank field is rejected here with a toast, so no request is ever sent for an
                // empty code.
                if (TextUtils.isEmpty(couponEditText.getText())) {
                    UIUtil.toast(context, "请输入优惠券券号");
                } else {
                    activateCoupon();
                }
                break;
            default:
                break;
        }
    }
}
