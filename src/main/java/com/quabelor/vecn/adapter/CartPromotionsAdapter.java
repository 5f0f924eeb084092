/*
 * Builds the promotion rows for a shopping-cart entry. The constructor reads the promotion type
 * codes in strings, adds to the caller's promotions and tempPromotions lists, and sets show.
 * getView then fills each row's gift layout with one tag row at the top plus one tag row per
 * element of tempPromotions. getCount depends only on the number of codes, and getView never reads
 * position, so every row gets the same content. The ViewHolder looks up a row's child views on
 * first use and keeps them while the row is recycled.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Promotion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartPromotionsAdapter extends BaseAdapter {

    private Context context;
    private List<Promotion> promotions = new ArrayList<>();
    /**
     * The constructor stores the caller's list object itself, so elements added here are seen by
     * the caller and later changes by the caller are seen in getView.
     */
    private List<Promotion> tempPromotions = new ArrayList<>();
    private Map<Integer,Integer> map = new HashMap<>();
    /**
     * Each of the three constructor branches sets this to true, so it stays false only when
     * strings is empty; setShow lets the owner change it afterwards.
     */
    private boolean show;

    /**
     * Promotion type codes; "free_ship" is the only code this class compares against.
     */
    private String[] strings;

    public CartPromotionsAdapter(final Context context, List<Promotion> promotions, List<Promotion> tempPromotions, String[] strings) {
        this.strings = strings;
        this.context = context;
        this.tempPromotions = tempPromotions;
        // With two or more codes, a blank Promotion is appended to the caller's list, which
        // becomes this.promotions, so getCount reports the caller's size plus one.
        if(strings.length > 1 && !show) {
            promotions.add(new Promotion());
            this.promotions = promotions;
            // A "free_ship" code anywhere in the array puts a free_ship promotion with an empty
            // title at index 0 of tempPromotions, so getView adds its row ahead of the others.
            if(Arrays.asList(strings).contains("free_ship")) {
                Promotion promotion = new Promotion();
                promotion.setType("free_ship");
                promotion.setTitle("");
                this.tempPromotions.add(0, promotion);
            } else {
                this.tempPromotions = tempPromotions;
            }
            show = true;
        } else if(strings.length == 1 && Arrays.asList(strings).contains("free_ship")) {
            promotions.add(new Promotion());
            show = true;
        } else if(strings.length == 1 && !Arrays.asList(strings).contains("free_ship")) {
            promotions.addAll(tempPromotions);
            show = true;
        }
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public int getCount() {
        // Example: codes {"gift","discount"} with two promotions passed in give 3 rows, the two
        // plus the blank one appended by the constructor; a single code gives 1 row; an empty
        // array gives 0.
        int size = 0;
        if(strings.length > 1) {
            size = promotions.size();
        } else if(strings.length == 1) {
            size = 1;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return promotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shoppingcart_activity, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The top tag row is inflated on every bind. Its label, background and text are replaced
        // only when the first code is "free_ship"; otherwise it keeps the layout's own values.
        LinearLayout freeItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_shopping_manjian, null);
        if ("free_ship".equals(strings[0])) {
            ((TextView) freeItem.findViewById(R.id.manjian_image)).setText("包邮");
            freeItem.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_baoyou);
            ((TextView) freeItem.findViewById(R.id.manjian_text)).setText("该商品包邮");
        }
        // Earlier children are removed before items are added, so a recycled convertView
        // holds only the rows of this bind.
        holder.getGiftLayout().removeAllViews();
        holder.getGiftLayout().addView(freeItem);

        // The separator shows only when there are extra promotions. A gift or discount type sets
        // the label, background and title, and a row of any other type is added with the layout's
        // defaults.
        if(tempPromotions != null && tempPromotions.size() > 0) {
            holder.getSeparate().setVisibility(View.VISIBLE);
            holder.getGiftLayout().setVisibility(View.VISIBLE);
            for(Promotion promotion : tempPromotions) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_shopping_manjian, null);
                if ("gift".equals(promotion.getType())) {
                    ((TextView) item.findViewById(R.id.manjian_image)).setText("满赠");
                    item.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_manzhen);
                    ((TextView) item.findViewById(R.id.manjian_text)).setText(promotion.getTitle());

                } else if ("discount".equals(promotion.getType())) {
                    ((TextView) item.findViewById(R.id.manjian_image)).setText("满减");
                    item.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_manjian);
                    ((TextView) item.findViewById(R.id.manjian_text)).setText(promotion.getTitle());
                }
                holder.getGiftLayout().addView(item);
            }
        } else {
            holder.getSeparate().setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches two child views of one recycled row: each getter calls findViewById the first time
     * and returns the stored view after that.
     */
    public class ViewHolder {
        private View baseView;
        private LinearLayout giftLayout;
        private View separate;

        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        public LinearLayout getGiftLayout() {
            if(giftLayout == null) {
                giftLayout = (LinearLayout) baseView.findViewById(R.id.reduction_layout);
            }
            return giftLayout;
        }

        public View getSeparate() {
            if(separate == null) {
                separate = baseView.findViewById(R.id.gift_separate);
            }
            return separate;
        }
    }
}
