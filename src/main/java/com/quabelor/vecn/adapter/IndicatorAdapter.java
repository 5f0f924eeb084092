/*
 * Supplies tab labels and pages to IndicatorViewPager. Each tab is a TextView one sixth of the
 * screen wide, and each page is a MainPageFragment; tab types 2 and 3 also get id, type and url
 * arguments. Selection lives in the Tabs objects, and changeState moves the selected flag from
 * lastPosition to the new tab. The page count is the number passed to the constructor, not the
 * size of the tab list.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.view.indicator.IndicatorViewPager;
import com.quabelor.vecn.fragment.MainPageFragment;
import com.quabelor.vecn.model.Tabs;

import java.util.ArrayList;
import java.util.List;

public class IndicatorAdapter extends
        IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private LayoutInflater inflate;
    private Context mContext;
    /**
     * Index of the selected tab. It starts at 0 to match the constructor marking the first tab. A
     * value of -1 makes changeState skip clearing the old tab.
     */
    public int lastPosition = 0;
    private List<Tabs> tabs = new ArrayList<Tabs>();
    private int finalWidth;
    private Fragment fragment;
    private int width;
    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public IndicatorAdapter(FragmentManager fragmentManager, Context context,
                            List<Tabs> mtabs, int Count) {
        super(fragmentManager);
        this.mContext = context;
        this.tabs = mtabs;

        // The tab list must not be empty, or get(0) throws IndexOutOfBoundsException.
        tabs.get(0).setSelect(true);
        // Count must not exceed tabs.size(), since both getViewForTab and getFragmentForPage index
        // tabs by position.
        this.Count = Count;
        inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = AndroidUtil.getDisplayMetrics(context);
        // Screen width is read once here and reused for every tab.
        width = metrics.widthPixels;
    }

    public void changeState(int potision) {

        // The old tab's flag is cleared before the new one is set, so at most one tab is marked
        // through this method.
        if (lastPosition != -1) {
            tabs.get(lastPosition).setSelect(false);
        }
        tabs.get(potision).setSelect(true);
        lastPosition = potision;
        notifyDataSetChanged();
    }

    private int Count;

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public View getViewForTab(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.tab_top, parent, false);
        }
        TextView textView = (TextView) convertView;
        // Example: a 1080 px wide screen gives 180 px per tab, each 36dp high.
        finalWidth = width
                / (6);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(

                finalWidth, AndroidUtil.dpToPx(36, mContext));
        textView.setLayoutParams(layoutParams);
        textView.setText(tabs.get(i).getName());

        // Padding is in raw pixels, not dp.
        textView.setPadding(30, 0, 30, 0);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        Bundle bundle;
        // Type 1 gets no arguments. Types 2 and 3 get identical arguments. Any other type returns
        // whatever fragment this field last held, or null before the first call.
        switch (tabs.get(position).getType()) {
            case 1:
                fragment = new MainPageFragment();
                break;

            case 2:
                bundle = new Bundle();
                bundle.putString("id", tabs.get(position).getId());
                bundle.putInt("type", tabs.get(position).getType());
                bundle.putString("url", tabs.get(position).getUrl());
                fragment = new MainPageFragment();
                fragment.setArguments(bundle);

                break;

            case 3:
                bundle = new Bundle();
                bundle.putString("id", tabs.get(position).getId());
                bundle.putInt("type", tabs.get(position).getType());
                bundle.putString("url", tabs.get(position).getUrl());
                fragment = new MainPageFragment();
                fragment.setArguments(bundle);


                break;

            default:
                break;
        }

        return fragment;
    }

    public interface ItemClickListener {
        void click(int position);
    }
}
