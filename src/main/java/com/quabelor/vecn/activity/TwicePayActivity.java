/*
 * Lets the user choose a new payment method for an unpaid order and then starts that payment. The
 * order number comes from the launching intent. When the intent has none, it comes from the shared
 * BaseApplication.order_id, and a value from the intent is written back there. Radio selections
 * set payType, and tapping continue calls rePay, which asks OrderService.twicePayOrder for payment
 * data. Web pay then opens PayBrowserActivity, WeChat hands off to PayAppService, and the Alipay
 * app path builds a signed order string, pays on a worker thread and returns the result through
 * mHandler as a toast.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.Aliapp;
import com.quabelor.vecn.service.OrderService;
import com.quabelor.vecn.service.PayAppService;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 二次支付（未付款重新选择支付方式）
 */
public class TwicePayActivity extends BaseActivity {

    private RadioGroup payGroup;
    private TextView payView;

    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private String order_sn;
    /**
     * Payment code sent to the server. It starts at 23, which matches the WeChat radio, so rePay
     * still has a valid code if the group never changes. The listener sets 24 for the Alipay app
     * radio, 20 for alipay_radio and 21 for cod_radio.
     */
    private int payType = 23;
    private String order_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twice_pay);
        if (getIntent() != null) {
            order_sn = getIntent().getStringExtra("order_sn");
            // A non-null extra replaces the shared order id, so a later launch without the extra
            // reuses it. Otherwise the shared value is taken, which may itself be null.
            if (order_sn != null) {
                BaseApplication.order_id = order_sn;
            } else {
                order_sn = BaseApplication.order_id;
            }
            Log.e("twice_order_sn", order_sn == null ? "null" : order_sn);
        }
        initView();
        initListener();
    }

    private void initView() {
        payGroup = (RadioGroup) findViewById(R.id.pay_group);
        payView = (TextView) findViewById(R.id.continue_pay);
    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
        payView.setOnClickListener(this);
        // The listener only records the chosen code; nothing is sent until continue is tapped.
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.wxpay_radio:
                        Log.e("选了这个", "23");
                        payType = 23;
                        break;

                    case R.id.alipay_app_radio:
                        Log.e("选了这个", "24");
                        payType = 24;
                        break;

                    case R.id.alipay_radio:
                        Log.e("选了这个", "20");
                        payType = 20;
                        break;

                    case R.id.cod_radio:
                        Log.e("选了这个", "21");
                        payType = 21;
                        break;
                }
            }
        });
    }

    /**
     * Each branch that calls the server shows loading in beforeModify and hides it first in
     * afterModify. Code 21, or any other unlisted code, falls to default, which only hides the
     * loading that onClick showed, so no payment request is made.
     */
    private void rePay() {
        switch (payType) {
            case 20:
                OrderService.twicePayOrder(context, order_sn, String.valueOf(payType), new OrderService.OrderListener() {
                    @Override
                    public void beforeModify() {
                        showHoldLoading();
                    }

                    @Override
                    public void afterModify(Object t, String msg) {
                        Log.e("20", String.valueOf(t));
                        hideHoldLoading();
                        // With a null reply the user stays on this screen. Otherwise html_url
                        // opens in PayBrowserActivity with isTwice set, and this activity finishes
                        // so back does not return to the method picker.
                        if (t != null) {
                            JSONObject obj = (JSONObject) t;
                            String html_url = obj.optString("html_url");
                            Intent intent = new Intent(context, PayBrowserActivity.class);
                            intent.putExtra("order_sn", order_sn);
                            intent.putExtra("html_url", html_url);
                            intent.putExtra("isTwice", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                });

                break;
            case 23:
                OrderService.twicePayOrder(context, order_sn, String.valueOf(payType), new OrderService.OrderListener() {
                    @Override
                    public void beforeModify() {
                        showHoldLoading();
                    }

                    @Override
                    public void afterModify(Object t, String msg) {
                        hideHoldLoading();
                        if (t != null) {
                            // Only the reply's wxpay object is handed on, together with order_sn
                            // and a false flag. This activity stays open while WeChat handles the
                            // payment.
                            JSONObject obj = (JSONObject) t;
                            JSONObject json = obj.optJSONObject("wxpay");
                            // Copies this activity's order_date into the shared application field
                            // before the WeChat hand-off.
                            BaseApplication.order_date = order_date;
                            PayAppService.payByWetchat(TwicePayActivity.this, json, order_sn, false);
                        }
                    }
                });
                break;
            case 24:
                OrderService.twicePayOrder(context, order_sn, String.valueOf(payType), new OrderService.OrderListener() {
                    @Override
                    public void beforeModify() {
                        showHoldLoading();
                    }

                    @Override
                    public void afterModify(Object t, String msg) {
                        hideHoldLoading();
                        try {
                            // A null reply makes this cast-and-call throw a NullPointerException.
                            // The catch below turns that, or any parse failure, into the
                            // remote-call-failed toast.
                            Aliapp info = Aliapp.parseModel(((JSONObject) t).optString("Aliapp"), Aliapp.class);
                            Log.e("ExternalPartner", info.toJsonString());
                            String orderInfo = getNewOrderInfo(info);
                            String sign = info.getSign();
                            String signType = info.getSign_type();
                            // The signature fields are appended after the ordered fields and
                            // quoted the same way. The string then ends, for example, with
                            // &seller_id="S"&sign="X"&sign_type="T".
                            orderInfo += "&sign=" + "\"" + sign + "\"" + "&sign_type=" + "\"" + signType + "\"";
                            Log.e("Aliapp", "info = " + orderInfo);
                            // A final copy is needed because orderInfo is reassigned above, so the
                            // anonymous Runnable cannot capture it directly.
                            final String tempStr = orderInfo;
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    AliPay alipay = new AliPay(TwicePayActivity.this, mHandler);
                                    //设置为沙箱模式
                                    alipay.setSandBox(true);

                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(tempStr);
                                    // pay returns the result string only when the payment flow
                                    // ends, which is why this runs on its own thread. The result
                                    // is posted to mHandler tagged RQF_PAY instead of shown here,
                                    // since a toast must be made on the main thread.
                                    Log.e("alipay", "result = " + result);
                                    Message msg = new Message();
                                    msg.what = RQF_PAY;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 在子线程中调用支付
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(context, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            default:
                hideHoldLoading();
                break;
        }
    }

    /**
     * 拼接支付宝订单参数
     */
    private String getNewOrderInfo(Aliapp aliapp) {
        // Builds key="value" pairs joined by & in a fixed order. For example, partner P and trade
        // number N start the string as partner="P"&out_trade_no="N". Only notify_url is
        // URL-encoded, and a null getter shows up as the text null inside its quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=");
        sb.append("\"" + aliapp.getPartner() + "\"");
        sb.append("&out_trade_no=");
        sb.append("\"" + aliapp.getOut_trade_no() + "\"");
        sb.append("&subject=");
        sb.append("\"" + aliapp.getSubject() + "\"");
        sb.append("&body=");
        sb.append("\"" + aliapp.getBody() + "\"");
        sb.append("&total_fee=");
        sb.append("\"" + aliapp.getTotal_fee() + "\"");
        sb.append("&notify_url=");
        sb.append("\"" + URLEncoder.encode(aliapp.getNotify_url()) + "\"");
        sb.append("&service=" + "\"" + aliapp.getService() + "\"");
        sb.append("&_input_charset=" + "\"" + aliapp.get_input_charset() + "\"");
        sb.append("&payment_type=" + "\"" + aliapp.getPayment_type() + "\"");
        sb.append("&seller_id=");
        sb.append("\"" + aliapp.getSeller_id() + "\"");

        return new String(sb);
    }

    /**
     * 提示支付结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This no-argument Handler is created with the activity on the main thread, so
            // messages are handled there. The message text is wrapped in Result before the switch,
            // and both RQF_PAY and RQF_LOGIN toast the parsed result text.
            com.quabelor.vecn.utils.alipay.Result result = new com.quabelor.vecn.utils.alipay.Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY:
                case RQF_LOGIN: {
                    Toast.makeText(TwicePayActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.continue_pay:
                // Loading is shown before rePay so it covers the whole attempt. rePay's default
                // branch hides it again when no server call is made.
                showHoldLoading();
                rePay();
                break;
        }
    }
}
