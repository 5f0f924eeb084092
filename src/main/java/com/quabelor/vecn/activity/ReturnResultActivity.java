/*
 * Shows the state of a return request for an order. It takes the order number and the order itself
 * from the intent, fetches the return record with a signed GET request, and fills the reason and
 * status labels from the first product record in the reply. The product list is drawn from the
 * order passed in, not from the reply. A button opens the phone dialer.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.OrderProductAdpater;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnResultActivity extends BaseFragmentActivity {
    private String order_sn;
    private ChildListView listView;
    private OrderProductAdpater adpater;
    private TextView reasonView;
    private TextView resultView;
    private List<Product> list;
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_result);

        if (getIntent() != null) {
            order_sn = getIntent().getStringExtra("order_sn");
            // Both extras are needed: order_sn goes into the request, and order supplies the
            // product list once the reply arrives.
            order = (Order) getIntent().getSerializableExtra("order");
        }
        initView();
        initData();
    }

    private void initView() {
        reasonView = (TextView) findViewById(R.id.return_reason);
        resultView = (TextView) findViewById(R.id.status);
        listView = (ChildListView) findViewById(R.id.list);
        // adpater is still null at this point; the list gets its real adapter in the success
        // callback.
        listView.setAdapter(adpater);
        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,	Uri.parse("tel:400-000-0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        showLoading(true);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("order_sn", order_sn);
        // Without a logged-in user no request is sent.
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver","1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp",String.valueOf(ApiEncryptService.lastTimeStamp()));
            // As with the return request, the signature is computed last, over every other
            // parameter.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=Returngoods&a=trackreturn", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        if(object.optString("code").equals("00000")) {
                            // Parses the reply's "product" array; the reason and status below come
                            // from its first element, so the reply must hold at least one.
                            list = Product.parseList(object.optString("product"), new TypeToken<List<Product>>() {
                            });
                            // The list shows the products of the order from the intent; the parsed
                            // records are used only for the two labels.
                            adpater = new OrderProductAdpater(context, order.getProduct(), false);
                            adpater.setIsHideLine(true);
                            listView.setAdapter(adpater);
                            // A missing or empty reason is shown as the placeholder text "无".
                            if (list.get(0).getReturn_desc() != null && !TextUtils.isEmpty(list.get(0).getReturn_desc())) {
                                reasonView.setText(list.get(0).getReturn_desc());
                            } else {
                                reasonView.setText("无");
                            }
                            resultView.setText(list.get(0).getState_desc());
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
                    return ReturnResultActivity.this != null;
                }
            }, true);
        }

    }

    /**
     * Copies the list into an array of the same length, keeping the order of the elements.
     */
    private Product[] changeList(List<Product> list) {
        Product[] products = new Product[list.size()];
        for (int i = 0; i < products.length; i++) {
            products[i] = list.get(i);
        }
        return products;
    }

    @Override
    public void onClick(View v) {

    }
}
