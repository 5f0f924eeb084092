/*
 * Shows rebate orders as a list of cards, one row per Repay, using a ViewHolder adapter over the
 * item_repay layout. onActivityCreated builds the list from six Repay objects made by the
 * no-argument constructor and sets the adapter; onResume asks the adapter to redraw. Each page of
 * RepayFragment gets its own instance through newInstance.
 */
package com.quabelor.vecn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Repay;

import java.util.ArrayList;
import java.util.List;

public class RepayListFragment extends ListFragment {

    private List<Repay> list;

    private RepayAdapter adapter;

    public static RepayListFragment newInstance(int position) {
        return new RepayListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list holds six Repay objects built with the no-argument constructor, so each row
        // shows whatever those objects return by default.
        list = new ArrayList<Repay>();
        list.add(new Repay());
        list.add(new Repay());
        list.add(new Repay());
        list.add(new Repay());
        list.add(new Repay());
        list.add(new Repay());

        adapter = new RepayAdapter(getActivity(),list);
        // The gap between rows is set in pixels, 24 here.
        getListView().setDividerHeight(24);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        // notifyDataSetChanged redraws rows from the current list before the superclass resume
        // runs.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void setEmptyText(CharSequence text) {
        super.setEmptyText(text);
    }

    class RepayAdapter extends ArrayAdapter<Repay> {

        public RepayAdapter(Context context, List<Repay> list) {
            // The resource id 0 is never inflated by the base class, because getView below
            // inflates item_repay itself.
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder  = null;
            // A new row inflates the layout and stores its four text views in a holder tag; a
            // recycled row reads that holder back and skips the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_repay,null);
                holder = new ViewHolder();
                holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
                holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
                holder.orderAmount = (TextView) convertView.findViewById(R.id.orderAmount);
                holder.rebateAmount = (TextView) convertView.findViewById(R.id.rebateAmount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Repay repay = getItem(position);

            // Each field is set on every call, because a recycled row still shows the values of
            // the item it held before.
            holder.orderId.setText(repay.getOrderId());
            holder.orderTime.setText(repay.getOrderTime());
            holder.orderAmount.setText(repay.getOrderAmount());
            holder.rebateAmount.setText(repay.getRebateAmount());
            return convertView;
        }

        /**
         * Holds the four text views of one row so repeated findViewById calls are avoided.
         */
        class ViewHolder{
            public TextView orderId;
            public TextView orderTime;
            public TextView orderAmount;
            public TextView rebateAmount;
        }

    }
}
