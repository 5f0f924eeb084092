/*
 * Renders a list of Coupon objects as fixed-ratio coupon cards, one per row, for display only.
 * getView reuses a recycled row when there is one, through the ViewHolder stored in its tag, then
 * resizes the card and fills its text. The screen width is read once in the constructor and drives
 * the card size for every row. The background picks one drawable when the coupon ends within the
 * next day and another otherwise.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.util.FuncUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Coupon;

import java.util.List;

public class CouponListAdapter extends ArrayAdapter<Coupon> {

    /**
     * Same list handed to the ArrayAdapter superclass; getView reads coupons from it by position.
     */
    private List<Coupon> list;
    /**
     * Screen width in pixels, read once here and used for every card's size.
     */
    private int width;

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager.
     */
    public CouponListAdapter(Context context, List<Coupon> data) {
        super(context, 0, data);
        this.list = data;
        width = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemLayout = convertView;

        final Coupon mCoupon = list.get(position);

        final ViewHolder holder;
        // A null convertView means no row can be recycled, so a new one is inflated and its
        // ViewHolder is stored in the tag; recycled rows get their holder back from that tag.
        if (itemLayout == null) {
            itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon_list, null);
            holder = new ViewHolder(itemLayout);
            itemLayout.setTag(holder);
        } else {
            holder = (ViewHolder) itemLayout.getTag();
        }

        TextView valueTextView = holder.getValueView();
        TextView nameTextView = holder.getNameView();
        TextView conditionTextView = holder.getConditionView();
        TextView dateTextView = holder.getDateView();
        TextView scopeTextView = holder.getScopeView();
        TextView codeTextView = holder.getCodeView();

        RelativeLayout layout = holder.getLayout();
        Log.e("w", width + "");

        // Card width is the screen width minus 64, and the height keeps a 595:196 ratio to it; for
        // a 1080-pixel screen this gives 1016 wide and 1016*196/595 = 334.68, truncated to 334
        // high.
        double h = (double) (width - 64) * Double.valueOf(196.0) / Double.valueOf(595.0);
        Log.e("h", h + "");
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width - 64, (int)h);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(p);

        // The background is only set when an end time exists.
        if (mCoupon.getValid_end_time() != null) {
            long timestamp = FuncUtil.parseToTimeStamp(mCoupon.getValid_end_time(), "yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            // 1000*60*60*24 is 86,400,000 ms, one day, and fits in an int. Only an end time
            // between now and one day ahead gets bg_my_coupon; a past or farther end time gets
            // bg_my_coupon2.
            if (timestamp - now <= 1000 * 60 * 60 * 24 && timestamp-now >= 0) {
                layout.setBackgroundResource(R.drawable.bg_my_coupon);
            } else {
                layout.setBackgroundResource(R.drawable.bg_my_coupon2);
            }

        }
        // Each field is cleared to an empty string when its value is null, so a recycled row does
        // not keep the previous coupon's text.
        if (mCoupon.getValue() != null) {
            valueTextView.setText(mCoupon.getValue());
        } else {
            valueTextView.setText("");
        }
        if (mCoupon.getCondition() != null) {
            conditionTextView.setText("满" + mCoupon.getCondition() + "可使用");
        } else {
            conditionTextView.setText("");
        }
        if (mCoupon.getValid_start_time() != null && mCoupon.getValid_end_time() != null) {
            dateTextView.setText("使用时限: " + mCoupon.getValid_start_time() + " 至  " + mCoupon.getValid_end_time());
        } else {
            dateTextView.setText("");
        }
        if (mCoupon.getCoupondetail_code() != null) {
            codeTextView.setText("优惠编号：" + mCoupon.getCoupondetail_code());
        } else {
            codeTextView.setText("");
        }



        return itemLayout;
    }

    /**
     * Holds one row's root view and looks up each child view on first request, caching it so later
     * binds of the same row skip findViewById.
     */
    private class ViewHolder {
        private View baseView;

        private TextView valueView;
        private TextView nameView;
        private TextView conditionView;
        private TextView dateView;
        private TextView scopeView;
        private TextView codeView;
        private RelativeLayout layout;

        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        public TextView getValueView() {
            if (valueView == null) {
                valueView = (TextView) baseView.findViewById(R.id.value);
            }
            return valueView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.coupon_title);
            }
            return nameView;
        }

        public TextView getConditionView() {
            if (conditionView == null) {
                conditionView = (TextView) baseView.findViewById(R.id.condition);
            }
            return conditionView;
        }

        public TextView getDateView() {
            if (dateView == null) {
                dateView = (TextView) baseView.findViewById(R.id.date);
            }
            return dateView;
        }

        public TextView getScopeView() {
            if (scopeView == null) {
                scopeView = (TextView) baseView.findViewById(R.id.use_coupon);
            }
            return scopeView;
        }

        public TextView getCodeView() {
            if (codeView == null) {
                codeView = (TextView) baseView.findViewById(R.id.num);
            }
            return codeView;
        }

        public RelativeLayout getLayout() {
            if (layout == null) {
                layout = (RelativeLayout) baseView.findViewById(R.id.coupon_layout);
            }
            return layout;
        }

    }
}
