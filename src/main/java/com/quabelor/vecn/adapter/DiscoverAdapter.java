/*
 * Renders DiscoverItem rows, each showing the item's image through VolleyTool and its title.
 * Tapping a row hands the item's target URL to Nav, which opens the matching page.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.DiscoverItem;
import com.quabelor.vecn.nav.Nav;

import java.util.List;

/**
 * 发现列表：图片和标题，点击打开条目的目标页面。
 */
public class DiscoverAdapter extends ArrayAdapter<DiscoverItem> {

    private Activity mActivity;

    public DiscoverAdapter(Activity activity, List<DiscoverItem> items) {
        super(activity, 0, items);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when no recycled convertView is offered.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_discover, null);
        }
        final DiscoverItem item = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // The placeholder goes in first, so a recycled row does not keep the previous item's
        // picture while the new one loads.
        image.setImageResource(R.drawable.place_160x160);
        VolleyTool.getInstance(mActivity).displayImage(item.getImageUrl(), image);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        // The listener is replaced on every bind, so a recycled row opens its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(mActivity).toUri(item.getTargetUrl());
            }
        });
        return convertView;
    }
}
