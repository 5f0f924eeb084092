/*
 * Loads rebate products for an optional category and shows them in a grid under a title. Fragment
 * arguments give the category id and the title. initView binds the adapter to the shared list, and
 * iniData then sends a GET request and appends the products it returns. The adapter reads this
 * fragment's list instance directly, so adding to it and calling notifyDataSetChanged is all a
 * refresh needs. initView has to run before iniData, because iniData writes to titleView and the
 * adapter.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.RebateProductAdapter;
import com.quabelor.vecn.model.RebateProduct;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利商品 Fragment
 */
public class RebateProductFragment extends BaseFragment {
    public static String TAG = RebateProductFragment.class.getName();

    private GridView gridView;
    private Activity context;
    private String id;
    private String title;
    private RebateProductAdapter adapter;
    /**
     * The adapter is built over this exact instance, so change it in place; assigning a new list
     * would leave the grid showing the old one.
     */
    private List<RebateProduct> list = new ArrayList<>();
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rebate_product, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, id and title stay null, and the request is then sent without a cateid
        // filter.
        if (bundle != null) {
            id = bundle.getString("id");
            title = bundle.getString("title");
        }
        context = getActivity();
        initView();
        iniData();
    }

    private void initView() {
        gridView = (GridView) getView().findViewById(R.id.gridview);
        adapter = new RebateProductAdapter(context, list);
        gridView.setAdapter(adapter);
        titleView = (TextView) getView().findViewById(R.id.title);
    }

    private void iniData() {
        titleView.setText(title);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("a", "fllist");
        if (id != null) {
            params.addQueryStringParameter("cateid", id);
        }
        HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("onFailure", msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // Only the code "00000" counts as success; any other code shows the server's
                    // desc as a toast. A missing key throws JSONException, which is caught below.
                    if (object.getString("code").equals("00000")) {
                        List<RebateProduct> products = gson.fromJson(object.getString("products"), new TypeToken<List<RebateProduct>>() {
                        }.getType());
                        if (products != null) {
                            // Each successful response is appended to whatever the list already
                            // holds.
                            list.addAll(products);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        UIUtil.toast(context, object.getString("desc"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, after a non-success code and after a JSON error alike.
                hideLoading();
            }

            @Override
            public boolean onBeforeSuccess() {
                // Returns true only while the fragment still has its view, which is what the grid
                // and title written in onSuccess belong to.
                return getView() != null;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
