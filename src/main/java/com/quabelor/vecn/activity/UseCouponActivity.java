/*
 * Shows coupons for use by hosting one CouponFragment in R.id.fragment_layout: onCreate sets the
 * layout and logs an analytics page event, then initView either reuses a fragment the manager
 * already holds there or creates one. A new fragment's arguments are the launching intent's extras
 * with DATA_TYPE set to 1.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.fragment.CouponFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用优惠券
 */
public class UseCouponActivity extends BaseFragmentActivity
{
    private CouponFragment couponFragment;

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);

        MobclickAgent.onEvent(this, "page_use_coupon");

        initView();
    }

    private void initView()
    {
        Intent intent = getIntent();

        if(intent != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Looking the fragment up first keeps a recreated activity, whose fragment manager
            // restores the old fragment, from adding a second copy on top of it.
            if(couponFragment == null)
                couponFragment = (CouponFragment) fm.findFragmentById(R.id.fragment_layout);
            if(couponFragment == null)
            {
                couponFragment = new CouponFragment();
                Bundle bundle = intent.getExtras();
                bundle.putInt(CouponFragment.DATA_TYPE, 1);
                couponFragment.setArguments(bundle);
                transaction.add(R.id.fragment_layout, couponFragment).commitAllowingStateLoss();
            }
        }
    }

}
