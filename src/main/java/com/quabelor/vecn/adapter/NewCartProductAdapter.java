/*
 * Lists cart groups, each row showing the group name above a nested ChildListView of its orders.
 * On every getView call a new CartProductAdapter is built from the group's orders array, wrapped
 * with Arrays.asList, and set on that row's inner list, so a recycled row always shows the current
 * group's orders. The label view is hidden on every bind.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.model.NewCartProducts;

import java.util.Arrays;
import java.util.List;

public class NewCartProductAdapter extends ArrayAdapter<NewCartProducts> {

	public NewCartProductAdapter(Context context, List<NewCartProducts> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_cart_product, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind, so a recycled row cannot show it.
		holder.getLabelView().setVisibility(View.GONE);
		holder.getNoView().setText(getItem(position).getName());

		// The inner list is rebuilt on each bind, so it always matches this position's group.
		CartProductAdapter cartProductAdapter = new CartProductAdapter(getContext(), Arrays.asList(getItem(position).getOrders()));
		holder.getListView().setAdapter(cartProductAdapter);
		return convertView;
	}

	private class ViewHolder {
		private ChildListView listView;
		private TextView labelView;
		private TextView noView;
		private View baseView;

		/**
		 * The child views are looked up lazily from this row view and cached.
		 */
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getNoView() {
			if (noView == null) {
				noView = (TextView) baseView.findViewById(R.id.cart_order_label);
			}
			return noView;
		}

		public TextView getLabelView() {
			if (labelView == null) {
				labelView = (TextView) baseView.findViewById(R.id.cart_label);
			}
			return labelView;
		}

		public ChildListView getListView() {
			if (listView == null) {
				listView = (ChildListView) baseView.findViewById(R.id.cart_order_list_content);
			}
			return listView;
		}

	}
}
