/*
 * Binds a list of CartProduct objects to rows showing each product's name, its quantity, and its
 * price with two decimals followed by "元", reusing recycled row views through a lazily filled
 * ViewHolder.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.CartProduct;

import java.text.DecimalFormat;
import java.util.List;

public class CartProductAdapter extends ArrayAdapter<CartProduct> {
    public CartProductAdapter(Context context, List<CartProduct> objects) {
        // Both resource ids are 0 because getView inflates item_cart_product itself and never uses
        // the base class's default row creation.
        super(context, 0, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets a ViewHolder stored in its tag; a recycled row reads it back, so
        // findViewById runs at most once per child view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_product, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CartProduct detail = getItem(position);
        holder.getNameView().setText(detail.getProduct_name());
        holder.getAmountView().setText(String.valueOf(detail.getNum()));
        // The "0.00" pattern always prints two decimals: 12.5 becomes "12.50" and 3 becomes
        // "3.00".
        DecimalFormat dfd = new DecimalFormat("0.00");

        holder.getPriceView().setText(dfd.format(detail.getPrice()) + "元");
        return convertView;
    }

    /**
     * Each getter looks up its child view on first use and caches it for later binds of the same
     * row.
     */
    private class ViewHolder {
        private View baseView;
        private TextView nameView;
        private TextView amountView;
        private TextView priceView;

        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.name);
            }
            return nameView;
        }

        public TextView getAmountView() {
            if (amountView == null) {
                amountView = (TextView) baseView.findViewById(R.id.amount);
            }
            return amountView;
        }

        public TextView getPriceView() {
            if (priceView == null) {
                priceView = (TextView) baseView.findViewById(R.id.cart_price);
            }
            return priceView;
        }
    }

}
