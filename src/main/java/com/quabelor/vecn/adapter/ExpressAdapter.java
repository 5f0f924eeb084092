/*
 * Renders a delivery tracking timeline from an array of Express.Data entries. The first entry is
 * drawn in green with its top connector hidden, the last one ends with the long bottom line, and
 * the rest are gray. With more than one entry the list can be collapsed to its first row or
 * expanded to all rows. A click on the toggle row flips a static flag and refreshes the adapter.
 * ArrayAdapter supplies the count and items from the same array that getView indexes.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Express;

public class ExpressAdapter extends ArrayAdapter<Express.Data> {

	private Context context;
	private Express.Data[] list;

	/**
	 * Being static, the expanded state is shared by every instance of this adapter and is kept
	 * when a new adapter is created; it starts collapsed.
	 */
	private static boolean isExpand = false;

	public ExpressAdapter(Context context, Express.Data[] list) {
		// Resource id 0 is passed because getView inflates its own layout; the base class takes
		// its count from the array length.
		super(context, 0, list);

		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_express_detail, null);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.line1 = (ImageView) convertView.findViewById(R.id.point_line1);
			holder.line2 = (ImageView) convertView.findViewById(R.id.point_line2);
			holder.expand = (RelativeLayout) convertView.findViewById(R.id.rl_expand);
			holder.tvExpand = (TextView) convertView.findViewById(R.id.tv_expand);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null time clears the text, so a recycled row does not show the date from an
		// earlier entry.
		if (list[position].getTime() != null) {
			holder.date.setText(list[position].getTime());
		} else {
			holder.date.setText("");
		}

		if (list[position].getContent() != null) {
			holder.content.setText(list[position].getContent());
		} else {
			holder.content.setText("暂无信息");
		}

		// Colours, dots and connectors are set again on every bind, because a recycled row may
		// have been the first or last one.
		if (position == 0) {
			//第一个状态
			holder.content.setTextColor(context.getResources().getColor(R.color.logistics_green));
			holder.date.setTextColor(context.getResources().getColor(R.color.logistics_green));
			convertView.findViewById(R.id.point_green).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.point_gray).setVisibility(View.GONE);
			holder.line1.setVisibility(View.INVISIBLE);
		} else {
			holder.content.setTextColor(context.getResources().getColor(R.color.default_gray_9));
			holder.date.setTextColor(context.getResources().getColor(R.color.default_gray_9));
			convertView.findViewById(R.id.point_green).setVisibility(View.GONE);
			convertView.findViewById(R.id.point_gray).setVisibility(View.VISIBLE);
			holder.line1.setVisibility(View.VISIBLE);
		}

		//最下面一个状态
		if (position == list.length - 1) {
			convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
			holder.line2.setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
			convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
		}

		// Collapsed, only row 0 keeps its rl_logistics content, together with the expand toggle
		// and the long bottom line, so the list looks like one entry; expanded, all rows show and
		// the toggle moves to the last row. Example: with 4 entries collapsed, row 0 shows with
		// the toggle and the content of rows 1–3 is hidden.
		if(list.length > 1) {
			if(isExpand) {
				convertView.findViewById(R.id.rl_logistics).setVisibility(View.VISIBLE);
				if(position == list.length-1) {
					holder.expand.setVisibility(View.VISIBLE);
					holder.tvExpand.setText("收起详情");
				} else { holder.expand.setVisibility(View.GONE); }
			} else {
				if(position == 0) {
					holder.expand.setVisibility(View.VISIBLE);
					holder.tvExpand.setText("展开详情");
					convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
					convertView.findViewById(R.id.rl_logistics).setVisibility(View.VISIBLE);;
				} else { convertView.findViewById(R.id.rl_logistics).setVisibility(View.GONE); }}
		} else { holder.expand.setVisibility(View.GONE); }

		// A new listener is set on each bind, replacing the recycled row's old one. It flips the
		// shared flag and refreshes, which rebinds every visible row with the new state.
		holder.expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExpand = !isExpand;
				ExpressAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row; the dots, bottom lines and rl_logistics are
	 * looked up again on every bind.
	 */
	private class ViewHolder {

		public TextView content;
		public TextView date;
		public ImageView line1;
		public ImageView line2;
		public RelativeLayout expand;
		public TextView tvExpand;
	}
}
