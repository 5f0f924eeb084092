/*
 * Shows a list of Banner images, each as wide as the screen minus 16dp and 296/600 of that width
 * in height. The type string selects the Banner field that holds the URL: "baners" uses
 * getImageUrl, "bands" uses getImgurl, and any other value leaves only the placeholder. Items are
 * typed List<?>, but getView casts each one to Banner.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Banner;

import java.util.List;

public class NewSpecialSellingAdapter extends BaseAdapter {

    private Context context;

    /**
     * Every element must be a Banner, or the cast in getView throws ClassCastException.
     */
    private List<?> items;

    /**
     * Must be non-null, since getView calls equals on it.
     */
    private String type = "";

    public NewSpecialSellingAdapter(Context context, List<?> items, String type) {

        this.context = context;

        this.items = items;

        this.type = type;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int index) {

        return items.get(index);
    }

    @Override
    public long getItemId(int index) {

        // The position doubles as the item id.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder h;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.item_new_special_selling, null);

            h = new ViewHolder(convertView);

            convertView.setTag(h);
        } else {

            h = (ViewHolder) convertView.getTag();
        }

        Banner sellingBean = (Banner) items.get(index);

        // The name label is always hidden; only the image is shown.
        h.getNameView().setVisibility(View.GONE);

       int width = AndroidUtil.getDisplayMetrics(context).widthPixels-AndroidUtil.dpToPx(16,context);
        // Integer arithmetic. Example: a 1080 px screen with 16dp equal to 48 px gives width 1032
        // and height 1032*296/600 = 509.
        int height = width*296/600;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);

        h.getLogoButton().setLayoutParams(layoutParams);
        // The placeholder is set before loading so a recycled row does not show the previous
        // banner.
        h.getLogoButton().setImageResource(R.drawable.place_616x200);

        if (type.equals("baners")) {
            // Nothing is loaded when the chosen URL is null, so the placeholder stays.
            if (sellingBean.getImageUrl() != null)
                VolleyTool.getInstance(context).displayImage(sellingBean.getImageUrl(),
                        h.getLogoButton(),
                        width,
                        height,
                        false);
        } else if (type.equals("bands")) {
            if (sellingBean.getImgurl() != null)
                VolleyTool.getInstance(context).displayImage(sellingBean.getImgurl(),
                        h.getLogoButton(),
                        width,
                        height,
                        false);
        }
        return convertView;
    }

    /**
     * Each getter looks up its view on first use and caches it, so later binds of a recycled row
     * skip findViewById.
     */
    private class ViewHolder {

        private View baseView;

        private LinearLayout specialLayout;

        private ImageView logoButton;

        private TextView nameView;

        public ViewHolder(View baseView) {

            this.baseView = baseView;
        }

        public LinearLayout getSpecialLayout() {

            if (specialLayout == null)

                specialLayout = (LinearLayout) baseView.findViewById(R.id.special_selling_layout);

            return specialLayout;
        }

        public ImageView getLogoButton() {

            if (logoButton == null)

                logoButton = (ImageView) baseView.findViewById(R.id.special_button_logo);

            return logoButton;
        }

        public TextView getNameView() {

            if (nameView == null)

                nameView = (TextView) baseView.findViewById(R.id.special_text_name);

            return nameView;
        }
    }
}
