/*
 * Shows the detail screen for one order and the actions allowed on it. initData reads the order
 * number, status, date, action type and list position from a VIEW intent's URI; initView styles
 * the main button by that type; getOrderDetail fetches the order from the bill server and fills
 * the views, including the gray button whose label is chosen from the server status. Clicks on the
 * main button act on the type, and clicks on the gray button act on its current label, leading to
 * payment, delete, cancel, logistics or return screens. The activity is registered on the event
 * bus between onCreate and onDestroy, where it receives return, payment-type and countdown-tick
 * events. After a successful cancel or delete it posts OrderDeleteEvent with the list position.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.http.HttpManger;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.OrderProductAdpater;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.event.OrderDeleteEvent;
import com.quabelor.vecn.event.OrderReturnEvent;
import com.quabelor.vecn.event.PayTypeEvent;
import com.quabelor.vecn.event.UnpayTimerTickEvent;
import com.quabelor.vecn.fragment.PayTypeFragment;
import com.quabelor.vecn.model.Aliapp;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.model.WeixinPay;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.DbService;
import com.quabelor.vecn.service.OrderService;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseFragmentActivity {
    /**
     * Products of the loaded order; the adapter's row-click handler indexes into this same array
     * to build the product link.
     */
    private Product[] list;
    /**
     * Null until the detail request succeeds; the countdown handler, rePay and the return buttons
     * all check it before use.
     */
    private Order order;
    private OrderProductAdpater adpater;
    private String order_sn;
    private String order_status;
    private String date;
    /**
     * Set only from the URI. 0 hides both buttons and the divider in initView, and in onClick
     * every value other than 1, 4 and 5 makes the main button open ExpressActivity.
     */
    private int type = 0;//1、5 立即支付 4 删除订单 6 查看物流
    /**
     * Row index in the order list. It is sent back in OrderDeleteEvent and passed to
     * PayStatusActivity; it stays -1 when there is no VIEW URI and becomes 0 when the URI has no
     * position.
     */
    private int position = -1;
    /**
     * True only when the URI's order_list parameter is exactly "1".
     */
    private boolean isOrderList = false;
    /**
     * Becomes true after a successful cancel request or when the countdown reaches zero. It stops
     * the countdown and makes the back key go to the order list.
     */
    private boolean isCancelOrder = false;//单据是否已取消

    private TextView statusView;
    private TextView numView;
    private TextView daTextView;
    private TextView totalView;
    private ScrollView scrollView;
    private TextView addressDetailView;
    private TextView buttonView;
    private TextView grayBtnView;
    private ChildListView mListView;
    private TextView expressView;
    private TextView billView;
    private TextView countTime;
    private TextView receiveView;
    private TextView userView;
    private TextView adressView;
    private TextView phoneView;
    private TextView discountView;

    private Dialog deleteOrderDialog;
    private Dialog cancleOrderDialog;

    /**
     * Self-reference that the anonymous callbacks use as click listener, DbService context and Nav
     * source.
     */
    private OrderDetailActivity acitivity = this;
    /**
     * Created by the first goPay call and reused afterwards; the back key hides it while it is
     * visible.
     */
    private PayTypeFragment payTypeFragment;

    /**
     * Main-thread handler, used to run the scroll adjustment after the detail views are filled.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView and getOrderDetail, because those read type,
        // order_status and order_sn. The dialogs are built last, since only later clicks show
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        MobclickAgent.onEvent(this, "page_order_detail");
        // Guarded so that a second register call for the same subscriber is avoided.
        if (!EventBusManager.getEventBust().isRegistered(this))
            EventBusManager.getEventBust().register(this);

        initData();
        initView();
        getOrderDetail();
        initDialogListen();
    }

    private void initData() {
        // Without a VIEW intent every field keeps its default: order_sn is null, type is 0 and
        // position is -1.
        if (getIntent() == null || !Intent.ACTION_VIEW.equals(getIntent().getAction())) return;
        Uri uri = getIntent().getData();
        Log.e("VECN", "my_order uri: " + uri);
        if (uri != null) {
            order_sn = uri.getQueryParameter("sn");
            order_status = uri.getQueryParameter("status");
            date = uri.getQueryParameter("date");
            // A missing or empty type keeps 0. A non-numeric value makes parseInt throw.
            String typeStr = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(typeStr)) type = Integer.parseInt(typeStr);
            String indexStr = uri.getQueryParameter("position");
            // An empty or missing position becomes 0; for example position=3 gives 3. A
            // non-numeric value makes parseInt throw.
            position = Integer.parseInt(TextUtils.isEmpty(indexStr) ? "0" : uri.getQueryParameter("position"));
            isOrderList = "1".equals(uri.getQueryParameter("order_list"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the finished activity stops receiving events.
        EventBusManager.getEventBust().unregister(this);
    }

    /**
     * 售后申请成功
     *
     * @param event
     */
    public void onEventMainThread(OrderReturnEvent event) {
        // Only a successful return request relabels the gray button as "追踪退货", and onClick then
        // routes it to ReturnResultActivity.
        if (event.isSucess) {
            grayBtnView.setVisibility(View.VISIBLE);
            grayBtnView.setText("追踪退货");
        }
    }

    /**
     * 待支付订单倒计时，超时后订单变为无效单
     *
     * @param event
     */
    public void onEventMainThread(UnpayTimerTickEvent event) {
        // pay_end_second holds the remaining seconds as a string. Each tick takes one second off
        // and stores the value back on the order. For example "125" becomes 124, and
        // getDistanceTime(124000, 0) shows "02分04秒".
        if (null == order || TextUtils.isEmpty(order.getPay_end_second())) return;
        Long second = Long.parseLong(order.getPay_end_second());
        // Once the value is 0 or the order is cancelled, the else branch marks the order as
        // cancelled, so each later tick repeats the hiding and never counts again. An order
        // arriving with "0" turns into 无效单 on the first tick.
        if (!isCancelOrder && second > 0) {
            second--;
            order.setPay_end_second(second.toString());
            String str = getDistanceTime(second * 1000, 0);
            countTime.setText("请在" + str + "内付款，超时订单将取消！");
            countTime.setVisibility(View.VISIBLE);
        } else {//刷新页面订单就变成无效单了
            countTime.setVisibility(View.GONE);
            isCancelOrder = true;
            statusView.setText("无效单");
            grayBtnView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the views and shows the URI status until the server status replaces it. It then styles
     * the main button according to type.
     */
    private void initView() {
        statusView = (TextView) findViewById(R.id.status);
        numView = (TextView) findViewById(R.id.num);
        daTextView = (TextView) findViewById(R.id.date);
        grayBtnView = (TextView) findViewById(R.id.gray_button);
        expressView = (TextView) findViewById(R.id.express);
        totalView = (TextView) findViewById(R.id.total);

        adressView = (TextView) findViewById(R.id.address);
        addressDetailView = (TextView) findViewById(R.id.address_detail);
        receiveView = (TextView) findViewById(R.id.receive_date);
        userView = (TextView) findViewById(R.id.user);
        billView = (TextView) findViewById(R.id.bill);
        phoneView = (TextView) findViewById(R.id.phone);
        buttonView = (TextView) findViewById(R.id.btn);
        mListView = (ChildListView) findViewById(R.id.list);

        discountView = (TextView) findViewById(R.id.discount);
        countTime = (TextView) findViewById(R.id.tv_count_time);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        findViewById(R.id.btn).setOnClickListener(this);
        statusView.setText(order_status);
        // Types 1 and 5 share the red pay style. Types other than 0, 1, 4, 5 and 6 keep the
        // layout's label and style for the main button.
        if (type == 1 || type == 5) {
            buttonView.setText("立即支付");
            buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .shape_addcart_red));
            buttonView.setTextColor(getResources().getColor(R.color.white));

        } else if (type == 6) {//查看物流
            buttonView.setText("查看物流");
            buttonView.setTextColor(getResources().getColor(R.color.white));
            buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .shape_addcart_red));
        } else if (type == 4) {
            grayBtnView.setVisibility(View.GONE);
            buttonView.setText("删除订单");
        } else if (type == 0) {
            grayBtnView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            findViewById(R.id.ll_line2).setVisibility(View.GONE);
        }
        buttonView.setOnClickListener(this);
    }

    /**
     * Both dialogs map their first button to 0, which only dismisses, and their second button to
     * 1, which dismisses and then sends the request.
     */
    private void initDialogListen() {
        initCancleOrderDialog(new BuyButtonClick() {
            @Override
            public void onClick(int clickNum) {
                switch (clickNum) {
                    case 0: {
                        cancleOrderDialog.dismiss();
                        break;
                    }
                    case 1: {
                        cancleOrderDialog.dismiss();
                        cancelOrder();
                        break;
                    }
                }
            }
        });
        initDeleteOrderDialog(new BuyButtonClick() {
            @Override
            public void onClick(int clickNum) {
                switch (clickNum) {
                    case 0: {
                        deleteOrderDialog.dismiss();
                        break;
                    }
                    case 1: {
                        deleteOrderDialog.dismiss();
                        deleteOrder();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Does nothing at all when no user is logged in: no request is sent and no loading indicator
     * is shown. Without a network connection it only shows a toast.
     */
    private void getOrderDetail() {
        if (!ConnectionUtil.haveConnection(this)) {
            UIUtil.toast(this, "无网络状态，请检查网络");
            return;
        }
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("order_sn", order_sn);
        if (null != BaseApplication.getUser_2()) {
            param.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            param.addQueryStringParameter("ver", "1.0");
            param.addQueryStringParameter("app", "android");
            param.addQueryStringParameter("timestamp", ApiEncryptService.lastTimeStamp() + "");
            // The signature is computed over the parameters already added, so order_sn,
            // accessToken, ver, app and timestamp must all be added before this line.
            param.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(param.getQueryStringParams()));
            showLoading(true);
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=order&a=odetails", param, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {

                    try {
                        JSONObject json = new JSONObject(response.result);
                        Log.e("VECN", "OrderDetail--result: " + json);
                        // Any code other than "00000" is ignored without a message. The desc toast
                        // below is shown only when the code succeeds but the order cannot be
                        // parsed.
                        if (json.getString("code").equals("00000")) {
                            order = Order.parseModel(json.optString("order"), Order.class);
                            if (order != null) {
                                //设置产品列表
                                list = order.getProduct();
                                if (list != null) {
                                    adpater = new OrderProductAdpater(context, list, new OrderProductAdpater.ItemOnClick() {
                                        @Override
                                        public void onClick(int position) {
                                            // Opens the product page for the tapped row, using
                                            // that product's id.
                                            Nav.from(OrderDetailActivity.this).toUri("http://h5.store.example/detail.html?productId=" + list[position].getProductid());
                                        }
                                    }, false);
                                    mListView.setAdapter(adpater);
                                }
                                //设置订单号
                                numView.setText(order_sn);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // create_time is in seconds and Date needs milliseconds; for
                                // example 1500 becomes 1,500,000 ms. The text is formatted in the
                                // device's default time zone.
                                daTextView.setText(sdf.format(new Date(Long.parseLong(order.getCreate_time()) * 1000)));
                                //设置订单状态
                                if (order.getOrder_status() != null) {
                                    statusView.setText(order.getOrder_status());
                                    // The server status decides the gray button. For 已发货,
                                    // retake_status "0" offers 申请退货 and any other value offers
                                    // 追踪退货. 待发货 and 已完成 hide the button. The cancelable branch
                                    // sets no text, so onClick opens the cancel dialog only if the
                                    // view's existing label is 取消订单.
                                    if (statusView.getText().equals("已发货")) {//是否显示退货按钮
                                        grayBtnView.setVisibility(View.VISIBLE);
                                        grayBtnView.setOnClickListener(acitivity);
                                        if (order.getRetake_status().equals("0")) {//是否显示申请退货
                                            grayBtnView.setText("申请退货");
                                        } else {
                                            grayBtnView.setText("追踪退货");
                                        }
                                    } else if (statusView.getText().equals("待发货")) {//待发货
                                        grayBtnView.setVisibility(View.GONE);
                                    } else if (statusView.getText().equals("已完成")) {//已完成
                                        grayBtnView.setVisibility(View.GONE);
                                    } else if (order.isIs_cancel_order()) {//可取消时显示取消按钮
                                        grayBtnView.setVisibility(View.VISIBLE);
                                        grayBtnView.setOnClickListener(acitivity);
                                    }
                                }
                                // A missing fee counts as 0. Values under 0.001 show 免运费, so
                                // "0.00" is shown as free and "8" is shown as ￥ plus the formatted
                                // price.
                                float deliveryFee = Float.parseFloat(order.getDelivery_fee() == null ? "0"
                                        : order.getDelivery_fee());
                                if (deliveryFee < 0.001) {
                                    expressView.setText("免运费");
                                } else {
                                    expressView.setText("￥" + Util.formatPrice(order.getDelivery_fee()));
                                }
                                //节省
                                if (order.getSum_discount() != null) {
                                    discountView.setText("￥-" + Util.formatPrice(order.getSum_discount()));
                                } else {
                                    discountView.setText("￥-0.00");
                                }
                                if (order.getTotal_price() != null) {
                                    totalView.setText("￥" + Util.formatPrice(order.getNew_total_price()));
                                }
                                if (order.getMobile() != null) {
                                    phoneView.setText(order.getMobile());
                                }

                                //收货地址
                                if (order.getAddress() != null) {
                                    adressView.setText(parseAdress(order.getProvince_id(), order.getCity_id(), order.getQu_id()));
                                    addressDetailView.setText(parseAdressDetail(order.getTown_id(), order.getAddress()));
                                }
                                if (order.getName() != null) {
                                    userView.setText(order.getName());
                                }
                                if (!TextUtils.isEmpty(order.getMess())) {
                                    receiveView.setText(order.getMess());
                                }

                                //发票信息
                                if (order.getIs_invoices() != null && order.getIs_invoices().equals("1")) {
                                    String billType = null;
                                    if (order.getInvoice_type() != null) {
                                        if (order.getInvoice_type().equals("0")) {
                                            billType = "个人";
                                        } else {
                                            billType = "公司";
                                        }
                                    }
                                    String billClass = null;
                                    if (order.getInvoices_class() != null) {
                                        // A non-numeric class throws NumberFormatException, which
                                        // the JSONException catch below does not handle.
                                        switch (Integer.valueOf(order.getInvoices_class())) {
                                            case 1: {
                                                billClass = "日用品";
                                                break;
                                            }
                                            case 2: {
                                                billClass = "用品";
                                                break;
                                            }
                                            case 3: {
                                                billClass = "化妆品";
                                                break;
                                            }
                                            default:
                                                billClass = "";
                                        }
                                    }
                                    String billCpy = null;
                                    if (order.getInvoice_cpy() != null) {
                                        billCpy = order.getInvoice_cpy();
                                    }
                                    // The whole invoice row is hidden only when all three fields
                                    // are absent. The code assumes the row's parent is a
                                    // RelativeLayout.
                                    if (billType == null && billClass == null && billCpy == null) {
                                        RelativeLayout layout = (RelativeLayout) billView.getParent();
                                        (layout).setVisibility(View.GONE);
                                    } else{
                                        billView.setText((billType == null ? "" : billType) + "   " + (billClass == null ? "" : billClass) + "   " + (billCpy == null ? "" : billCpy));
                                    }
                                } else {
                                    billView.setText("不需要");
                                }

                                // Posted rather than run inline, so the height is read on a later
                                // main-thread pass, after the text and adapter changes above have
                                // been laid out.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        //列表外层容器的高度
                                        View view = (View) mListView.getParent().getParent();
                                        int measureHeight = view.getMeasuredHeight();

                                        // Scrolls by the scroll view's height minus the list
                                        // container's height; for example 1800 minus 600 scrolls
                                        // to y = 1200.
                                        scrollView.scrollTo(0, scrollView.getHeight() - measureHeight);// 改变scrollView滚动条的位置
                                    }
                                });
                            } else {
                                UIUtil.toast(context, json.getString("desc"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after both a normal parse and a JSONException, because the catch
                    // does not return.
                    hideLoading();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                }

                @Override
                public boolean onBeforeSuccess() {
                    return acitivity != null;
                }
            });
        }


    }

    //取消订单
    private void cancelOrder() {
        // The loading indicator is shown before the user check. When no user is logged in, the
        // signed request is skipped entirely.
        showLoading(false);
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("order_sn", order_sn);
        if (null != BaseApplication.getUser_2()) {
            param.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            param.addQueryStringParameter("ver", "1.0");
            param.addQueryStringParameter("app", "android");
            param.addQueryStringParameter("timestamp", ApiEncryptService.lastTimeStamp() + "");
            param.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(param.getQueryStringParams()));
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=order&a=cancelOrder", param, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {

                    try {
                        Log.e("result", response.result);
                        // Only a success code counts as cancelled for the back key and the
                        // countdown, and only then is the list told to drop this position.
                        JSONObject json = new JSONObject(response.result);
                        if (json.optString("code").equals("00000")) {
                            isCancelOrder = true;

                            statusView.setText("无效单");
                            grayBtnView.setVisibility(View.GONE);
                            buttonView.setVisibility(View.GONE);
                            countTime.setVisibility(View.GONE);

                            // Posted on success, so the order list can update the row at this
                            // position.
                            EventBusManager.getEventBust().post(new OrderDeleteEvent(position));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideLoading();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                }

                @Override
                public boolean onBeforeSuccess() {
                    return acitivity != null;
                }
            }, true);
        }

    }

    /**
     * Builds the dialog only once, so a later call with a different callback is ignored.
     * method_one reports 0 and method_two reports 1.
     */
    public void initCancleOrderDialog(final BuyButtonClick buyButtonClick) {
        if (cancleOrderDialog == null) {
            cancleOrderDialog = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(R.layout
                    .dialog_buy_choose, null);
            TextView passText = (TextView) viewToLoad.findViewById(R.id.pay_type_label);
            passText.setText("订单取消后不能恢复，\n您确定要取消此订单？");
            cancleOrderDialog.setContentView(viewToLoad);
            cancleOrderDialog.setCancelable(true);
            cancleOrderDialog.setCanceledOnTouchOutside(true);
            Button methodOne = (Button) cancleOrderDialog.findViewById(R.id.method_one);
            Button methodTwo = (Button) cancleOrderDialog.findViewById(R.id.method_two);
            methodOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyButtonClick.onClick(0);
                }
            });
            methodTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyButtonClick.onClick(1);
                }
            });
        }
    }

    //删除订单
    private void deleteOrder() {
        // On success it tells the list to drop this position, navigates to the order list page and
        // finishes. On an error code it shows the server's desc.
        showLoading(false);
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("order_sn", order_sn);
        if (null != BaseApplication.getUser_2()) {
            param.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            param.addQueryStringParameter("ver", "1.0");
            param.addQueryStringParameter("app", "android");
            param.addQueryStringParameter("timestamp", ApiEncryptService.lastTimeStamp() + "");
            param.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(param.getQueryStringParams()));
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=order&a=delorder", param, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {

                    try {
                        Log.e("result", response.result);
                        JSONObject json = new JSONObject(response.result);
                        if (json.optString("code").equals("00000")) {
                            UIUtil.toast(context, "删除成功");
                            EventBusManager.getEventBust().post(new OrderDeleteEvent(position));
                            Nav.from(OrderDetailActivity.this).toUri("http://h5.store.example/my_order.html");
                            finish();
                        } else {
                            UIUtil.toast(context, json.getString("desc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideLoading();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                }

                @Override
                public boolean onBeforeSuccess() {
                    return acitivity != null;
                }
            }, true);
        }

    }

    /**
     * Uses the same layout and button mapping as the cancel dialog, with a different prompt; it is
     * likewise built only once.
     */
    public void initDeleteOrderDialog(final BuyButtonClick buyButtonClick) {
        if (deleteOrderDialog == null) {
            deleteOrderDialog = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(R.layout
                    .dialog_buy_choose, null);
            TextView passText = (TextView) viewToLoad.findViewById(R.id.pay_type_label);
            passText.setText("订单删除后不能恢复，\n您确定要删除此订单？");
            deleteOrderDialog.setContentView(viewToLoad);
            deleteOrderDialog.setCancelable(true);
            deleteOrderDialog.setCanceledOnTouchOutside(true);
            Button methodOne = (Button) deleteOrderDialog.findViewById(R.id.method_one);
            Button methodTwo = (Button) deleteOrderDialog.findViewById(R.id.method_two);
            methodOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyButtonClick.onClick(0);
                }
            });
            methodTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyButtonClick.onClick(1);
                }
            });
        }
    }

    /**
     * Looks up the province at level 2, the city at level 3 and the district at level 4. The
     * province is prefixed only when the city name does not already contain it; for example, 广东
     * and 广州 become 广东广州 followed by the district.
     */
    private String parseAdress(String province_id, String city_id, String qu_id) {
        DbService dbService = new DbService(acitivity);
        String province = dbService.getName(Integer.valueOf(province_id), 2);
        String city = dbService.getName(Integer.valueOf(city_id), 3);

        //过滤重复地址  如重庆重庆
        if (!city.contains(province)) {
            city = province + city;
        }

        final String area = dbService.getName(Integer.valueOf(qu_id), 4);
        return city + area;
    }

    /**
     * A street id of "0" adds nothing. Any other id is looked up at level 5 and joined to the
     * address with "-". A null id returns the address unchanged.
     */
    private String parseAdressDetail(String street_id, String address) {
        DbService dbService = new DbService(acitivity);
        String street = "";
        if (street_id != null) {
            if (street_id.equals("0")) {
                street = "";
            } else {
                street = dbService.getName(Integer.valueOf(street_id), 5) + "-";
            }
            return street + address;
        } else {
            return address;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn: {
                // Types 1 and 5 open the payment chooser and type 4 asks to confirm deletion. Any
                // other type opens ExpressActivity with the order, which is still null if the
                // details have not loaded yet.
                if (type == 1 || type == 5) {
                    goPay();
                } else if (type == 4) {
                    deleteOrderDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", order_sn);
                    intent.putExtra("date", date);
                    intent.putExtra("order", order);
                    intent.setClass(this, ExpressActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.gray_button: {
                if (grayBtnView.getText().equals("取消订单")) {
                    cancleOrderDialog.show();
                } else if (grayBtnView.getText().equals("申请退货")) {
                    if (order != null) {
                        Intent intent = new Intent(this, ReturnGoodActivity.class);
                        intent.putExtra("order", order);
                        startActivity(intent);
                    }
                } else if (grayBtnView.getText().equals("追踪退货")) {
                    if (order != null) {
                        Intent intent = new Intent(this, ReturnResultActivity.class);
                        intent.putExtra("order", order);
                        intent.putExtra("order_sn", order_sn);
                        startActivity(intent);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 将两个毫秒时间之差格式化为“mm分ss秒”
     */
    public String getDistanceTime(long now, long past) {
        long diff = 0;
        if (past < now) {
            diff = now - past;
        }
        long min = diff / (60 * 1000);
        long second = (diff / 1000 - 60 * min);
        return (String.valueOf(min).length() == 1 ? ("0" + min) : min) + "分" + (String.valueOf(second).length() == 1 ? ("0" + second) : second) + "秒";
    }

    /**
     * The first call adds the fragment hidden and shows it in the same transaction; later calls
     * only show it. commitAllowingStateLoss avoids an exception when the state has already been
     * saved.
     */
    private void goPay() {
        TCAgent.onEvent(this, "button_activityPay");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (null == payTypeFragment) {
            payTypeFragment = new PayTypeFragment();
            fragmentTransaction.add(R.id.pay_type_fragment_layout, payTypeFragment, "pay_type").hide(payTypeFragment);
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.show(payTypeFragment).commitAllowingStateLoss();
    }

    /**
     * 监听PayTypeFragment传递的支付类型
     *
     * @param payTypeEvent
     */
    public void onEventMainThread(PayTypeEvent payTypeEvent) {
        rePay(payTypeEvent.payType);
    }

    //再次支付
    private void rePay(final int payType) {
        // Nothing happens until getOrderDetail has produced an order.
        if (order == null) return;
        // beforeModify shows loading. A non-null result builds the PayStatusActivity intent with
        // common extras and also stores the order in BaseApplication. Codes 23, 24 and 20 add
        // wxpay, Aliapp or html_url data; other codes send only the common extras. A null result
        // hides loading and shows a toast.
        OrderService.twicePayOrder(context, order.getOrder_sn(), String.valueOf(payType), new OrderService.OrderListener() {
            @Override
            public void beforeModify() {
                showLoading(false);
            }

            @Override
            public void afterModify(Object resultJson, String object) {
                if (resultJson != null) {
                    order.setPayType(payType);
                    BaseApplication.order = order;
                    Intent intent = new Intent(context, PayStatusActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("toPay", true);
                    intent.putExtra("isTwice", true);
                    intent.putExtra("position", position);
                    switch (payType) {
                        case 23: {//微信支付
                            JSONObject json = ((JSONObject) resultJson).optJSONObject("wxpay");
                            // When wxpay is missing, an empty string is parsed, and the extra may
                            // then be null.
                            WeixinPay weixinPay = WeixinPay.parseModel((json != null ? json.toString() : ""), WeixinPay.class);
                            // The package value is read directly from the JSON and set through
                            // setmPackage, because package is a Java keyword and cannot be a field
                            // name.
                            String reservedValue = json != null ? json.optString("package") : "";
                            if (weixinPay != null) weixinPay.setmPackage(reservedValue);
                            intent.putExtra("weixinPay", weixinPay);
                            break;
                        }
                        case 24: {//支付宝支付
                            JSONObject json = (JSONObject) resultJson;
                            Aliapp aliapp = Aliapp.parseModel(json.optString("Aliapp"), Aliapp.class);
                            intent.putExtra("aliapp", aliapp);
                            break;
                        }
                        case 20: {//网页支付
                            JSONObject json = ((JSONObject) resultJson);
                            String html_url = json.optString("html_url");
                            intent.putExtra("html_url", html_url);
                            break;
                        }
                        default:
                    }
                    startActivity(intent);
                } else {
                    hideLoading();
                    UIUtil.toast(acitivity, "支付失败,请检查网络!");
                }
            }

        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes a visible payment chooser. Next, if the URI status (not the
        // server status) is 已付款, it opens the order list with from_repay=2. A cancelled order
        // opens the plain order list. Otherwise the default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (null != payTypeFragment && payTypeFragment.isVisible()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(
                                FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .hide(payTypeFragment).commitAllowingStateLoss();
                return true;
            }
            if ("已付款".equals(order_status)) {//已付款时返回订单列表
                Nav.from(acitivity).toUri("http://h5.store.example/my_order.html?" +
                        "from_repay" + "=2");
                return true;
            }
            if (isCancelOrder) {//已取消时返回订单列表
                Nav.from(acitivity).toUri("http://h5.store.example/my_order.html");
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing, which pairs with the onPageEnd call in onPause.
        TCAgent.onPageStart(context, "page_order_detail");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(context, "page_order_detail");
    }
}
