/*
 * Fetches the discover list from the shop API once the host activity is created and shows it in a
 * ListView. Each successful response replaces the adapter. Nothing is requested without a
 * connection, and a failed request or a non-success reply leaves the list as it was. Page start
 * and end are reported to analytics in onResume and onPause.
 */
package com.quabelor.vecn.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.DiscoverAdapter;
import com.quabelor.vecn.model.DiscoverItem;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment {

    public static String TAG = DiscoverFragment.class.getName();
    private View view;
    private ListView listView;
    private List<DiscoverItem> discoverData;
    private ArrayAdapter<DiscoverItem> adapter;

    public DiscoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, so listView has to be looked up again afterwards,
        // which onActivityCreated does.
        view = inflater.inflate(R.layout.fragment_discover, null);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because setupView uses listView when the response arrives.
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.list);
    }

    public void initData() {
        if (ConnectionUtil.haveConnection(getActivity())) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            // The signature covers ver, app and timestamp, the parameters added before it.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
            HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?c=find", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                    setupView(stringResponseInfo);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    e.printStackTrace();
                }

                @Override
                public boolean onBeforeSuccess() {
                    return true;
                }
            });
        }
    }

    private void setupView(ResponseInfo<String> stringResponseInfo) {
        try {
            JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
            Log.e("VECN", "Discover data: " + stringResponseInfo.result);
            // "00000" is the success code; other codes and parse errors are dropped without
            // touching the list.
            if (jsonObject.getString("code").equals("00000")) {
                List<DiscoverItem> list;
                jsonObject = jsonObject.getJSONObject("data");
                list = DiscoverItem.parseList(jsonObject.getString("list"), new TypeToken<List<DiscoverItem>>() {
                });
                // Each success builds a new adapter over the fresh list instead of updating the
                // old one.
                this.discoverData = list;
                adapter = new DiscoverAdapter(getActivity(), discoverData);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), "page_discovery");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), "page_discovery");
    }

}
