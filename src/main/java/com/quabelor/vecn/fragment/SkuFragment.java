/*
 * Shows a product's option sheet and reports the choice through EventBus. onCreateView inflates
 * the layout and caches the quantity label and option container. onActivityCreated then reads the
 * Product from the arguments, fills in image, title and prices, and adds one clickable chip per
 * option of the first attribute group, with the first chip preselected. Every click goes to
 * onClick: close or background hides the fragment tagged "sku", minus and plus change the
 * quantity, confirm hides it and posts the cart events, and any other view is treated as an option
 * chip. mSelectAttr and the quantity text are the state these paths share.
 */
package com.quabelor.vecn.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.uikit.component.BrickLayout;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.event.CartAddEvent;
import com.quabelor.vecn.event.SkuConfirmEvent;
import com.quabelor.vecn.event.SkuPriceChangeEvent;
import com.quabelor.vecn.model.Product;

import de.greenrobot.event.EventBus;

/**
 * sku界面
 */
public class SkuFragment extends BaseFragment {

    private View mView;
    /**
     * Argument key under which the caller must put a Serializable Product before the fragment is
     * attached.
     */
    public static String DATA_PRODUCT = "product";
    private Product mProduct;
    private BrickLayout mSkuItemLayout;
    /**
     * Currently chosen option; it stays null when the product has no attribute groups, which makes
     * the plus button fall back to product-level stock.
     */
    private Product.suxing.xxsx mSelectAttr;
    /**
     * The quantity lives only as text; every button runs Integer.parseInt on it, so it must always
     * hold a decimal integer or NumberFormatException is thrown.
     */
    private TextView mNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sku, null);

        mNumber = (TextView) mView.findViewById(R.id.sku_number);
        mSkuItemLayout = (BrickLayout) mView.findViewById(R.id.sku_item_layout);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mProduct is set here, not in onCreateView, so no click handler may run before this; a
        // missing argument leaves it null and the next line throws.
        mProduct = (Product) getArguments().getSerializable(DATA_PRODUCT);

        if (mProduct.getImages() != null && mProduct.getImages().length > 0)
            VolleyTool.getInstance(getActivity()).displayImage(mProduct.getImages()[0].getUrl(), (ImageView) mView.findViewById(R.id.sku_pic), true);

        ((TextView) mView.findViewById(R.id.sku_title)).setText(mProduct.getName());

        // A non-null flag other than "0" selects the phone price, e.g. "1" shows phone_price,
        // while null or "0" shows current_price.
        if (mProduct.getIs_phone_price() != null && !mProduct.getIs_phone_price().equals("0")) {
            ((TextView) mView.findViewById(R.id.sku_price)).setText("¥" + String.valueOf(mProduct.getPhone_price()));

            // The struck-through original price is hidden only when it equals the price shown,
            // e.g. 99 vs 99 hides it, 89 vs 99 shows it.
            if (mProduct.getPhone_price() == mProduct.getOrigin_price()) {
                mView.findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
            }

        } else {
            ((TextView) mView.findViewById(R.id.sku_price)).setText("¥" + String.valueOf(mProduct.getCurrent_price()));

            if (mProduct.getCurrent_price() == mProduct.getOrigin_price()) {
                mView.findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
            }
        }

        ((TextView) mView.findViewById(R.id.sku_origin_price)).setText("¥" + String.valueOf(mProduct.getOrigin_price()));
        ((TextView) mView.findViewById(R.id.sku_origin_price)).getPaint().setFlags(
                Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        // The fragment is the listener for every control and chip; onClick tells them apart by
        // view id.
        mView.findViewById(R.id.sku_close).setOnClickListener(this);

        // 初始化属性
        if (mProduct.getSuxing() != null && mProduct.getSuxing().length > 0) {
            ((TextView) mView.findViewById(R.id.sku_item_name)).setText(mProduct.getSuxing()[0].getName() + ":");

            // Only the first attribute group becomes chips; any further groups are not rendered.
            Product.suxing.xxsx[] attrs = mProduct.getSuxing()[0].getXxsx();
            for (int i = 0; i < attrs.length; i++) {
                Product.suxing.xxsx attr = attrs[i];

                TextView sku_item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.sku_suxing_item, null);
                // The option object rides on the chip as its tag; onClick's final branch reads it
                // back from there.
                sku_item.setTag(attr);
                sku_item.setOnClickListener(this);
                sku_item.setText(attr.getName());

                // The first chip starts selected. sku_price already holds text at this point,
                // which onAttrChanged requires before it will update the label.
                if (i == 0) {
                    sku_item.setBackgroundResource(R.drawable.shape_sku_red);
                    sku_item.setTextColor(Color.parseColor("#ff3862"));

                    mSelectAttr = attr;
                    onAttrChanged(mSelectAttr);
                }
                mSkuItemLayout.addView(sku_item);
            }

        }

        mView.findViewById(R.id.sku_minus).setOnClickListener(this);
        mView.findViewById(R.id.sku_plus).setOnClickListener(this);
        mView.findViewById(R.id.sku_confirm).setOnClickListener(this);
        mView.findViewById(R.id.sku_root).setOnClickListener(this);
    }

    /**
     * Picks the option's phone price when its flag is non-null and not "0", else its current
     * price. The label is rewritten and one SkuPriceChangeEvent posted only if that price is
     * non-empty, the label is non-empty, and "¥"+price differs from it. E.g. label "¥99" and
     * option price "89" gives "¥89" and one event; clicking the same chip again posts nothing.
     */
    private void onAttrChanged(Product.suxing.xxsx attr) {
        String price = attr.getCurrent_price();
        if (attr.getIs_phone_price() != null && !"0".equals(attr.getIs_phone_price())) {
            price = attr.getPhone_price();
        }

        TextView sku_price = ((TextView) mView.findViewById(R.id.sku_price));
        if (!TextUtils.isEmpty(price)
                && !TextUtils.isEmpty(sku_price.getText().toString())
                && !("¥" + price).equals(sku_price.getText().toString())) {
            sku_price.setText("¥" + price);

            EventBus.getDefault().post(new SkuPriceChangeEvent(price));
        }
    }


    @Override
    public void onClick(View v) {
        // Both the close button and the dimmed background dismiss the sheet. It is hidden rather
        // than removed, so chips and quantity survive a reopen; the lookup needs the fragment
        // added under tag "sku".
        if (v.getId() == R.id.sku_close || v.getId() == R.id.sku_root) {
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .hide(getActivity().getSupportFragmentManager().findFragmentByTag("sku")).commitAllowingStateLoss();
        } else if (v.getId() == R.id.sku_minus) {
            // The quantity never goes below 1: at "1" the minus button does nothing.
            if (Integer.parseInt(mNumber.getText().toString()) > 1) {
                mNumber.setText(String.valueOf(Integer.parseInt(mNumber.getText().toString()) - 1));
            }
        } else if (v.getId() == R.id.sku_plus) {
            // The plus button is capped by the selected option's stock, or the product-level
            // stock when there is no option; at the cap only a toast is shown.
            if (Integer.parseInt(mNumber.getText().toString()) < (mSelectAttr != null ? mSelectAttr.getIs_stock() : mProduct.getIs_stock())) {
                mNumber.setText(String.valueOf(Integer.parseInt(mNumber.getText().toString()) + 1));
            } else {
                UIUtil.toast(getActivity(), "最大库存了");
            }
        } else if (v.getId() == R.id.sku_confirm) {
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .hide(getActivity().getSupportFragmentManager().findFragmentByTag("sku")).commitAllowingStateLoss();

            // CartAddEvent is posted before SkuConfirmEvent.
            EventBus.getDefault().post(new CartAddEvent(true));

            if (mProduct.getSuxing() != null && mProduct.getSuxing().length > 0) {
                // With attribute groups the selected option's id goes along with the quantity;
                // without any, an empty id is sent.
                EventBus.getDefault().post(new SkuConfirmEvent(Integer.valueOf(mNumber.getText().toString()), mSelectAttr.getId()));
            } else {
                EventBus.getDefault().post(new SkuConfirmEvent(Integer.valueOf(mNumber.getText().toString()), ""));
            }
        } else {
            // Any click not matched above is assumed to come from a chip whose tag is an option.
            mSelectAttr = (Product.suxing.xxsx) v.getTag();

            onAttrChanged(mSelectAttr);

            // Clamps the quantity down to the new option's stock, e.g. 5 with stock 3 becomes "3";
            // it is never raised.
            if (mSelectAttr.getIs_stock() < Integer.parseInt(mNumber.getText().toString())) {
                mNumber.setText(String.valueOf(mSelectAttr.getIs_stock()));
            }

            // All chips are reset to the unselected style first, so only the clicked one ends up
            // red.
            for (int i = 0; i < mSkuItemLayout.getChildCount(); i++) {
                mSkuItemLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_sku_black);
                ((TextView) mSkuItemLayout.getChildAt(i)).setTextColor(Color.parseColor("#666666"));
            }
            v.setBackgroundResource(R.drawable.shape_sku_red);
            ((TextView) v).setTextColor(Color.parseColor("#ff3862"));
        }
    }
}
