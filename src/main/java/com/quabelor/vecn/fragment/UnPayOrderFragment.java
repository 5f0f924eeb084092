/*
 * Lists the orders of one category, chosen by a type from 0 to 3, and keeps the list current as
 * orders are added or deleted. The inner OrderAdapter renders each order and sets the row button
 * for that category. It reads mList directly, so every change to mList is followed by
 * notifyDataSetChanged. The fragment joins the event bus once its activity exists and leaves it in
 * onDestroy. It reports page views and page timing to the analytics library under a key derived
 * from the type.
 */
package com.quabelor.vecn.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.ExpressActivity;
import com.quabelor.vecn.activity.OrderDetailActivity;
import com.quabelor.vecn.activity.TwicePayActivity;
import com.quabelor.vecn.adapter.OrderProductAdpater;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.event.OrderDeleteEvent;
import com.quabelor.vecn.model.Order;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class UnPayOrderFragment extends Fragment {
	private ListView listView;
	/**
	 * The adapter is built over this same list, so changes here show up once it is notified.
	 */
	private List<Order> mList = new ArrayList<Order>();
	private OrderAdapter adapter;
	/**
	 * 未支付 0；未收货 1；已完成 2；已失效 3；
	 */
	private int mType;
	private TextView textView;
	protected Dialog dialog;
	private MyOrderFragment myOrderFragment;
	private String page;

	public UnPayOrderFragment() {
	}

	/**
	 * The adapter is ready right after construction, but the textView that setList needs is found
	 * only in onActivityCreated.
	 */
	public UnPayOrderFragment(int type, Context context, MyOrderFragment fragment) {
		this.mType = type;
		this.myOrderFragment = fragment;
		adapter = new OrderAdapter(context, mList, mType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_unpayorder, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) getView().findViewById(R.id.order_listView);
		textView = (TextView) getView().findViewById(R.id.no_order_text);
		// A fragment that the system restored through the empty constructor builds its adapter here.
		if (adapter == null)
			adapter = new OrderAdapter(getActivity(), mList, mType);
		listView.setAdapter(adapter);

		// Guarded so that repeated onActivityCreated calls on one instance register it once.
		if (!EventBusManager.getEventBust().isRegistered(this))
			EventBusManager.getEventBust().register(this);

		//友盟统计
		switch (mType) {
			case 0:
				page = "page_wait_pay_order";

				break;
			case 1:
				page = "page_wait_receipt_order";

				break;
			case 2:
				page = "page_finished_order";

				break;
			case 3:
				page = "page_Invalid_order";

				break;
		}
		// mType never changes after construction, so this event, onPageStart and onPageEnd all use
		// the same key for a given fragment.
		MobclickAgent.onEvent(getActivity(), page);
	}

	/**
	 * The method name follows the bus convention for main-thread delivery, so the adapter is
	 * notified directly. A position of -1 means nothing to remove; otherwise position 2, for
	 * example, drops the third order and moves the later ones up.
	 */
	public void onEventMainThread(OrderDeleteEvent event) {
		if (event.position != -1) {
			mList.remove(event.position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusManager.getEventBust().unregister(this);
	}

	@Override
	public void onResume() {
		Log.e("onresume", "" + mType);
		//友盟统计
		switch (mType) {
			case 0:
				page = "page_wait_pay_order";
				break;
			case 1:
				page = "page_wait_receipt_order";
				break;
			case 2:
				page = "page_finished_order";
				break;
			case 3:
				page = "page_Invalid_order";
				break;
		}
		MobclickAgent.onPageStart(page);
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Adds to what is already shown: two calls with three orders each give six rows. A null or
	 * empty list only reveals the no-order text and keeps the existing rows.
	 */
	public void setList(List<Order> list) {
		if (list != null && list.size() > 0) {
			mList.addAll(list);
			adapter.notifyDataSetChanged();
			textView.setVisibility(View.GONE);
		} else
			textView.setVisibility(View.VISIBLE);
	}

	public void showHoldLoading() {
		// A new dialog replaces the field on every call, and hideHoldLoading dismisses only the
		// latest one. Back presses and outside touches cannot close it.
		dialog = new Dialog(getActivity(), R.style.dialog_loaing);
		View viewToLoad = LayoutInflater.from(getActivity()).inflate(
				R.layout.global_loading_dialog, null);
		dialog.setContentView(viewToLoad);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void hideHoldLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Resource id 0 is passed because getView inflates the row itself. list is the fragment's
	 * mList, so getItem(position) and list.get(position) return the same order.
	 */
	public class OrderAdapter extends ArrayAdapter<Order> {
		private List<Order> list;
		private int type;

		public OrderAdapter(Context context, List<Order> list, int type) {
			super(context, 0, list);
			this.list = list;
			this.type = type;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Order mOrder = list.get(position);
			// Recycled rows keep their ViewHolder in the tag, so child lookups are done once per
			// row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_order, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TextView buttonView = holder.getButtonView();
			TextView numView = holder.getNumView();
			TextView dateView = holder.getDateView();
			TextView totalvView = holder.getTotalvView();
			ChildListView listView = holder.getListView();

			if (!list.isEmpty() && mOrder != null) {
				/* 填充数据 */
				//列表嵌套
				if (mOrder.getProduct() != null) {
					// Rebuilt on every bind. The click ignores productPosition, so tapping any
					// product opens the whole order's detail, just as tapping the row does.
					OrderProductAdpater adpater = new OrderProductAdpater(getContext(), list.get(position).getProduct(), new OrderProductAdpater.ItemOnClick() {
						@Override
						public void onClick(int productPosition) {
							goDetail(position, mOrder.getOrder_sn(), mOrder.getOrder_status(),
									type, mOrder.getTime());
						}
					}, true);
					listView.setAdapter(adpater);
				}
				if (mOrder.getOrder_sn() != null)
					numView.setText(mOrder.getOrder_sn());
				if (mOrder.getTime() != null) {
					String dateString = mOrder.getTime();
					// Drops the last three characters, e.g. a time ending "12:30:45" shows as
					// "12:30".
					dateString = dateString.substring(0, dateString.length() - 3);
					dateView.setText(dateString);
				}
				// Parsed as a float and joined to the currency suffix: "10" shows as "10.0元" and
				// "12.5" as "12.5元".
				if (mOrder.getTotal_price() != null)
					totalvView.setText(Float.valueOf(mOrder.getTotal_price()) + "元");
			}

			/* 判断是那个类型 */
			switch (type) {
				// type is fixed per adapter, so every row takes one branch and recycled views
				// never carry another category's button. Unpaid orders open TwicePayActivity with
				// the trimmed date.
				case 0:// 等待支付
					buttonView.setText("立即支付");
					buttonView.setTextColor(getResources().getColor(R.color.white));
					buttonView
							.setBackgroundResource(R.drawable.button0);
					buttonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String dateString = mOrder.getTime();
							dateString = dateString.substring(0, dateString.length() - 3);
							Intent intent = new Intent(getContext(), TwicePayActivity.class);
							intent.putExtra("order_sn", getItem(position).getOrder_sn());
							intent.putExtra("date", dateString);
							startActivity(intent);
						}
					});
					break;
				case 1:// 等待收货
					buttonView.setText("查看物流");
					buttonView.setBackgroundResource(R.drawable.bg_check_express);
					buttonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("order_sn", mOrder.getOrder_sn());
							// Unlike the pay button, this passes the untrimmed time.
							intent.putExtra("date", mOrder.getTime());
							intent.setClass(getActivity(), ExpressActivity.class);
							getActivity().startActivity(intent);

						}
					});
					break;
				case 2:// 已完成
					// INVISIBLE keeps the button's space; the invalid case uses GONE and shows
					// status_layout instead.
					buttonView.setVisibility(View.INVISIBLE);
					break;
				case 3:// 已失效
					buttonView.setVisibility(View.GONE);
					convertView.findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
					break;
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goDetail(position, mOrder.getOrder_sn(), mOrder.getOrder_status(),
							type, mOrder.getTime());
				}
			});

			return convertView;
		}

		public void goDetail(int pos, String num, String status, int type, String date) {
			Intent intent = new Intent();
			intent.putExtra("sn", num);
			intent.putExtra("position", pos);
			intent.putExtra("status", status);
			intent.putExtra("type", type);
			intent.putExtra("date", date);
			intent.setClass(getActivity(), OrderDetailActivity.class);
			startActivity(intent);
		}

		/**
		 * Each view is looked up on first request and then cached for the row view it was created
		 * with.
		 */
		private class ViewHolder {

			private TextView dateView;
			private TextView numView;
			private TextView totalvView;
			private TextView buttonView;
			private View baseView;
			private ChildListView listView;

			public ViewHolder(View convertView) {
				baseView = convertView;
			}

			public TextView getNumView() {
				if (numView == null) {
					numView = (TextView) baseView.findViewById(R.id.order_num);
				}
				return numView;
			}

			public TextView getDateView() {
				if (dateView == null) {
					dateView = (TextView) baseView.findViewById(R.id.date);
				}
				return dateView;
			}

			public ChildListView getListView() {
				if (listView == null) {
					listView = (ChildListView) baseView.findViewById(R.id.list);
				}
				return listView;
			}

			public TextView getTotalvView() {
				if (totalvView == null) {
					totalvView = (TextView) baseView.findViewById(R.id.total);
				}
				return totalvView;
			}

			public TextView getButtonView() {
				if (buttonView == null) {
					buttonView = (TextView) baseView.findViewById(R.id.btn);
				}
				return buttonView;
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟统计
		switch (mType) {
			case 0:
				page = "page_wait_pay_order";
				break;
			case 1:
				page = "page_wait_receipt_order";
				break;
			case 2:
				page = "page_finished_order";
				break;
			case 3:
				page = "page_Invalid_order";
				break;
		}

		// Ends the timing opened by onPageStart in onResume.
		MobclickAgent.onPageEnd(page);
	}
}
