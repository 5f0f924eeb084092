/*
 * Lists the user's coupons and lets them activate a new one by code. With type 1 it also works as
 * a picker: the chosen coupon is posted on the event bus and the host activity then closes. The
 * arguments supply the type, the order total ("count_price") that each coupon's condition is
 * checked against, the previously selected list position and pid. The list reloads after a
 * successful activation and whenever an ActivationEvent reports success. The fragment registers on
 * the bus in onActivityCreated and unregisters in onDestroy.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.CouponAdapter;
import com.quabelor.vecn.event.ActivationEvent;
import com.quabelor.vecn.event.UseCouponEvent;
import com.quabelor.vecn.model.Coupon;
import com.quabelor.vecn.service.CouponService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static String TAG = CouponFragment.class.getName();
    public static String DATA_TYPE = "type";

    private ListView listView;
    /**
     * Hides the inherited field of the same name and holds any host activity; the base-class
     * loading helpers still use the inherited one.
     */
    private Activity activity;
    private CouponAdapter adapter;
    private List<Coupon> list = new ArrayList<>();
    private TextView couponTypeView;
    private View mView;
    /**
     * Passed to CouponService and the adapter to choose which coupons are listed; only 1 enables
     * picking a coupon.
     */
    private int type = 0;
    /**
     * Order total; a coupon can be used only when this is at least its condition value.
     */
    private double price;
    /**
     * The chosen row as a ListView position, which counts the header, so the adapter index is
     * seleted - 1; -1 means none.
     */
    private int seleted;

    private EditText codeView;
    private String pid;

    public CouponFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_coupon, null);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getEventBust().unregister(this);
    }

    public void onEventMainThread(ActivationEvent event) {
        if (event.isSucess) {
            getCouponList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check keeps a repeated onActivityCreated from registering the same subscriber twice.
        if (!EventBusManager.getEventBust().isRegistered(this)) {
            EventBusManager.getEventBust().register(this);
        }
        activity = getActivity();
        MobclickAgent.onEvent(activity, "page_coupon");
        type = getArguments().getInt(DATA_TYPE, 0);
        String count_price = getArguments().getString("count_price");
        // A missing or empty total is read as 0, so only coupons whose condition is 0 or less pass
        // the price check.
        if (TextUtils.isEmpty(count_price)) {
            count_price = "0";
        }
        price = Double.parseDouble(count_price);
        seleted = getArguments().getInt("position", -1);
        pid = getArguments().getString("pid");
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        listView = (ListView) mView.findViewById(R.id.coupon_list);
        // The code entry field is a list header, which shifts every item position by one.
        View header = LayoutInflater.from(activity).inflate(R.layout.header_fragment_coupon, null);
        listView.addHeaderView(header);
        mView.findViewById(R.id.coupon_use).setOnClickListener(this);

        codeView = (EditText) header.findViewById(R.id.coupon_code);
        couponTypeView = (TextView) header.findViewById(R.id.coupon_type);
        couponTypeView.setText(type == 0 ? "我的优惠券" : "未使用的优惠券");
        adapter = new CouponAdapter(activity, list, type);
        listView.setAdapter(adapter);
        getCouponList();
    }

    private void getCouponList() {
        // Offline, nothing is requested and the user only sees a toast.
        if (ConnectionUtil.haveConnection(getActivity())) {
            CouponService.getCouponList(activity, type, new CouponService.CouponListener() {
                @Override
                public void beforeGetCoupon() {
                    showLoading(true);
                }

                @Override
                public void afterGetCoupon(boolean isSuccess, List<Coupon> coupons, Object o) {
                    hideLoading();
                    updateList(coupons);
                }
            });
        } else {
            UIUtil.toast(getActivity(), "无网络状态，请检查网络");
        }
    }

    private void updateList(List<Coupon> coupons) {
        // A null result keeps the old rows and only shows the empty view; a non-empty result
        // replaces the whole list.
        if (coupons != null) {
            list.clear();
            list.addAll(coupons);
            if (!list.isEmpty()) {
                mView.findViewById(R.id.coupon_list).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.empty).setVisibility(View.GONE);
                // Restores the earlier pick; setSelected takes an adapter index, hence the minus
                // one.
                if (seleted >= 0) {
                    adapter.setSelected(seleted - 1);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Row taps are wired only in picker mode.
                if (1 == type) {
                    listView.setOnItemClickListener(this);
                }
            } else {
                mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }
        } else {
            mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    private void activateCoupon() {
        String code = codeView.getText().toString();
        if (TextUtils.isEmpty(code)) {
            UIUtil.toast(activity, "请先填写优惠券号!");
        } else {
            CouponService.activateCouponAndBuy(getActivity(), codeView.getText().toString(), new CouponService.GetCouponListener() {
                @Override
                public void beforeGetCoupon() {
                    showLoading(false);
                }

                @Override
                public void afterGetCoupon(Boolean isSuccess, Coupon coupon) {
                    // The field is cleared whether or not activation worked.
                    codeView.setText("");
                    hideLoading();
                    TCAgent.onEvent(getActivity(), "page_activate_coupon");
                    if (isSuccess) {
                        // In picker mode a coupon that was just activated is applied to the order
                        // at once.
                        if (1 == type) {
                            useCoupon(coupon);
                        }
                        getCouponList();
                    } else {
                        UIUtil.toast(activity, "优惠券激活失败!");
                    }
                }
            });
        }
    }

    private void useCoupon(Coupon coupon) {
        // Example: with a total of 80, a condition of "100" only shows a toast; a condition of
        // "50" posts the coupon with position 1 and closes the host.
        if (price >= Double.parseDouble(coupon.getCondition())) {
            EventBusManager.PostEvent(new UseCouponEvent(1, coupon));
            activity.finish();
        } else {
            UIUtil.toast(activity, "抱歉，您购物的总金额不符合该优惠券要求");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_use:
                activateCoupon();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), 1 == type ? "page_coupon" : "page_use_coupon");
        MobclickAgent.onPageStart("page_coupon");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_coupon");
        TCAgent.onPageEnd(getActivity(), 1 == type ? "page_coupon" : "page_use_coupon");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        try {
            // position - 1 turns the list position into an index into list, with the single header
            // as the offset.
            if (price >= Double.parseDouble(list.get(position - 1).getCondition())) {
                // Tapping the row that is already selected posts position -1 with no coupon, which
                // clears the choice.
                if (position == seleted) {
                    EventBusManager.PostEvent(new UseCouponEvent(-1, null));
                } else {
                    EventBusManager.PostEvent(new UseCouponEvent(position, list.get(position - 1)));
                    adapter.setSelected(position - 1);
                    Thread.sleep(500);
                }
                activity.finish();
            } else {
                UIUtil.toast(activity, "抱歉，您购物的总金额不符合该优惠券要求");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
