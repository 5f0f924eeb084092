/*
 * Builds the checkout confirmation screen. It reads price and shipping figures from the launching
 * Intent, fetches the user's addresses over HTTP, and then fills a ListView: the header shows the
 * delivery address and the footer holds the invoice, coupon, payment and price views. Coupon and
 * payment-type choices arrive through event-bus callbacks, and address or ID-number edits return
 * through onActivityResult; each of these updates shared fields such as defaultAddress,
 * currentCoupon, couponPrice and payType. Submitting checks the address and invoice fields, sends
 * the order through OrderService, and then opens PayStatusActivity with extras chosen from the
 * response's pay_id. The cart product lists held in BaseApplication fill the list and are cleared
 * once an order is placed.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.http.HttpManger;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.CartOrderAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.event.PayTypeEvent;
import com.quabelor.vecn.event.UseCouponEvent;
import com.quabelor.vecn.fragment.PayTypeFragment;
import com.quabelor.vecn.model.Address;
import com.quabelor.vecn.model.Aliapp;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Coupon;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.model.WeixinPay;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.OrderService;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.Util;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and radio-group listener, so onClick and onCheckedChanged each
 * dispatch on the view id of every widget registered in initListener.
 */
public class CartOrderActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ListView listView;
    private List<CartProduct> cartProducts = new ArrayList<>();
    private List<Address> addresses = new ArrayList<>();
    private View header;
    private View footer;
    private RelativeLayout addressLayout;
    private CartOrderAdapter newAdapter;
    private Address defaultAddress;
    private LinearLayout addrLayout;

    private ImageView billArrow;
    private LinearLayout billLayout;
    private RadioGroup billTypeGroup;
    private RadioGroup billContentGroup;
    private EditText billTitleView;
    private RadioButton billContent1;
    private RadioButton billContent2;
    private RadioButton billContent3;
    private RelativeLayout billView;

    /**
     * Index of the chosen address, returned by the address manager and sent back to it on the next
     * manageAddress call; starts at 0.
     */
    private int addressPosition;

    private TextView priceView;
    private TextView priceDetailsView;
    private TextView contactView;
    private TextView addressView;
    private TextView areaView;
    private TextView expressTypeView;
    private ImageView expressTypeArrow;
    private LinearLayout expressTypeLayout;
    private RadioGroup expressTypeGroup;
    private TextView idCardView;

    private TextView payDefaultView;
    private TextView payOtherView;
    private TextView nullAddressView;

    private Dialog dialog;

    /**
     * Set in onCheckedChanged: -1 when the no-invoice button is checked, 0 for the person button
     * and 1 for the company button. The starting value -1 keeps billLayout hidden and sends
     * is_invoices as 0.
     */
    private int billType = -1;
    /**
     * Invoice content choice, 1 to 3 from the content radio group, sent as invoices_class;
     * clearing the group leaves the last value in place.
     */
    private int billClass = 1;

    private Coupon currentCoupon;
    private TextView couponNameView;

    private TextView couponTypeView;
    private TextView discountTextView;
    private TextView shipTextView;

    private Order order;
    /**
     * -1 means no coupon is selected; the value is passed to UseCouponActivity and reset by
     * cancelCoupon.
     */
    private int couponPosition = -1;

    private PayTypeFragment payTypeFragment;

    /**
     * Starts at 20 and is overwritten in initView according to which payment apps are installed,
     * by the pay_other button, and by PayTypeEvent.
     */
    private int payType = 20;
    /**
     * The three prices come from Intent extras in onCreate and stay fixed; only couponPrice
     * changes afterwards.
     */
    private double basicPrice;
    private double discountPrice;
    private double shipPrice;

    private double sum;

    private double couponPrice;

    /**
     * True selects the normal product and goods lists in BaseApplication, false the sea lists;
     * false also shows the ID-number line, requires an ID number when no invoice is chosen, and
     * sends "2" instead of "1" as the order kind.
     */
    private boolean type;

    private String free_ship;
    private String free_ship_price;
    private String free_ship_info;
    private boolean is_shopping_cart = false;
    /**
     * Set only when PayTypeFragment is shown, so that the next PayTypeEvent submits the order
     * instead of finishing the activity.
     */
    private boolean isToPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_order);

        MobclickAgent.onEvent(this, "page_settleaccounts");
        TalkingDataAppCpa.onCustEvent6();

        // Registration lets both onEventMainThread handlers receive events; the isRegistered check
        // avoids registering the same instance twice.
        if(!EventBusManager.getEventBust().isRegistered(this)) {
            EventBusManager.getEventBust().register(this);
        }
        is_shopping_cart = getIntent().getBooleanExtra("is_shopping_cart", false);
        // A missing or empty sum becomes "0" so parseDouble receives a number; a non-numeric value
        // would still make parseDouble throw NumberFormatException.
        String temp = getIntent().getStringExtra("sum") == null ? "0" : getIntent().getStringExtra("sum");
        if (null == temp || temp.equals("")) temp = "0";
        basicPrice = Double.parseDouble(temp);
        // 设置满减       折扣
        temp = getIntent().getStringExtra("sum_discount");
        if (null == temp || temp.equals("")) temp = "0";

        discountPrice = Double.parseDouble(temp);
        free_ship = getIntent().getStringExtra("free_ship");
        free_ship_price = getIntent().getStringExtra("free_ship_price");
        // Shipping is charged only when free_ship is exactly "0", and then free_ship_price is
        // parsed. For example, free_ship "0" with free_ship_price "10" gives 10.0, while any other
        // free_ship value, or none, gives 0.
        shipPrice = (null != free_ship && free_ship.equals("0")) ? Double.parseDouble(free_ship_price) : 0;
        // Defaults to true, the normal-cart path, when the caller sets no type extra.
        type = getIntent().getBooleanExtra("type", true);
        free_ship_info = getIntent().getStringExtra("free_ship_info");
        // initView must run before initListener because the listeners attach to the views it looks
        // up; getAddressData then loads the addresses and, once the response is parsed, fills the
        // product list.
        initView();
        initListener();
        getAddressData();

    }

    /**
     * coupon 页面选择  优惠券
     * 回调
     */
    public void onEventMainThread(UseCouponEvent event) {
        // Keeps the selected index so UseCouponActivity can reopen with it; a null coupon in the
        // event has the same effect as cancelCoupon.
        couponPosition = event.currentPosition;
        currentCoupon = event.currentCoupon;
        if (null != currentCoupon) {
            findViewById(R.id.use_coupon).setVisibility(View.GONE);

            // The coupon value string is used both in the label and as the deducted amount; for
            // example "20" shows as 20元优惠券 and subtracts 20.0 in updatePriceView.
            couponNameView.setText(currentCoupon.getValue() + "元优惠券");
            couponPrice = Double.parseDouble(currentCoupon.getValue());
        } else {
            couponNameView.setText("");
            couponPrice = 0;
            findViewById(R.id.use_coupon).setVisibility(View.VISIBLE);
        }
        updatePriceView();
    }

    private void initView() {
        /** listview */
        listView = (ListView) findViewById(R.id.listView);
        // Inflated without a parent so they can be attached later by addHeaderView and
        // addFooterView; until then, their child views must be found through header and footer,
        // not through the activity.
        header = LayoutInflater.from(this).inflate(R.layout.header_activity_cart_order, null);
        footer = LayoutInflater.from(this).inflate(R.layout.footer_activity_cart_order, null);

        //地址布局
        addressLayout = (RelativeLayout) header.findViewById(R.id.address_layout);
        //地址为空
        nullAddressView = (TextView) header.findViewById(R.id.null_address);
        //发货类型显示
        expressTypeView = (TextView) header.findViewById(R.id.express_type);
        //发货类型箭头图标
        expressTypeArrow = (ImageView) header.findViewById(R.id.express_type_arrow);
        expressTypeGroup = (RadioGroup) header.findViewById(R.id.express_type_group);
        expressTypeLayout = (LinearLayout) header.findViewById(R.id.express_type_layout);
        //区域 地址 联系人
        areaView = (TextView) header.findViewById(R.id.default_cart_area);
        addressView = (TextView) header.findViewById(R.id.default_cart_address);
        contactView = (TextView) header.findViewById(R.id.default_cart_contact);
        idCardView = (TextView) header.findViewById(R.id.default_id_cart);

        //价格详情
        priceDetailsView = (TextView) footer.findViewById(R.id.price_details);
        //总价
        priceView = (TextView) footer.findViewById(R.id.price);

        // The adapter wraps the same cartProducts instance, so addAll followed by
        // notifyDataSetChanged in initCartProducts is enough to show the products.
        newAdapter = new CartOrderAdapter(context, cartProducts);
        //发票信息
        billTitleView = (EditText) footer.findViewById(R.id.bill_title);
        billView = (RelativeLayout) footer.findViewById(R.id.bill);
        billArrow = (ImageView) footer.findViewById(R.id.bill_arrow);
        billLayout = (LinearLayout) footer.findViewById(R.id.bill_layout);
        billContentGroup = (RadioGroup) footer.findViewById(R.id.bill_content_group);
        billContent1 = (RadioButton) footer.findViewById(R.id.bill_content_1);
        billContent2 = (RadioButton) footer.findViewById(R.id.bill_content_2);
        billContent3 = (RadioButton) footer.findViewById(R.id.bill_content_3);
        billTypeGroup = (RadioGroup) footer.findViewById(R.id.bill_type_group);
        // Starts with no content option checked and all three options unclickable, matching the
        // initial billType of -1.
        removeChecked(false);

        //支付方式
        payDefaultView = (TextView) footer.findViewById(R.id.pay_default);
        payOtherView = (TextView) footer.findViewById(R.id.pay_other);

        // Hidden by default and made visible only when one of the two payment-app packages is
        // installed.
        payOtherView.setVisibility(View.GONE);

        payDefaultView.setBackgroundResource(R.drawable.btn_pay_alipay);
        // The default pay button takes the first match: the first package gives payType 24,
        // otherwise the second package gives 23, otherwise web payment with 20.
        if (AndroidUtil.checkApkExist(this, "com.eg.android.AlipayGphone")) {
            // 设置 支付类型为 支付宝客户端支付
            payDefaultView.setText("支付宝客户端支付");
            payType = 24;
            payOtherView.setVisibility(View.VISIBLE);
        } else if (AndroidUtil.checkApkExist(this, "com.tencent.mm")) {
            payDefaultView.setText("微信支付");
            payDefaultView.setBackgroundResource(R.drawable.btn_pay_mm);
            payType = 23;
            payOtherView.setVisibility(View.VISIBLE);
        } else {
            payDefaultView.setText("支付宝网页支付");
            payType = 20;
        }

        // The tag decides what a click on payOtherView does. Tag 0, set when both apps exist,
        // opens PayTypeFragment; tag 1 forces payType 20 and submits. When neither app exists, the
        // button stays hidden even though its tag is 1.
        if (AndroidUtil.checkApkExist(this, "com.eg.android.AlipayGphone") && AndroidUtil.checkApkExist(this, "com.tencent.mm")) {
            payOtherView.setTag(0);
            payOtherView.setText("其他支付方式");
            payOtherView.setOnClickListener(this);
        } else {
            payOtherView.setText("支付宝网页支付");
            payOtherView.setTag(1);
            payOtherView.setOnClickListener(this);
        }

        couponTypeView = (TextView) footer.findViewById(R.id.label_coupon_type);
        /** 优惠券名称 */
        couponNameView = (TextView) footer.findViewById(R.id.label_coupon_name);
        // 对优惠券进行判断
        if (null == currentCoupon) {
            // 没有优惠券显示使用优惠券 选择项目
            footer.findViewById(R.id.use_coupon).setVisibility(View.VISIBLE);
        }


        if (billType == 0 && null != defaultAddress && null != defaultAddress.getName())
            billTitleView.setText(defaultAddress.getName());


        // Keeps the invoice detail area hidden while no invoice type is chosen.
        billLayout.setVisibility(-1 == billType ? View.GONE : View.VISIBLE);

        discountTextView = (TextView) footer.findViewById(R.id.discount_text_count);
        shipTextView = (TextView) footer.findViewById(R.id.ship_text_count);

    }


    /**
     * 初始化监听器 全部set
     */
    private void initListener() {
        // set on click listener
        billView.setOnClickListener(this);
        nullAddressView.setOnClickListener(this);
        expressTypeView.setOnClickListener(this);
        footer.findViewById(R.id.btn_cancle).setOnClickListener(this);
        footer.findViewById(R.id.use_coupon_content).setOnClickListener(this);
        payDefaultView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        // set check listener
        billContentGroup.setOnCheckedChangeListener(this);
        expressTypeGroup.setOnCheckedChangeListener(this);
        billTypeGroup.setOnCheckedChangeListener(this);
    }


    /**
     * 先 add  header  footer 再 setAdapter
     */
    private void initCartProducts() {
        // On Android releases before API 19, adding a header or footer after setAdapter throws
        // IllegalStateException.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        listView.setAdapter(newAdapter);
        // Products are copied only when both BaseApplication lists exist; otherwise the list stays
        // empty, and the price, discount and shipping views are not filled.
        if (BaseApplication.normal_products != null && BaseApplication.sea_products != null){
            if (type) {
                cartProducts.addAll(BaseApplication.normal_products);
            } else {
                cartProducts.addAll(BaseApplication.sea_products);
            }
            newAdapter.notifyDataSetChanged();
            updatePriceView();
            // A zero discount hides the discount row and its divider. Any other value is shown
            // with a ¥ prefix using plain double text, so 15.0 appears as ¥15.0 rather than
            // through Util.formatPrice.
            if (0 == discountPrice) {
                findViewById(R.id.discount_text_count_layout).setVisibility(View.GONE);
                findViewById(R.id.discount_text_count_layout_line).setVisibility(View.GONE);
            } else {
                discountTextView.setText("¥" + discountPrice);
            }

            shipTextView.setText(free_ship_info);
        }

    }


    /*发起下单*/
    private void addNewOrder() {
        TCAgent.onEvent(this, "button_activityPay");

        // Needs a non-null defaultAddress; submitOrder calls this only after the area, address and
        // contact text views are non-empty.
        String addr_id = defaultAddress.getId();
        // The chosen delivery-time text from the express view is sent as the order message.
        String mess = expressTypeView.getText().toString();
        // text =   1    是否需要  发票布尔值
        String is_invoices = String.valueOf(billType == -1 ? 0 : 1);
        String code = "";
        String coupon_id = "";
        if (null != currentCoupon) {
            code = currentCoupon.getCoupondetail_code();
            coupon_id = currentCoupon.getCoupon_id();
        }
        // 发票类型 -1 不需要 0 个人 1 公司
        String invoices_type = String.valueOf(billType);
        //发票内容
        String invoices_class = String.valueOf(billClass);
        //发票公司名称
        String invoices_cpy = billTitleView.getText().toString();

        String s = type ? "1" : "2";

        // This local final order hides the field of the same name; the callback below fills this
        // local instance.
        final Order order = new Order(addr_id, mess, is_invoices, payType, code, coupon_id, invoices_type, invoices_class, invoices_cpy, s);
        OrderService.payOrder(this, order, new OrderService.OrderListener() {

            @Override
            public void beforeModify() {
                showLoading(false);
            }

            @Override
            public void afterModify(Object object, String msg) {
                try {
                    // optString yields an empty order_sn when the key is missing, but getLong
                    // throws JSONException when create_time is missing; the catch below then hides
                    // the loading view and shows a toast.
                    order.setOrder_sn(((JSONObject) object).optString("order_sn"));
                    long time = ((JSONObject) object).getLong("create_time");
                    // create_time is in seconds and Date needs milliseconds, so 1500000000 becomes
                    // 1500000000000.
                    Date d = new Date(time * 1000);
                    // SimpleDateFormat formats in the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    order.setTime(sdf.format(d));
                    // Only the product and goods lists that match the checkout type are cleared,
                    // before the status screen opens.
                    if (type) {
                        //下完订单，要把购物车里的数据清理掉
                        BaseApplication.normal_products.clear();
                        //  清理 商品
                        BaseApplication.normal_goods.clear();
                    } else {
                        BaseApplication.sea_products.clear();
                        BaseApplication.sea_goods.clear();
                    }

                    String pay_id = ((JSONObject) object).optString("pay_id");
                    String html_url = ((JSONObject) object).optString("html_url");
                    order.setPay_id(pay_id);
                    // The order is stored in BaseApplication and also passed as an Intent extra.
                    BaseApplication.order = order;
                    Intent intent = new Intent(CartOrderActivity.this, PayStatusActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("status", false);
                    intent.putExtra("toPay", true);
                    // Branches are tested in order. A gift order or pay_id "21" opens the status
                    // screen with status true, isCashPay and toPay false. pay_id "20" with payType
                    // 20 passes html_url; pay_id "23" passes the parsed wxpay object; pay_id "20"
                    // with payType 24 passes the parsed Aliapp. Any other combination launches
                    // with only the defaults set above.
                    if (((JSONObject) object).optBoolean("is_gift", false) || pay_id.equals("21")) {
                        intent.putExtra("status", true);
                        intent.putExtra("isCashPay", true);
                        intent.putExtra("toPay", false);
                    } else if (pay_id.equals("20") && payType == 20) {
                        intent.putExtra("html_url", html_url);
                    } else if (pay_id.equals("23")) {
                        // When there is no wxpay object, an empty string is parsed instead.
                        WeixinPay weixinPay = WeixinPay.parseModel(((JSONObject) object).optJSONObject("wxpay") != null ? ((JSONObject) object).optJSONObject("wxpay").toString() : "", WeixinPay.class);
                        // The JSON key package is copied by hand into mPackage, since package
                        // cannot be a Java field name.
                        if (weixinPay != null) weixinPay.setmPackage(((JSONObject) object).optJSONObject("wxpay").optString("package"));
                        intent.putExtra("weixinPay", weixinPay);
                    } else if (pay_id.equals("20") && payType == 24) {
                        Aliapp aliapp = Aliapp.parseModel(((JSONObject) object).optString("Aliapp"), Aliapp.class);
                        intent.putExtra("aliapp", (Serializable) aliapp);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    UIUtil.toast(CartOrderActivity.this, "提交订单失败,请检查网络!");

                }
            }

        });

    }


    /**
     * 获取 收货地址   的信息
     * 并且判断是否为空
     */
    private void getAddressData() {
        // Runs only when there is a logged-in user; when getUser_2 returns null, no request is
        // sent, so initCartProducts never runs and the list has no header or footer.
        RequestParams params = new RequestParams();
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            // The signature covers the parameters added so far, so it must be added last; a
            // parameter added after it would not be covered by api_sign.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            showLoading(true);
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_USER_URL + "?a=getaddress&c=user", params, new RequestCallBack<String>() {

                @Override
                public boolean onBeforeSuccess() {
                    return true;
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // 成功
                    // 解析 result
                    try {
                        Log.e("result", responseInfo.result);
                        JSONObject object = new JSONObject(responseInfo.result);
                        // Any code other than "00000" shows the empty-address state, yet the cart
                        // is still filled below.
                        if (object.getString("code").equals("00000")) {
                            @SuppressWarnings("unchecked")
                            List<Address> list = Address.parseList(object.getString("addresses"), new TypeToken<List<Address>>() {
                            });
                            if (null != list && !list.isEmpty()) {
                                addresses.addAll(list);

                                // The first address in the response becomes the default address.
                                defaultAddress = addresses.get(0);
                                if (null != defaultAddress) {
                                    // The town is left out when its text is null or empty or when
                                    // town_id is "0". For example, a town_id of "0" gives
                                    // Province-City-Area with three parts.
                                    if (defaultAddress.getTown() == null || defaultAddress.getTown().equals("") || defaultAddress.getTown_id().equals("0")) {
                                        areaView.setText(defaultAddress.getProvince() + "-" + defaultAddress.getCity() + "-" + defaultAddress.getArea());
                                    } else {
                                        areaView.setText(defaultAddress.getProvince() + "-" + defaultAddress.getCity() + "-" + defaultAddress.getArea() + "-" + defaultAddress.getTown());
                                    }
                                    addressView.setText(defaultAddress.getAddress());
                                    // Name and phone are joined with a fixed run of spaces.
                                    contactView.setText(defaultAddress.getName() + "      " + defaultAddress.getPhone());
                                    if (billType == 0) {
                                        billTitleView.setText(defaultAddress.getName());
                                    }
                                    // 国外的单子  填写 身份证号
                                    if (!type) {
                                        // The ID number is shown in full here; the result-code-101
                                        // path in onActivityResult shows it masked.
                                        idCardView.setText("身份证号：" + defaultAddress.getCardid());
                                    }
                                    //显示 地址
                                    hasAddress();
                                }
                            } else {
                                nullAddress();
                            }

                        } else {
                            // 没有地址 列表
                            nullAddress();
                        }
                        // 初始化购物车页面
                        initCartProducts();

                        // 隐藏加载页面
                        hideLoading();
                    } catch (JSONException e) {
                        UIUtil.toast(CartOrderActivity.this, "地址数据解析失败");
                        // goBack leaves the screen only when is_shopping_cart is false.
                        goBack();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // 失败
                    UIUtil.toast(CartOrderActivity.this, "地址数据获取失败");
                    goBack();
                }
            }, true);
        }
    }

    // 没有地址的隐藏处理
    private void nullAddress() {
        // nullAddress and hasAddress each show exactly one of the two address views; submitOrder
        // checks the text views, not this visibility.
        nullAddressView.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
    }


    // 有地址的显示逻辑  两个地址控件  交替显示
    private void hasAddress() {
        nullAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 获取  收货地址显示信息
     *
     * @param data      其中包括  值 及其  所在位置
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Result code 101 carries a new ID number for the current
        // address; any other result with data is treated as an address choice.
        if (null != data) {
            if(resultCode == 101){
                defaultAddress.setCardid(data.getStringExtra("cardid"));
                Log.e("idcart", data.getStringExtra("cardid"));
                    if(!type) {
                        // Keeps the first four and last four characters around six asterisks; an
                        // 18-character ID appears as 4 + 6 + 4 = 14 characters.
                        String cardid = defaultAddress.getCardid().substring(0, 4) + "******" + defaultAddress.getCardid().substring(defaultAddress.getCardid().length() - 4, defaultAddress.getCardid().length());
                        idCardView.setText("身份证号：" + cardid);
                        idCardView.postInvalidate();
                    }
            }else {
                defaultAddress = (Address) data.getSerializableExtra("address");
                // Defaults to 0 and is sent back to ManageAddressActivity on the next
                // manageAddress call.
                addressPosition = data.getIntExtra("position", 0);
                if (null != defaultAddress) {
                    // Here the town appears whenever town_id is non-null and not "0", without the
                    // town-text check used in getAddressData.
                    if (defaultAddress.getTown_id() != null && !defaultAddress.getTown_id().equals("0")) {
                        areaView.setText(defaultAddress.getProvince() + "-" + defaultAddress.getCity() + "-" + defaultAddress.getArea() + "-" + defaultAddress.getTown());
                    } else {
                        areaView.setText(defaultAddress.getProvince() + "-" + defaultAddress.getCity() + "-" + defaultAddress.getArea());
                    }
                    addressView.setText(defaultAddress.getAddress());
                    contactView.setText(defaultAddress.getName() + "      " + defaultAddress.getPhone());
                    if(!type) {
                        idCardView.setText("身份证号：" + (defaultAddress.getCardid() == null ? "" : defaultAddress.getCardid()));
                        idCardView.postInvalidate();
                    }
                    hasAddress();
                } else {
                    nullAddress();
                }
            }
        }
    }


    // 不是从购物车进入时 返回底部导航页
    private void goBack() {
        // When entered from the shopping cart this does nothing; because onKeyDown still returns
        // true, the back key then leaves the screen open.
        if (is_shopping_cart == false) {
            Intent intent = new Intent(CartOrderActivity.this, BottomNavActivity.class);
            intent.putExtra("app_pay", false);
            intent.putExtra("tabIndex", 2);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first hides a visible PayTypeFragment and only otherwise calls goBack;
            // returning true consumes the key, so the default finish does not run.
            if (payTypeFragment != null && payTypeFragment.isVisible()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .hide(payTypeFragment)
                        .commitAllowingStateLoss();
            } else {
                goBack();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    //点击控件控制 各个 显示 以及隐藏
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bill:
                //    发票显示  隐藏
                toggleBill();
                break;
            case R.id.btn_cancle:
                // 取消优惠券
                cancelCoupon();
                break;
            case R.id.use_coupon_content:
                useCoupon();
                break;
            case R.id.pay_default:
                submitOrder();
                break;
            case R.id.pay_other:
                // Integer.valueOf(0).equals compares by value and is false for a null tag.
                if (Integer.valueOf(0).equals(v.getTag())){
                    showOtherPayType();
                } else {
                    // Overrides whatever initView chose, then submits using web payment.
                    payType = 20;
                    submitOrder();
                }
                break;
            case R.id.null_address:
                // 无地址 添加地址
                addAddress();
                break;
            case R.id.address_layout:
                manageAddress();
                break;
            case R.id.express_type:
                toggleExpreeType();
                break;

            default:
                break;
        }
    }

    private void showOtherPayType() {
        // Set before the fragment is shown so the PayTypeEvent it sends submits the order.
        isToPay = true;
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        // The fragment is created and added once, hidden in the same transaction, and then shown
        // with the open transition; later calls reuse it. commitAllowingStateLoss does not throw
        // when called after onSaveInstanceState.
        if (payTypeFragment == null) {
            payTypeFragment = new PayTypeFragment();
            beginTransaction
                    .add(R.id.pay_type_fragment_layout, payTypeFragment, "pay_type")
                    .hide(payTypeFragment);
        }

        beginTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(payTypeFragment)
                .commitAllowingStateLoss();
    }

    // 控制发票显示并且改变 此箭头的上下方向
    private void toggleBill() {
        billLayout.setVisibility(billLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        // Reads the visibility just set, so the arrow points down while the layout is open.
        billArrow.setImageResource(billLayout.getVisibility() == View.GONE ? R.drawable.mine_right : R.drawable.arrow_down);
    }

    // 控制箭头和隐藏
    private void toggleExpreeType() {
        expressTypeLayout.setVisibility(expressTypeLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        expressTypeArrow.setImageResource(expressTypeLayout.getVisibility() == View.GONE ? R.drawable.mine_right : R.drawable.arrow_down);
    }

    private void addAddress() {
        Intent intent = new Intent(this, ModifyAddressActivity.class);
        intent.putExtra("status", true);
        // Request code 100 ends up in the address-choice branch of onActivityResult unless the
        // result code is 101.
        startActivityForResult(intent, 100);
    }

    private void cancelCoupon() {
        currentCoupon = null;
        couponPrice = 0;
        couponPosition = -1;

        findViewById(R.id.use_coupon).setVisibility(View.VISIBLE);
        updatePriceView();
    }


    //使用优惠
    private void useCoupon() {

        Intent intent = new Intent(this, UseCouponActivity.class);
        // count_price is the total before any coupon, for example 200 - 20 + 10 = 190.
        intent.putExtra("count_price", Util.formatPrice(basicPrice - discountPrice + shipPrice));
        intent.putExtra("position", couponPosition);
        intent.putExtra("pid", cartProductParceToPid(cartProducts));
        // Started without requesting a result; the chosen coupon returns through UseCouponEvent.
        startActivity(intent);
    }


    private void manageAddress() {
        Intent intent = new Intent(this, ManageAddressActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("position", addressPosition);
        startActivityForResult(intent, 0);
    }


    // 提交  订单  先判断 地址身份证之类是否完善
    private void submitOrder() {

        // The three text views gain text only after an address is loaded or chosen, so empty text
        // means no usable address.
        if (!areaView.getText().equals("") && !addressView.getText().equals("") && !contactView.getText().equals("")) {
            // Company invoices need a title; person invoices submit directly. With no invoice, a
            // non-normal cart whose address has no ID number first opens the address editor.
            if (-1 != billType) {
                if (1 == billType) {
                    if (!TextUtils.isEmpty(billTitleView.getText())) {
                        addNewOrder();
                    } else {
                        UIUtil.toast(context, "请填写公司名称");
                    }
                } else {
                    addNewOrder();
                }

            } else {
                if (!type && (null == defaultAddress.getCardid() || defaultAddress.getCardid().equals(""))) {

                    //   需要  身份证号
                    Intent intent = new Intent(this, ModifyAddressActivity.class);
                    intent.putExtra("IsModify", true);
                    intent.putExtra("cartId", true);
                    intent.putExtra("address", defaultAddress);
                    intent.putExtra("position", -2);
                    // onActivityResult reads cardid when this editor returns result code 101.
                    startActivityForResult(intent, 101);

                } else {

                    addNewOrder();
                }
            }
        } else {
            UIUtil.toast(context, "请先选择地址");

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Joins the product id of every CartGood across all products with commas, omitting the comma
     * after the last good of the last product; goods [a,b] and [c] give "a,b,c". getOrders must
     * not return null, because Arrays.asList needs an array.
     */
    private String cartProductParceToPid(List<CartProduct> objects) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < objects.size(); ++i) {

            List<CartGood> g_list = Arrays.asList(objects.get(i).getOrders());

            for (int n = 0; n < g_list.size(); ++n) {
                if (i == objects.size() - 1 && n == g_list.size() - 1) {
                    sb.append(g_list.get(n).getProductid());
                } else {
                    sb.append(g_list.get(n).getProductid() + ",");
                }
            }
        }
        return sb.toString();
    }



    // 页面销毁
    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering coupon and pay-type events to the destroyed
        // activity.
        EventBusManager.unRegister(this);
        super.onDestroy();
    }

    // 页面暂停
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(context, "page_settleaccounts");
    }

    // 页面启动
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(context, "page_settleaccounts");
        // onActivityResult runs before onResume, so a newly chosen address name refills the person
        // invoice title here.
        if (billType == 0 && null != defaultAddress && null != defaultAddress.getName())
            billTitleView.setText(defaultAddress.getName());
    }

    //  重要设置  点击
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.bill_type_group:
                // 每次点击 发票复选框  禁用 抬头
                billTitleView.setEnabled(false);
                switch (checkedId) {
                    case R.id.bill_type_no:
                        // 不需要
                        // 发票类型
                        billType = -1;
                        // 控制样式
                        removeChecked(false);
                        // 清空公司抬头
                        billTitleView.setText("");
                        break;
                    case R.id.bill_type_person:
                        billType = 0;

                        if (null != defaultAddress && null != defaultAddress.getName())
                            billTitleView.setText(defaultAddress.getName());
                        billTitleView.setEnabled(true);

                        removeChecked(true);
                        //  默认勾选第一个
                        billContentGroup.check(R.id.bill_content_1);
                        break;
                    case R.id.bill_type_company:
                        // 每次选择公司 都要清空
                        billTitleView.setText("");
                        billType = 1;
                        billTitleView.setEnabled(true);
                        removeChecked(true);
                        //  默认勾选第一个
                        billContentGroup.check(R.id.bill_content_1);
                        break;

                    default:
                        break;
                }
                // Moves focus to the content group, away from the title EditText.
                billContentGroup.setFocusable(true);
                billContentGroup.requestFocus();
                break;
            case R.id.bill_content_group:
                switch (checkedId) {
                    case R.id.bill_content_1:
                        billClass = 1;
                        break;
                    case R.id.bill_content_2:
                        billClass = 2;
                        break;
                    case R.id.bill_content_3:
                        billClass = 3;
                        break;
                }
                break;
            case R.id.express_type_group:
                switch (checkedId) {
                    case R.id.express_type_all:
                        expressTypeView.setText("工作日、双休日均可送货");
                        break;
                    case R.id.express_type_work:
                        expressTypeView.setText("工作日送货");
                        break;
                    case R.id.express_type_weekend:
                        expressTypeView.setText("双休日送货");
                        break;
                    default:
                        break;
                }
                //发货类型
                toggleExpreeType();
                break;
            default:
                break;

        }
    }

    private void removeChecked(boolean clickable) {
        // 这句至关重要
        billContentGroup.clearCheck();
        billContent1.setClickable(clickable);
        billContent2.setClickable(clickable);
        billContent3.setClickable(clickable);
    }

    /**
     * For example, basic 200, discount 20, shipping 10 and coupon 15 list all four parts and show
     * a payable amount of 200 - 20 + 10 - 15 = 175.
     */
    private void updatePriceView() {
        StringBuilder sb = new StringBuilder();
        sb.append("￥").append(Util.formatPrice(basicPrice)).append("总价");
        if (0 != discountPrice) {
            sb.append(" - ￥")
              .append(Util.formatPrice(discountPrice))
              .append("满减");
        }
        // Shipping is always listed, even when it is 0.
        sb.append(" + ￥")
          .append(Util.formatPrice(shipPrice))
          .append("运费");
        if (0 != couponPrice) {
            sb.append(" - ￥")
              .append(Util.formatPrice(couponPrice))
              .append("优惠");
        }
        priceDetailsView.setText(sb.toString());
        // 需付 = 总价 - 满减 + 运费 - 优惠
        priceView.setText("需付: ￥" + Util.formatPrice(basicPrice - discountPrice + shipPrice - couponPrice)) ;
    }

    public void onEventMainThread(PayTypeEvent event) {
        // The flag is reset first so that only one event submits per opening of the fragment; an
        // event with the flag off finishes the activity.
        if(isToPay){
            isToPay = false;
            payType = event.payType;
            submitOrder();
        } else {
            finish();
        }

    }
}
