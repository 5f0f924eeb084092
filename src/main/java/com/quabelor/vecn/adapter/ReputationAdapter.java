/*
 * Binds each Reputation in the adapter's list to a row inflated from item_reputation, showing the
 * user name, title, content and a strip of five level images. getView reuses a recycled row when
 * the list passes one in, reaching its child views through a ViewHolder kept in the row's tag, so
 * each child is looked up at most once per row view rather than once per bind. The item's point
 * string is parsed as a whole number, and that number picks how many of the five images get the
 * filled drawable.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Reputation;

import java.util.List;

/**
 * Items live in the ArrayAdapter base class and are read back with getItem(position) during
 * binding.
 */
public class ReputationAdapter extends ArrayAdapter<Reputation> {

    /**
     * The layout resource is 0 because getView is overridden and inflates item_reputation itself,
     * so the base class never inflates a row from that id.
     */
    public ReputationAdapter(Context context, List<Reputation> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a fresh ViewHolder stored as its tag. A recycled row already carries one,
        // so the cast in the else branch relies on every row view having been created by this
        // method.
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_reputation,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every bind, which overwrites whatever a recycled row showed for an
        // earlier item.
        holder.getNameView().setText(getItem(position).getUser_name());
        holder.getTitleView().setText(getItem(position).getTitle());
        holder.getContentView().setText(getItem(position).getContent());
        // parseInt throws NumberFormatException for null or non-numeric text, and getView does not
        // catch it. Any whole number parses, including 0 and negatives, and those values reach the
        // default branch.
        int level = Integer.parseInt(getItem(position).getPoint());
        // Each branch sets all five images because a recycled row still carries the backgrounds of
        // the item it last showed. For a point of "3", images 1 to 3 get reputation_level and
        // images 4 and 5 get reputation_no_level.
        switch (level) {
            case 1:
                holder.getLevel1().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel2().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel3().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel4().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel5().setBackgroundResource(R.drawable.reputation_no_level);
                break;
            case 2:
                holder.getLevel1().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel2().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel3().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel4().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel5().setBackgroundResource(R.drawable.reputation_no_level);
                break;
            case 3:
                holder.getLevel1().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel2().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel3().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel4().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel5().setBackgroundResource(R.drawable.reputation_no_level);
                break;
            case 4:
                holder.getLevel1().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel2().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel3().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel4().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel5().setBackgroundResource(R.drawable.reputation_no_level);
                break;
            case 5:
                holder.getLevel1().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel2().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel3().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel4().setBackgroundResource(R.drawable.reputation_level);
                holder.getLevel5().setBackgroundResource(R.drawable.reputation_level);
                break;
            // Values outside 1 to 5 show all five images empty.
            default:
                holder.getLevel1().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel2().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel3().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel4().setBackgroundResource(R.drawable.reputation_no_level);
                holder.getLevel5().setBackgroundResource(R.drawable.reputation_no_level);
                break;
        }
        return convertView;
    }
    /**
     * Caches the child views of one row. Each getter looks up its view in baseView on first use
     * and returns the stored reference afterwards.
     */
    private class ViewHolder{
        private View baseView;
        private ImageView logoView;
        private TextView nameView;
        private ImageView level1;
        private ImageView level2;
        private ImageView level3;
        private ImageView level4;
        private ImageView level5;
        private TextView titleView;
        private TextView contentView;

        public ImageView getLogoView() {
            if(logoView == null) {
                logoView = (ImageView) baseView.findViewById(R.id.reputation_logo);
            }
            return logoView;
        }

        public TextView getNameView() {
            if(nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.reputation_user_name);
            }
            return nameView;
        }

        public ImageView getLevel1() {
        if(level1 == null) {
            level1 = (ImageView) baseView.findViewById(R.id.reputation_level1);
        }
        return level1;
    }

        public ImageView getLevel2() {
            if(level2 == null) {
                level2 = (ImageView) baseView.findViewById(R.id.reputation_level2);
            }
            return level2;
        }

        public ImageView getLevel3() {
            if(level3 == null) {
                level3 = (ImageView) baseView.findViewById(R.id.reputation_level3);
            }
            return level3;
        }

        public ImageView getLevel4() {
            if(level4 == null) {
                level4 = (ImageView) baseView.findViewById(R.id.reputation_level4);
            }
            return level4;
        }

        public ImageView getLevel5() {
            if(level5 == null) {
                level5 = (ImageView) baseView.findViewById(R.id.reputation_level5);
            }
            return level5;
        }

        public TextView getTitleView() {
            if(titleView == null) {
                titleView = (TextView) baseView.findViewById(R.id.reputation_title);
            }
            return titleView;
        }

        public TextView getContentView() {
            if(contentView == null) {
                contentView = (TextView) baseView.findViewById(R.id.reputation_content);
            }
            return contentView;
        }

        /**
         * Only the row view is stored here; no lookup happens until a getter is first called.
         */
        private ViewHolder(View baseView) {
            this.baseView = baseView;
        }
    }
}
