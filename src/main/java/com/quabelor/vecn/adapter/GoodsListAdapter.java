/*
 * Renders product rows: name, a price split into whole and decimal parts, a thumbnail loaded
 * through VolleyTool and, when the original price is higher, a struck-through original price with
 * a discount label. If a product has attribute entries, the first nested entry's prices overwrite
 * the product's current and phone prices before display. The phone price is shown instead of the
 * current price unless the phone-price flag is null or "0". The thumbnail loaded for position 0 is
 * captured for getBitmap and saveBitmap. showHoldLoading and hideHoldLoading manage a loading
 * dialog separately from row rendering.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.BitmapUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.anim.AddCarAnim;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.Shopping;
import com.quabelor.vecn.fragment.BaseFragment;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.nav.Nav;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsListAdapter extends ArrayAdapter<Product> {

    /**
     * Its activity is used to open the detail page when a row is clicked.
     */
    private BaseFragment fragment;
    /**
     * Holds only the dialog from the latest showHoldLoading call; hideHoldLoading dismisses that
     * one.
     */
    private Dialog dialog;

    /**
     * Appended to the detail link built in each row's click handler.
     */
    private String brandId;

    private AddCarAnim addCarAnim;
    /**
     * Bitmap of the row at position 0, set once by the image callback; stays null until that image
     * loads.
     */
    private Bitmap mBitmap;

    public GoodsListAdapter(Context context, BaseFragment fragment, List<Product> objects, String brandId) {

        // getView inflates its own layout, so the layout and text view ids passed here are never
        // used to build rows.
        super(context, 0, 0, objects);

        this.brandId = brandId;

        this.fragment = fragment;

        // The instance is not kept; it is constructed only for whatever its constructor does.
        new Shopping(context);

        // The context is cast to Activity, so constructing with any other Context throws
        // ClassCastException.
        addCarAnim = new AddCarAnim((Activity) context);
        addCarAnim.init();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // df gives one decimal for the discount label; df1 gives two decimals for the displayed
        // price.
        final DecimalFormat df = new DecimalFormat("0.0");

        final DecimalFormat df1 = new DecimalFormat("0.00");

        final ViewHolder h;
        if (view == null) {

            h = new ViewHolder();

            view = LayoutInflater.from(getContext()).inflate(R.layout.item_origin_goods, null);

            h.pictureView = (ImageView) view.findViewById(R.id.cart_product_logo);

            h.nameView = (TextView) view.findViewById(R.id.cart_text_name);

            h.priceView = (TextView) view.findViewById(R.id.cart_text_price);

            h.pointPriceView = (TextView) view.findViewById(R.id.cart_text_price_point);

            h.originalPriceView = (TextView) view.findViewById(R.id.cart_original_text_price);

            h.discountView = (TextView) view.findViewById(R.id.cart_original_text_discount);

            view.setTag(h);
        } else {

            h = (ViewHolder) view.getTag();
        }

        final Product product = getItem(position);

        // Runs only when both the attribute array and its first nested array are non-empty. The
        // nested price strings go through parseDouble, so a non-numeric value throws
        // NumberFormatException.
        if (product.getSuxing() != null && product.getSuxing().length > 0 && product.getSuxing()[0].getXxsx() != null && product.getSuxing()[0].getXxsx().length > 0) {
            product.setCurrent_price(Double.parseDouble(product.getSuxing()[0].getXxsx()[0].getCurrent_price()));

            product.setIs_phone_price(product.getSuxing()[0].getXxsx()[0].getIs_phone_price());

            product.setPhone_price(Double.parseDouble(product.getSuxing()[0].getXxsx()[0].getPhone_price()));
        }

        h.nameView.setText(product.getName());

        // Example: flag "1" with phone price 12.5 gives "12.50"; flag null or "0" uses the current
        // price instead.
        String price = df1.format((product.getIs_phone_price() == null || "0".equals(product.getIs_phone_price())) ? product.getCurrent_price():product.getPhone_price());

        // Whole part goes to priceView, decimals to pointPriceView, with trailing zeros dropped.
        // Example: "12.50" shows "12" and ".5"; "12.05" shows ".05"; "12.00" hides the decimal
        // view.
        if (price.contains(".")) {
            String c1 = price.substring(0, price.indexOf("."));
            String c2 = price.substring(price.indexOf(".") + 1);
            h.priceView.setText(c1);

            if (c2 != null && c2.length() == 2) {
                if ("00".equals(c2)) {
                    h.pointPriceView.setVisibility(View.GONE);
                } else {
                    if (c2.charAt(1) == '0' && c2.charAt(0) != '0') {
                        h.pointPriceView.setVisibility(View.VISIBLE);
                        h.pointPriceView.setText("." + c2.charAt(0));

                    } else {
                        h.pointPriceView.setVisibility(View.VISIBLE);
                        h.pointPriceView.setText("." + c2);

                    }
                }
            } else if (c2 != null && c2.length() == 1) {
                if ("0".equals(c2)) {
                    h.pointPriceView.setVisibility(View.GONE);
                } else {
                    h.pointPriceView.setVisibility(View.VISIBLE);
                    h.pointPriceView.setText("." + c2);
                }
            } else {
                h.pointPriceView.setVisibility(View.GONE);
            }

        } else {
            h.priceView.setText(price);
            h.pointPriceView.setVisibility(View.GONE);
        }

        final ImageView pictureView = h.pictureView;
        // The placeholder is set first so a recycled row does not keep the previous product's
        // picture while loading.
        pictureView.setImageResource(R.drawable.place_160x160);
        if (product.getImages() != null && product.getImages().length > 0) {

            // The tag records the URL most recently requested for this view, which the callback
            // checks.
            pictureView.setTag(product.getImages()[0].getUrl());

            VolleyTool.getInstance(getContext()).displayImage(
                    product.getImages()[0].getUrl(),
                    AndroidUtil.dpToPx(108, getContext()),
                    AndroidUtil.dpToPx(108, getContext()),
                    new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            // A response whose URL no longer matches the tag belongs to an earlier
                            // product on a recycled row, so it is ignored.
                            if ((response.getRequestUrl()).equals((String) pictureView.getTag())) {
                                pictureView.setImageBitmap(response.getBitmap());
                                // Only the first successful load at position 0 is kept; later
                                // loads do not replace it.
                                if (position == 0 && mBitmap == null) {
                                    mBitmap = response.getBitmap();
                                }
                            }
                        }

                        // Load errors are ignored and the placeholder stays.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the product detail page with this row's product id and the adapter's brand
                // id.
                Nav.from(fragment.getActivity()).
                        toUri("http://h5.shop.example/detail.html?productId=" + product.getProductid() + "&brandId=" + brandId);
            }
        });

        // String.valueOf of a double always has a decimal part, e.g. 99.0 becomes "99.0".
        String s_origin_price = String.valueOf(product.getOrigin_price());

        // A positive result means the original price is more than 0.001 above the displayed price.
        if (priceCompare(price, s_origin_price) > 0) {

            h.originalPriceView.setVisibility(View.VISIBLE);
            h.discountView.setVisibility(View.VISIBLE);

            // Drops a trailing ".0": "99.0" becomes "99", while "99.5" stays. A current price of 0
            // shows "0".
            h.originalPriceView.setText((product.getCurrent_price() == 0 ? "0" : s_origin_price.subSequence(s_origin_price.length() - 1, s_origin_price.length()).equals("0") ? s_origin_price.subSequence(0, s_origin_price.length() - 2) : s_origin_price));
            h.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // Discount in tenths. Example: displayed 79, original 99 gives 7.9798, formatted
            // "8.0".
            String hz = df.format(((product.getIs_phone_price() == null || "0".equals(product.getIs_phone_price())) ? product.getCurrent_price() : product.getPhone_price()) / product.getOrigin_price() * 10);

            // A trailing zero is dropped by taking the first character, so "8.0" becomes "8折".
            // "10.0" is matched first because its first character alone would be "1"; "5.5" stays
            // "5.5折".
            h.discountView.setText(hz.subSequence(hz.length() - 1, hz.length()).equals("0") ? hz.equals("10.0") ? "10折" : hz.subSequence(0, 1) + "折" : hz + "折");
        } else {

            h.originalPriceView.setVisibility(View.GONE);
            h.discountView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 比较两个价格谁比较更便宜
     *
     * @param current
     * @param origin
     * @return int
     */
    private int priceCompare(String current, String origin) {
        // A null string counts as "0". Any other string must parse as a float or
        // NumberFormatException is thrown.
        float tempCurrent = Float.parseFloat(current == null ? "0" : current);
        float tempOrigin = Float.parseFloat(origin == null ? "0" : origin);
        float temp = tempOrigin - tempCurrent;
        // Returns 0 when the prices differ by less than 0.001, 1 when origin is higher and -1
        // otherwise. Example: current "8.00", origin "9.9" gives 1.9, so 1.
        return Math.abs(temp) < 0.001 ? 0 : temp > 0.001 ? 1 : -1;
    }

    private class ViewHolder {

        public View baseView;

        public ImageView pictureView;

        public TextView nameView;

        public TextView priceView;

        public TextView pointPriceView;

        public TextView originalPriceView;

        public TextView discountView;
    }

    /**
     * 显示加载框
     */
    public void showHoldLoading() {

        // Each call builds a new dialog and replaces the stored reference.
        dialog = new Dialog(getContext(), R.style.dialog_loaing);

        View viewToLoad = LayoutInflater.from(getContext()).inflate(R.layout.global_loading_dialog, null);

        dialog.setContentView(viewToLoad);

        // With both flags off, neither back nor an outside touch closes it; hideHoldLoading must
        // be called.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * 关闭加载框
     */
    public void hideHoldLoading() {

        if (dialog != null) dialog.dismiss();
    }

    /**
     * Returns null until the position 0 thumbnail has loaded.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void saveBitmap() {
        // brandBitmap is updated only for a non-null bitmap. The file save to the share directory
        // as brand_share.jpg at quality 100 is called either way.
        if (mBitmap != null)
            BaseApplication.brandBitmap = mBitmap;
        BitmapUtil.saveBitmap(mBitmap, "/sdcard/vecn/share/", "brand_share.jpg",
                100);
    }
}
