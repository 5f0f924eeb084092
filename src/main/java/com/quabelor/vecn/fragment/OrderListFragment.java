/*
 * Shows one tab of the user's order list, filtered by the status code mType, and loads more orders
 * from the order-list endpoint when the user pulls up. mList is the single backing list: setList
 * replaces its contents, getData appends later pages to it, and OrderAdapter renders it, so it is
 * always changed in place and then followed by notifyDataSetChanged. Event-bus events tick down
 * payment countdowns and ask the parent MyOrderFragment to reload after a delete. reFreshView
 * chooses between the list and the empty view from mList and isLoading, and the lifecycle methods
 * report page starts and ends to two analytics agents.
 */
package com.quabelor.vecn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.http.HttpManger;
import com.quabelor.uikit.component.refresh.PullToRefreshBase;
import com.quabelor.uikit.component.refresh.PullToRefreshListView;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.PageUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.ExpressActivity;
import com.quabelor.vecn.adapter.OrderProductAdpater;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.event.OrderDeleteEvent;
import com.quabelor.vecn.event.UnpayTimerTickEvent;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.Util;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */

@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment {

    /**
     * Starting page number that the constructor writes into pageUtil; pull-ups move forward from
     * here through getNextPage.
     */
    private final static int pageNo = 1;
    /**
     * Page size sent as the count parameter, so each request asks for at most 15 orders.
     */
    private final static int numInPage = 15;
    /**
     * OrderAdapter holds this same list object, so it must be changed in place; reassigning the
     * field would leave the adapter showing the old list.
     */
    public List<Order> mList = new ArrayList<Order>();
    /**
     * Starts true, so reFreshView keeps the list visible instead of the empty view until a request
     * finishes; getData clears it when a request succeeds or fails, or when there is no
     * connection.
     */
    public boolean isLoading = true;
    /**
     * True only while an order-list request is in flight; both callbacks and the offline branch
     * clear it.
     */
    public boolean isListLoading = false;


    private View mView;
    private PullToRefreshListView listView;

    /**
     * Tab code 0 to 3; it picks the analytics page name and is sent as the status query parameter.
     */
    private int mType;

    private PullToRefreshBase.OnRefreshListener2 listener;
    private MyOrderFragment myOrderFragment;
    public OrderAdapter adapter;
    /**
     * Paging state shared by the pull-up listener, which advances it, and the request callbacks,
     * which step it back or mark the last page.
     */
    private PageUtil pageUtil = new PageUtil();
    private String page;

    public OrderListFragment() {

    }

    /**
     * Because the view is inflated and bound here, setList and reFreshView already have mView and
     * listView before onCreateView runs; the context is used only for the adapter and the
     * inflater.
     */
    public OrderListFragment(int type, Context context, MyOrderFragment myOrderFragment) {
        mType = type;
        this.myOrderFragment = myOrderFragment;
        adapter = new OrderAdapter(context, mList, mType);
        pageUtil.setPageSize(numInPage);
        pageUtil.setPageNo(pageNo);

        mView = LayoutInflater.from(context).inflate(R.layout.fragment_order_list, null);
        listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page number moves forward before getData reads it, so the request asks for
                // the next page; a failed or offline request undoes this with stepBack.
                pageUtil.setPageNo(pageUtil.getNextPage());
                getData();
                // getData only starts an asynchronous request, so this reads the flag left by
                // earlier responses: the toast appears on the pull-up after a response that was
                // empty or had a non-success code.
                if (pageUtil.isLastPage()) {
                    UIUtil.toast(getActivity(), "没有更多数据了");
                }
            }
        };

        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces the view inflated in the constructor, and initView binds listView to the new
        // layout; the adapter and listener are kept, so orders already in mList show at once.
        mView = inflater.inflate(R.layout.fragment_order_list, null, false);
        initView();

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens here but unregistering only in onDestroy, so the check avoids
        // registering the same instance twice if the activity is created again while the fragment
        // lives.
        if(!EventBusManager.getEventBust().isRegistered(this)){
            EventBusManager.getEventBust().register(this);
        }
        // Any other type leaves page unchanged, which is null on first use.
        switch (mType) {
            case 0:
                page = "page_all_order";
                break;
            case 1:
                page = "page_wait_pay_order";
                break;
            case 2:
                page = "page_wait_receipt_order";
                break;
            case 3:
                page = "page_finished_order";
                break;
        }
        MobclickAgent.onEvent(getActivity(),page);
    }

    public void onEventMainThread(UnpayTimerTickEvent event){
        // Only tabs 0 and 1 count down, and only when they hold orders.
        if((mType == 0 || mType == 1) && mList!=null && mList.size() > 0){
            for(Order order : mList){
                if("待支付".equals(order.getOrder_status()) && !TextUtils.isEmpty(order.getPay_end_second())){
                    // pay_end_second holds whole seconds as a string; each tick subtracts one and
                    // stores it back, so "90" becomes "89", and a value already at 0 is left
                    // alone.
                    Long endTime = Long.parseLong(order.getPay_end_second());
                    if(endTime > 0){
                        order.setPay_end_second(Long.valueOf(endTime - 1).toString());
                    }
                }
            }
            // Rebinds the visible rows so the new seconds reach the product adapters built in
            // getView.
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The position is the row of the tab the order was opened from, and -1 means there is nothing
     * to update. Every tab gets the event, so each one reloads its own orders.
     */
    public void onEventMainThread(OrderDeleteEvent event){
        // A tab that the system restored through the empty constructor has no MyOrderFragment.
        if(event.position != -1 && myOrderFragment != null){
            // Reloading is handed to the parent with this tab's type instead of calling getData
            // here.
            myOrderFragment.getOrderList(mType);
        }
    }

    private void initView() {
        // Looks the list up in whatever mView currently holds, so this has to run again after each
        // inflate.
        listView = (PullToRefreshListView) mView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(listener);

        //只允许上拉加载更多
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }


    private void getData() {

        // Offline, nothing is sent; the else branch undoes the page advance, clears both loading
        // flags and stops the spinner.
        if (ConnectionUtil.haveConnection(getActivity())) {
            isListLoading = true;
            isLoading = true;
            // With isLoading now true, the list stays visible during the request even when mList
            // is empty.
            reFreshView();

            RequestParams params = new RequestParams();

            // status carries the tab type, while page and count come from pageUtil, e.g.
            // status=1&page=2&count=15 when tab 1 is on page 2.
            params.addQueryStringParameter("status", mType + "");
            Log.e("getdata_page", pageUtil.getPageNo() + " num: " + pageUtil.getPageSize());
            params.addQueryStringParameter("page", pageUtil.getPageNo() + "");
            params.addQueryStringParameter("count", pageUtil.getPageSize() + "");

            // Without a logged-in user no request is sent.
            if (BaseApplication.getUser_2() != null) {

                params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
                params.addQueryStringParameter("ver", "1.0");
                params.addQueryStringParameter("app", "android");
                params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
                // api_sign is computed from the query parameters present at this point, the
                // timestamp included, so it has to stay the last parameter added; anything added
                // afterwards is outside the signed set.
                params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));



                HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=order&a=orderlist", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("order_list_add"+mType, responseInfo.result);
                        isListLoading = false;
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // Only code "00000" counts as success; any other code is handled like
                            // an empty page and ends paging.
                            if (object.getString("code").equals("00000")) {
                                JSONArray array = object.getJSONArray("orders");

                                // The TypeToken carries the generic type List<Order>, which Gson
                                // cannot read from a plain class literal.
                                List<Order> getList = Order.parseList(array.toString(), new TypeToken<List<Order>>() {
                                });

                                if (getList != null && !getList.isEmpty()) {
                                    // New orders are appended, so page 2 shows below page 1
                                    // instead of replacing it.
                                    mList.addAll(getList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.e("getdata", "have no data");
                                    // An empty page marks the end, so the next pull-up's
                                    // isLastPage check shows the no-more-data toast.
                                    pageUtil.setLastPage(true);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                Log.e("getdata", "have no data");
                                pageUtil.setLastPage(true);
                                listView.onRefreshComplete();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON adds nothing to mList and does not mark the last
                            // page, so a later pull-up asks for the page after this one.
                            isLoading = false;
                            reFreshView();
                            listView.onRefreshComplete();
                            e.printStackTrace();
                        }

                        // Runs after every parsed outcome, stopping the spinner and letting
                        // reFreshView show the empty view if mList is still empty.
                        isLoading = false;
                        reFreshView();
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The next pull-up asks for the failed page again.
                        pageUtil.stepBack();
                        isListLoading = false;
                        listView.onRefreshComplete();
                        isLoading = false;
                        reFreshView();
                    }

                    @Override
                    public boolean onBeforeSuccess() {
                        // Returns true only while the fragment is attached to an activity.
                        if (getActivity() != null) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                },true);
            }
        } else {
            // Same steps as onFailure, plus a toast asking the user to check the network.
            pageUtil.stepBack();
            isListLoading = false;
            isLoading = false;
            reFreshView();
            listView.onRefreshComplete();
            UIUtil.toast(getActivity(), "无网络状态，请检查网络");
        }


    }

    public void reFreshView() {
        // The empty view shows only when there is nothing to display and no request pending; e.g.
        // an empty first page leaves mList empty with isLoading false, so the empty view replaces
        // the list.
        if (mList.isEmpty() && !isLoading) {
            mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.empty).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Renders one card per order: number, total, status text, a nested list of its products, and
     * one action button chosen from the order status.
     */
    public class OrderAdapter extends ArrayAdapter<Order> {

        private List<Order> list;

        /**
         * Stored, but getView picks the button from each order's status, not from this tab type.
         */
        private int type;

        public OrderAdapter(Context context, List<Order> list, int type) {
            super(context, 0, list);
            this.list = list;
            this.type = type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Order mOrder = list.get(position);
            ViewHolder holder;
            // Inflates a row only when the ListView offers no recycled one; the ViewHolder kept in
            // the tag saves the findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_my_order, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.buttonView = (TextView) convertView.findViewById(R.id.btn);
                holder.numView = (TextView) convertView.findViewById(R.id.order_num);
                holder.childListView = (ChildListView) convertView.findViewById(R.id.list);
                holder.totalView = (TextView) convertView.findViewById(R.id.total);
                holder.payStatus = (TextView) convertView.findViewById(R.id.pay_status);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The divider under the card is hidden only for the last row, e.g. row 14 of 15 rows.
            if ((position) == (list.size() - 1)) {
                convertView.findViewById(R.id.ll_line2).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.ll_line2).setVisibility(View.VISIBLE);
            }

            // Maps the status text to a button case: awaiting payment 1, awaiting shipment or
            // shipped 2, completed 3, invalid 4; any other text keeps 0.
            int x = 0;
            if ("待支付".equals(mOrder.getOrder_status())) {
                x = 1;
            } else if ("待发货".equals(mOrder.getOrder_status()) || "已发货".equals(mOrder.getOrder_status())) {
                x = 2;
            } else if ("已完成".equals(mOrder.getOrder_status())) {
                x = 3;
            } else if ("无效单".equals(mOrder.getOrder_status())) {
                x = 4;
            }

            // Final copy so the click listeners below can capture the case number.
            final int fianlType = x;

            if (!list.isEmpty() && mOrder != null) {

                if (mOrder.getProduct() != null) {


                    // Copies the order's remaining seconds onto its first product before that
                    // product array is handed to OrderProductAdpater.
                    if (!TextUtils.isEmpty(mOrder.getPay_end_second())) {
                        list.get(position).getProduct()[0].setPay_end_second(mOrder.getPay_end_second());
                    }
                    // A new product adapter is built on every bind; inside its callback position
                    // is the product index passed by ItemOnClick, which shadows the row position,
                    // so product taps send that index to the detail page.
                    final OrderProductAdpater adpater = new OrderProductAdpater(getContext(),
                            list.get(position).getProduct(), new OrderProductAdpater.ItemOnClick() {
                        @Override
                        public void onClick(int position) {
                            goDetail(position, mOrder.getOrder_sn(), mOrder.getOrder_status(), fianlType, mOrder.getTime());
                        }
                    }, true);
                    adpater.setUnpay("待支付".equals(mOrder.getOrder_status()));
                    // Copies the expanded flag from the adapter the recycled child list already
                    // holds, so the per-second rebinds do not collapse an expanded product list.
                    if(holder.childListView.getAdapter() != null && holder.childListView.getAdapter() instanceof OrderProductAdpater){
                        adpater.setExpand(((OrderProductAdpater)holder.childListView.getAdapter()).isExpand());
                    }
                    holder.childListView.setAdapter(adpater);
                }
                if (mOrder.getOrder_sn() != null) {
                    holder.numView.setText(mOrder.getOrder_sn());
                }

                if (mOrder.getTotal_price() != null) {
                    holder.totalView.setText("￥" + Util.formatPrice(mOrder.getTotal_price()));
                }

                if (mOrder.getOrder_status() != null) {
                    holder.payStatus.setText(mOrder.getOrder_status());
                }
            }



            // x stays 0 only for a status outside the known texts; then none of the inner checks
            // match, and the branch ends at the break after the completed-order test without
            // changing the button.
            switch (x) {
                case 0://无状态
                    if("无效单".equals(mOrder.getOrder_status())){
                        holder.buttonView.setVisibility(View.GONE);
                        break;
                    }
                    holder.buttonView.setVisibility(View.VISIBLE);
                    if ("待支付".equals(mOrder.getOrder_status())) {
                        holder.buttonView.setText("去支付");
                        holder.buttonView.setTextColor(getResources().getColor(R.color.white));
                        holder.buttonView.setBackgroundResource(R.drawable.shape_addcart_red);
                        holder.buttonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goDetail(position, mOrder.getOrder_sn(), mOrder.getOrder_status(), fianlType, mOrder.getTime());
                            }
                        });
                        break;
                    }
                    if (!"待发货".equals(mOrder.getOrder_status()) && !"已发货".equals(mOrder.getOrder_status())) {
                        if ("已完成".equals(mOrder.getOrder_status())) {
                            holder.buttonView.setVisibility(View.INVISIBLE);
                            holder.buttonView.setText("查看物流");
                            holder.buttonView.setBackgroundResource(R.drawable.shape_addcart_red);
                            holder.buttonView.setTextColor(getResources().getColor(R.color.white));
                            holder.buttonView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("order_sn", mOrder.getOrder_sn());
                                    intent.putExtra("date", mOrder.getTime());
                                    intent.putExtra("order", mOrder);
                                    intent.setClass(getActivity(), ExpressActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                        break;
                    }
                    holder.buttonView.setVisibility(View.INVISIBLE);
                    holder.buttonView.setText("查看物流");
                    holder.buttonView.setBackgroundResource(R.drawable.shape_addcart_red);
                    holder.buttonView.setTextColor(getResources().getColor(R.color.white));
                    holder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("order_sn", mOrder.getOrder_sn());
                            intent.putExtra("date", mOrder.getTime());
                            intent.setClass(getActivity(), ExpressActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                case 1://待支付
                    // Awaiting payment: the button opens the same detail page as a product tap,
                    // but with the order's row position and case 1.
                    holder.buttonView.setVisibility(View.VISIBLE);
                    holder.buttonView.setText("去支付");
                    holder.buttonView.setTextColor(getResources().getColor(R.color.white));
                    holder.buttonView.setBackgroundResource(R.drawable.shape_addcart_red);
                    holder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goDetail(position, mOrder.getOrder_sn(), mOrder.getOrder_status(), fianlType, mOrder.getTime());
                        }
                    });
                    break;
                case 2://待发货,已发货
                    // Awaiting shipment or shipped: the button opens ExpressActivity with the
                    // order number, time and the whole Order as extras; putExtra accepts the Order
                    // only because it is Serializable or Parcelable.
                    holder.buttonView.setVisibility(View.VISIBLE);
                    holder.buttonView.setText("查看物流");
                    holder.buttonView.setBackgroundResource(R.drawable.shape_addcart_red);
                    holder.buttonView.setTextColor(getResources().getColor(R.color.white));
                    holder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("order_sn", mOrder.getOrder_sn());
                            intent.putExtra("date", mOrder.getTime());
                            intent.putExtra("order", mOrder);
                            intent.setClass(getActivity(), ExpressActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                case 3://已完成
                    // Completed orders get the same logistics button as case 2.
                    holder.buttonView.setVisibility(View.VISIBLE);
                    holder.buttonView.setText("查看物流");
                    holder.buttonView.setBackgroundResource(R.drawable.shape_addcart_red);
                    holder.buttonView.setTextColor(getResources().getColor(R.color.white));
                    holder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("order_sn", mOrder.getOrder_sn());
                            intent.putExtra("date", mOrder.getTime());
                            intent.putExtra("order", mOrder);
                            intent.setClass(getActivity(), ExpressActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                case 4://无效单
                    // Invalid orders show no button, and GONE also frees the space it took.
                    holder.buttonView.setVisibility(View.GONE);
                    break;

            }
            return convertView;
        }

        //跳转h5 的order_detail 订单详情页面
        public void goDetail(int position, String sn, String status, int type, String date) {
            // Builds the detail page URI by appending sn, date, type, position and status as
            // given; e.g. type 1 and position 3 end the URI with
            // &type=1&position=3&status=...&order_list=1.
            StringBuffer uri = new StringBuffer("http://h5.shop.example/order_detail.html?sn="
                    + sn + "&date=" + date + "&type="
                    + type + "&position=" + position
                    + "&status=" + status);
            // order_list is 1 only for the awaiting-payment case and 0 for every other case.
            if (type == 1) {
                uri.append("&order_list=1");
            } else {
                uri.append("&order_list=0");
            }
            // Nav opens the URI from the hosting activity.
            Nav.from(getActivity()).toUri(uri.toString());
        }


        private class ViewHolder {
            private TextView numView, totalView, payStatus;
            private TextView buttonView;
            private ChildListView childListView;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so a destroyed tab stops receiving
        // ticks and delete events.
        EventBusManager.getEventBust().unregister(this);
    }

    @Override
    public void onResume() {
        Log.e("onresume", mType+"");
        // For each type the name picked here matches the one picked in onPause, so page start and
        // page end are reported under the same name.
        switch (mType) {
            case 0:
                page = "page_Invalid_order";
                break;
            case 1:
                page = "page_wait_pay_order";
                break;
            case 2:
                page = "page_wait_receipt_order";
                break;
            case 3:
                page = "page_finished_order";
                break;
        }


        MobclickAgent.onPageStart(page);//统计页面
        TCAgent.onPageStart(getActivity(), page);

        // Ticks keep arriving while paused because unregistering happens only in onDestroy, so
        // this redraw shows the current countdowns on return.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Replaces the contents in place, keeping the list object the adapter holds; null empties the
     * tab, and the empty view appears only once isLoading has been cleared, so before any getData
     * an empty tab still shows the list.
     */
    public void setList(List<Order> list) {
        mList.clear();
        if(list!=null){
            mList.addAll(list);
        }
        adapter.notifyDataSetChanged();
        reFreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (mType) {
            case 0:
                page = "page_Invalid_order";
                break;
            case 1:
                page = "page_wait_pay_order";
                break;
            case 2:
                page = "page_wait_receipt_order";
                break;
            case 3:
                page = "page_finished_order";
                break;
        }
        // Ends the page started in onResume under the same name.
        MobclickAgent.onPageEnd(page);//统计页面
        TCAgent.onPageEnd(getActivity(), page);
    }
}
