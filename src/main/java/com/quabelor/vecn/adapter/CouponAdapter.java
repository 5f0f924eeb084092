/*
 * Lists coupons in one of two modes chosen by type. With type 0, init sorts the coupons by their
 * useable code 1, 2 or 3 into three lists, and getItem walks them in the order 1, 3, 2. In that
 * mode getView shows a section header on the first row of each non-empty group and colours rows
 * yellow or gray by code. With any other type, rows follow list order and are drawn yellow, except
 * the row whose position equals selected (set by setSelected), which is drawn pink with its
 * selected image shown. notifyDataSetChanged reruns init before refreshing, so changes to list are
 * regrouped on each refresh.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<Coupon> list;
	/**
	 * Assigned on each getView call and read only within that call.
	 */
	private ViewHolder holder;
	private List<Coupon> unUseCoupons;
	private List<Coupon> usedCoupons;
	private List<Coupon> expiredCoupons;
	/**
	 * 0 selects the grouped mode; any other value uses plain list order with selection.
	 */
	private int type;

	/**
	 * -1 matches no position, so no row is drawn selected until setSelected is called.
	 */
	private int selected = -1;

	public CouponAdapter(Context context, List<Coupon> list,int type){
		this.list = list;
		this.context = context;
		this.type = type;
		if(type == 0){
			init();
		}
	}

	/**
	 * Builds the three groups anew on each call, so a refresh does not duplicate coupons; a coupon
	 * whose code is not 1, 2 or 3 lands in no group. When list is null the groups keep their
	 * earlier contents, or stay null if never built.
	 */
	private void init() {
		if(list != null) {
			unUseCoupons = new ArrayList<>();
			usedCoupons = new ArrayList<>();
			expiredCoupons = new ArrayList<>();
			for(int i = 0; i < list.size(); i++) {
				Coupon coupon = list.get(i);
				switch (coupon.getUseable()) {
					case 1://未使用
						unUseCoupons.add(coupon);
						break;
					case 2://已过期
						expiredCoupons.add(coupon);
						break;
					case 3://已使用
						usedCoupons.add(coupon);
						break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		// The count is list.size() in both modes; in mode 0 the three groups add up to it when
		// every coupon's code is 1, 2 or 3.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if(type == 0) {
			// Example with 2 unused, 1 used and 3 expired: positions 0–1 map to unused, position 2
			// to used index 0 (2 - 2), and positions 3–5 to expired indexes 0–2 (3 - 1 - 2 = 0).
			if (position < unUseCoupons.size()) {
				return unUseCoupons.get(position);
			} else if (position >= unUseCoupons.size() + usedCoupons.size()) {
				return expiredCoupons.get(position - usedCoupons.size() - unUseCoupons.size());
			} else
				return usedCoupons.get(position - unUseCoupons.size());
		}else{
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupon mCoupon = (Coupon) getItem(position);
		// Child views are looked up once per inflated row and found again later through the view's
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list, null);
			holder = new ViewHolder();
			holder.couponType = (TextView) convertView.findViewById(R.id.coupon_type);
			holder.valueView = (TextView) convertView.findViewById(R.id.value);
			holder.conditionView = (TextView) convertView.findViewById(R.id.condition);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.scopeView = (TextView) convertView.findViewById(R.id.use_coupon);
			holder.codeView = (TextView) convertView.findViewById(R.id.num);
			holder.couponTypeCountView = (LinearLayout)convertView.findViewById(R.id.coupon_type_count);
			holder.couponTypeLayoutView = (RelativeLayout)convertView.findViewById(R.id.coupon_type_layout);
			holder.couponLine = convertView.findViewById(R.id.coupon_line);
			holder.couponUnuserView = (TextView)convertView.findViewById(R.id.coupon_unuser);
			holder.couponSelectedView = (ImageView)convertView.findViewById(R.id.coupon_selected);
			holder.couponTypeRightView = (ImageView)convertView.findViewById(R.id.coupon_type_right);
			holder.couponTypeLeftView = (ImageView)convertView.findViewById(R.id.coupon_type_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header is hidden first so a recycled row that once started a group loses it. It
		// shows again only at a group's first index: 0, the unused size, or the unused plus used
		// size, and only if that group is non-empty.
		holder.couponType.setVisibility(View.GONE);
		if(type == 0) {
			if(unUseCoupons.size() > 0 && position == 0) {
				holder.couponType.setText("未使用");
				holder.couponType.setVisibility(View.VISIBLE);
			}
			if(usedCoupons.size() > 0 && position == unUseCoupons.size()) {
				holder.couponType.setText("已使用");
				holder.couponType.setVisibility(View.VISIBLE);
			}
			if(expiredCoupons.size() > 0 && position == (unUseCoupons.size()+usedCoupons.size())) {
				holder.couponType.setText("已过期");
				holder.couponType.setVisibility(View.VISIBLE);
			}
		}else{
			holder.couponType.setVisibility(View.GONE);
		}
		// Cases 1, 2 and 3 each set the strip, layout, both edge images, status label and selected
		// image, so a recycled row takes the whole look of its new coupon.
		if(type == 0){
			switch (mCoupon.getUseable()) {
				case 1://未使用
					holder.couponTypeCountView.setBackgroundColor(context.getResources().getColor(R.color.coupon_yellow));
					holder.couponTypeLeftView.setImageResource(R.drawable.coupon_yellow_left);
					holder.couponTypeLayoutView.setBackgroundColor(context.getResources().getColor(R.color.coupon_yellow));
					holder.couponTypeRightView.setImageResource(R.drawable.coupon_yellow_right);
					holder.couponSelectedView.setVisibility(View.GONE);
					holder.couponUnuserView.setText("未使用");
					holder.couponUnuserView.setVisibility(View.VISIBLE);
					break;
				case 2://已过期
					holder.couponTypeCountView.setBackgroundColor(context.getResources().getColor(R.color.coupon_gray));
					holder.couponTypeLayoutView.setBackgroundColor(context.getResources().getColor(R.color.coupon_gray));
					holder.couponTypeRightView.setImageResource(R.drawable.coupon_gray_right);
					holder.couponTypeLeftView.setImageResource(R.drawable.coupon_gray_left);
					holder.couponUnuserView.setText("已过期");
					holder.couponUnuserView.setVisibility(View.VISIBLE);
					holder.couponSelectedView.setVisibility(View.GONE);
					break;
				case 3://已使用
					holder.couponTypeCountView.setBackgroundColor(context.getResources().getColor(R.color.coupon_gray));
					holder.couponTypeLayoutView.setBackgroundColor(context.getResources().getColor(R.color.coupon_gray));
					holder.couponTypeRightView.setImageResource(R.drawable.coupon_gray_right);
					holder.couponTypeLeftView.setImageResource(R.drawable.coupon_gray_left);
					holder.couponUnuserView.setText("已使用");
					holder.couponUnuserView.setVisibility(View.VISIBLE);
					holder.couponSelectedView.setVisibility(View.GONE);
					break;
			}
		}else{
			// In list mode the count strip and left image are yellow on every row; only the
			// layout, right image and labels depend on selection.
			holder.couponTypeCountView.setBackgroundColor(context.getResources().getColor(R.color.coupon_yellow));
			holder.couponTypeLeftView.setImageResource(R.drawable.coupon_yellow_left);
			holder.couponTypeLeftView.setImageResource(R.drawable.coupon_yellow_left);
			if(position == selected){
				holder.couponTypeLayoutView.setBackgroundColor(context.getResources().getColor(R.color.coupon_pink));
				holder.couponTypeRightView.setImageResource(R.drawable.coupon_pink_right);
				holder.couponSelectedView.setVisibility(View.VISIBLE);
				holder.couponUnuserView.setVisibility(View.GONE);
			}else {
				holder.couponTypeLayoutView.setBackgroundColor(context.getResources().getColor(R.color.coupon_yellow));
				holder.couponTypeRightView.setImageResource(R.drawable.coupon_yellow_right);
				holder.couponSelectedView.setVisibility(View.GONE);
				holder.couponUnuserView.setText("未使用");
				holder.couponUnuserView.setVisibility(View.VISIBLE);
			}
		}
		// A null field clears the text, so a recycled row does not keep the value from its
		// earlier coupon.
		if(mCoupon.getValue() != null){
			holder.valueView.setText(mCoupon.getValue());
		}else{
			holder.valueView.setText("");
		}
		if(mCoupon.getCondition() != null){
			holder.conditionView.setText("满" + mCoupon.getCondition() + "可使用");
		}else{
			holder.conditionView.setText("");
		}
		// The date line needs both a start and an end time, but only the end time is shown.
		if(mCoupon.getValid_start_time() != null && mCoupon.getValid_end_time() != null){
			holder.dateView.setText("过期时间: " + mCoupon.getValid_end_time());
		}else{
			holder.dateView.setText("");
		}
		if(mCoupon.getCoupondetail_code() != null){
			holder.codeView.setText("优惠编号：" + mCoupon.getCoupondetail_code());
		}else{
			holder.codeView.setText("");
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// init runs before the base refresh, so the list view rebinds with getItem reading the
		// regrouped lists.
		init();
		super.notifyDataSetChanged();
	}

	/**
	 * Stores the position and refreshes, which also regroups through the override above; the
	 * selection is drawn only when type is not 0.
	 */
	public void setSelected(int position){
		selected = position;
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	private class ViewHolder {
		public TextView couponType;
		public TextView valueView;
		public TextView conditionView;
		public TextView dateView;
		public TextView scopeView;
		public TextView codeView;
		public TextView couponUnuserView;
		public ImageView couponSelectedView;
		public ImageView couponTypeRightView;
		public ImageView couponTypeLeftView;
		public RelativeLayout couponTypeLayoutView;
		public LinearLayout couponTypeCountView;
		public View couponLine;
	}
}
