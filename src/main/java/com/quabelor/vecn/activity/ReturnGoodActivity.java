/*
 * Lets the user ask to return the goods of an order that arrives as the "order" extra. It lists
 * the order's products, takes a reason from a text field, and on submit sends a signed GET
 * request. When the response reports success, an OrderReturnEvent is posted on the event bus and
 * the activity finishes; in either case the response's "desc" text is shown in a dialog. A second
 * button opens the phone dialer.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.http.HttpManger;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.OrderProductAdpater;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.event.OrderReturnEvent;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodActivity extends BaseFragmentActivity{
    private Button btnSubmit;
    private Button btnConnect;
    private Order order;
    private ChildListView listView;
    private OrderProductAdpater adpater;
    private EditText reasonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_good);

        // The order extra is required, because initView reads its products straight away.
        if(getIntent() != null) {
            order = (Order) getIntent().getSerializableExtra("order");
        }

        initView();
    }

    private void initView() {
        reasonView = (EditText) findViewById(R.id.reason);
        listView = (ChildListView) findViewById(R.id.list);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        adpater = new OrderProductAdpater(context, order.getProduct(), true);
        adpater.setIsHideLine(true);
        listView.setAdapter(adpater);

        btnSubmit.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
    }

    private void returnGood(String Return_desc) {

        showLoading(false);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("order_sn", order.getOrder_sn());
        params.addQueryStringParameter("return_desc", Return_desc);

        // Without a logged-in user no request is sent.
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            // The signature is computed over every parameter added so far, so it must be added
            // last, and any new parameter must be added above this line.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=Returngoods&a=index", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // Only this code counts as success; any other code leaves the activity
                        // open, though its description is still shown below.
                        if (object.optString("code").equals("00000")) {
                            // Other screens learn of the accepted return through this event before
                            // the activity closes.
                            EventBusManager.getEventBust().post(new OrderReturnEvent(true));
                            finish();
                        }
                        // The dialog is shown whatever the code was and carries the server's
                        // message.
                        Dialog mDialog = new Dialog(context, R.style.dialog_loaing);
                        initSucessDialog(mDialog, object.optString("desc"));
                        mDialog.show();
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
                    // Tells the HTTP helper whether the activity can still take the response; this
                    // is false once the activity is finishing.
                    return !isFinishing();
                }
            }, true);
        }
    }

    /**
     * Fills the success layout with the message; the dialog closes on back, on a tap outside it,
     * or on its button.
     */
    private void initSucessDialog(final Dialog dialog, String content) {
        View viewToLoad = LayoutInflater.from(context).inflate(R.layout.dialog_sucess, null);
        TextView lable1=(TextView)viewToLoad.findViewById(R.id.pay_type_label);
        lable1.setText(content);

        dialog.setContentView(viewToLoad);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView button_one = (TextView) viewToLoad.findViewById(R.id.method_one);
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The reason is sent as typed; an empty field is not rejected here.
                returnGood(reasonView.getText().toString());
                break;

            case R.id.btn_connect:
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,	Uri.parse("tel:400-000-0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
