/*
 * Shows delivery tracking for one order. The order number and date come from the launching intent
 * under order_sn and date and are shown in the header. The number is then sent to
 * OrderService.getListExpress. The returned Express records are appended to the list behind the
 * inner adapter, which draws one row per shipment with its tracking steps in a nested list. A null
 * result swaps the content area for an empty-state view.
 */
package com.quabelor.vecn.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.quabelor.vecn.adapter.ExpressAdapter;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.model.Express;
import com.quabelor.vecn.service.OrderService;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递详情
 */
public class ExpressActivity extends BaseActivity {

    private mAdapter adapter;
    private ListView listView;
    private TextView numView;
    private TextView dateView;

    /**
     * The adapter holds this same reference, so the list must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Express> list = new ArrayList<Express>(); // 快递单表

    private String order_sn; // 订单号
    private String create_time; // 日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_detail);

        order_sn = getIntent().getStringExtra("order_sn");
        create_time = getIntent().getStringExtra("date");

        // initView must run first, because the callback started by initData uses the adapter that
        // initView creates.
        initView();
        initData();
    }

    private void initView() {
        adapter = new mAdapter(context, list);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);

        numView = (TextView) findViewById(R.id.num);
        dateView = (TextView) findViewById(R.id.date);
        // Either extra may be absent; the header text from the layout is then left unchanged.
        if (order_sn != null) {
            numView.setText(order_sn);
        }
        if (create_time != null) {
            dateView.setText(create_time);
        }

        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * 获取快递轨迹等信息
     */
    private void initData() {
        OrderService.getListExpress(context, order_sn, new OrderService.OrderListener() {
            @Override
            public void beforeModify() {
                showHoldLoading();
            }

            @Override
            public void afterModify(Object data, String responseString) {
                // The listener hands over an untyped result, which is cast to a list of Express.
                // Null means no tracking data. An empty but non-null list still takes the
                // haveExpress path and simply shows no rows.
                List<Express> getList = (List<Express>) data;
                if (getList != null) {
                    list.addAll(getList);
                    adapter.notifyDataSetChanged();
                    haveExpress();
                } else {
                    nullExpress();
                }
                // The loader is hidden whether or not data arrived.
                hideHoldLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回
                finish();
                break;
        }
    }

    private void nullExpress() {
        findViewById(R.id.content_layout).setVisibility(View.GONE);
        findViewById(R.id.null_express).setVisibility(View.VISIBLE);
    }

    private void haveExpress() {
        findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.null_express).setVisibility(View.GONE);
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates item_list_express itself
     * and never uses the default row view.
     */
    private class mAdapter extends ArrayAdapter<Express> {
        public mAdapter(Context context, List<Express> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Express express = getItem(position);

            View view = convertView;
            // Rows are recycled, so each branch below sets the title and the nested list
            // visibility explicitly to clear what the previous shipment left in the reused view.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_list_express, null);
            }
            TextView titleView = (TextView) view.findViewById(R.id.express_num);
            ChildListView listView = (ChildListView) view.findViewById(R.id.list);

            // Status "200" marks a record with tracking data: the title shows its number and the
            // nested ChildListView gets an ExpressAdapter over its steps. Any other status shows
            // the record's message instead and hides the nested list. getStatus must not return
            // null here, or equals throws.
            if (express.getStatus().equals("200")) {
                if (express.getNu() != null) {
                    titleView.setText(express.getNu());
                } else {
                    titleView.setText("");
                }
                if (express.getData() != null) {
                    listView.setAdapter(new ExpressAdapter(context, getItem(position).getData()));
                } else {
                    listView.setAdapter(null);
                }
                ((TextView) view.findViewById(R.id.content)).setText("");
                listView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("");
                if (express.getMessage() != null) {
                    TextView tv = (TextView) view.findViewById(R.id.content);
                    tv.setText(express.getMessage());
                }
                listView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
