/*
 * Shows a payment method picker, hiding the app-based options whose app is not installed. Tapping
 * an option posts a PayTypeEvent carrying that option's code on the default EventBus; every click,
 * including one on the root background, then hides the fragment added under the tag "pay_type".
 * Page start and end are reported to TCAgent in onResume and onPause.
 */
package com.quabelor.vecn.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.event.PayTypeEvent;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

/**
 * 支付方式选择
 */
public class PayTypeFragment extends BaseFragment {


    private TextView payAlipay, payWeixin,payWeb;
    private View mView;


    public static String DATA_PRODUCT = "product";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pay_type, null);

        payAlipay = (TextView) mView.findViewById(R.id.pay_alipay);
        payWeixin = (TextView) mView.findViewById(R.id.pay_weixin);
        payWeb = (TextView) mView.findViewById(R.id.pay_web);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each app option is shown only when AndroidUtil finds the given package installed; the
        // web option always stays visible.
        payAlipay.setVisibility(AndroidUtil.checkApkExist(getActivity(), "com.eg.android.AlipayGphone") ?
                View.VISIBLE : View.GONE);
        payWeixin.setVisibility(AndroidUtil.checkApkExist(getActivity(), "com.tencent.mm") ?
                View.VISIBLE : View.GONE);

        //点击选择支付方式
        payAlipay.setOnClickListener(this);
        payWeixin.setOnClickListener(this);
        payWeb.setOnClickListener(this);
        // The root click posts no event, so tapping outside the options only closes the picker.
        mView.findViewById(R.id.pay_type_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.pay_alipay:
                EventBus.getDefault().post(new PayTypeEvent(24));
                break;
            case R.id.pay_weixin:
                EventBus.getDefault().post(new PayTypeEvent(23));
                break;
            case R.id.pay_web:
                EventBus.getDefault().post(new PayTypeEvent(20));
                break;
        }

        // Hides instead of removing, so the fragment stays in the manager; commitAllowingStateLoss
        // lets this run even after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .hide(getActivity().getSupportFragmentManager().findFragmentByTag("pay_type"))
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), "page_pay_type");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), "page_pay_type");
    }
}
