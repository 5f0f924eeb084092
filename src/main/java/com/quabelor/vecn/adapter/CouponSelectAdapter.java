/*
 * Shows coupons a buyer can pick for an order, with the currently chosen one marked by a selected
 * icon. getView builds each card the same way as a plain coupon list, sizing it from the screen
 * width and choosing a background by how close the end time is. It then attaches listeners that
 * check the order total against the coupon's spend condition. A tap on a coupon whose condition
 * the total meets posts a UseCouponEvent with the row position and coupon, then finishes the
 * hosting activity. Otherwise the tap shows a message and resets the icon.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.util.FuncUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.quabelor.vecn.event.UseCouponEvent;
import com.quabelor.vecn.model.Coupon;

import java.util.List;

public class CouponSelectAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> list;
    // 优惠券使用类型
    private int type = 1;
    private int width;
    /**
     * Row position whose icon is drawn as selected; it is fixed at construction and not changed by
     * taps.
     */
    private int current_position; // 当前选择的优惠券
    /**
     * Order total as text; it is parsed as a double on every tap, so it must hold a number.
     */
    private String price; // 总价格

    /**
     * The context must be an Activity for the width lookup, and a BaseActivity for the tap handler
     * that finishes it.
     */
    public CouponSelectAdapter(Context context, List<Coupon> list, int type, int current_position, String price) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.current_position = current_position;
        width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        this.price = price;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Coupon mCoupon = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextView valueTextView = holder.getValueView();
        TextView nameTextView = holder.getNameView();
        TextView conditionTextView = holder.getConditionView();
        TextView dateTextView = holder.getDateView();
        TextView scopeTextView = holder.getScopeView();
        TextView codeTextView = holder.getCodeView();

        RelativeLayout layout = holder.getLayout();
        Log.e("w", width + "");

        // Width is the screen width minus 64, and the height keeps a 595:196 ratio; a 720-pixel
        // screen gives 656 by 656*196/595 = 216.09, truncated to 216.
        double h = (double) (width - 64) * Double.valueOf(196.0) / Double.valueOf(595.0);
        Log.e("h", h + "");
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width - 64, (int)h);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(p);

        if (mCoupon.getValid_end_time() != null) {
            long timestamp = FuncUtil.parseToTimeStamp(mCoupon.getValid_end_time(), "yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            // One day is 86,400,000 ms. An end time within the next day selects bg_my_coupon;
            // anything past or further out selects bg_my_coupon2.
            if (timestamp - now <= 1000 * 60 * 60 * 24 && timestamp-now >= 0) {
                layout.setBackgroundResource(R.drawable.bg_my_coupon);
            } else {
                layout.setBackgroundResource(R.drawable.bg_my_coupon2);
            }

        }

        // Both branches make the icon visible and differ only in the drawable, so every row shows
        // an icon, either selected or unselected.
        if (position == current_position) {
            holder.getSelctBtn().setVisibility(View.VISIBLE);
            holder.getSelctBtn().setBackgroundResource(R.drawable.coupon_select_1);
        } else {
            holder.getSelctBtn().setVisibility(View.VISIBLE);
            holder.getSelctBtn().setBackgroundResource(R.drawable.coupon_select_0);
        }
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
            // Only the end time is shown, though both start and end must be present for the text
            // to be set.
            dateTextView.setText("过期时间: " + mCoupon.getValid_end_time());
        } else {
            dateTextView.setText("");
        }
        if (mCoupon.getCoupondetail_code() != null) {
            codeTextView.setText("优惠编号：" + mCoupon.getCoupondetail_code());
        } else {
            codeTextView.setText("");
        }

        // Listeners are attached again on every bind, so a recycled row always acts on its current
        // position rather than the one it was first built for.
        final ViewHolder selectHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The coupon's condition is parsed as a double and compared with the total. For
                // example, a total of "120" against a condition of "100" passes, and the same
                // total against "150" fails.
                if (Double.parseDouble(price) >= Double.parseDouble(list.get(position).getCondition())) {
                    // The event carries both the position and the coupon. The activity is finished
                    // right after posting, so the choice is handed back through the event.
                    EventBusManager.PostEvent(new UseCouponEvent(position, list.get(position)));
                    ((BaseActivity)context).finish();
                } else {
                    UIUtil.toast(context, "抱歉，您购物的总金额不符合该优惠券要求");
                    // Only the tapped row's icon is reset; the row at current_position keeps its
                    // selected drawable.
                    selectHolder.getSelctBtn().setVisibility(View.VISIBLE);
                    selectHolder.getSelctBtn().setBackgroundResource(R.drawable.coupon_select_0);
                }
            }
        });

        // A long press only switches this row's icon to the selected drawable; it posts no event
        // and does not change current_position.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectHolder.getSelctBtn().setVisibility(View.VISIBLE);
                selectHolder.getSelctBtn().setBackgroundResource(R.drawable.coupon_select_1);
                // Returning false leaves the long press unconsumed, so the framework can still
                // deliver the click when the finger lifts.
                return false;
            }
        });


        return convertView;
    }

    /**
     * Caches each child view of one row on first lookup, including the select button, so rebinding
     * a recycled row avoids repeated findViewById calls.
     */
    private class ViewHolder {
        private View baseView;

        private TextView valueView;
        private TextView nameView;
        private TextView conditionView;
        private TextView dateView;
        private TextView scopeView;
        private TextView codeView;
        private ImageButton selctBtn;

        /**
         * Returns the row's select button, looked up once and reused, whose drawable shows whether
         * the coupon is chosen.
         */
        public ImageButton getSelctBtn() {
            if (selctBtn == null) {
                selctBtn = (ImageButton) baseView.findViewById(R.id.btn_select);
            }
            return selctBtn;
        }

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
