package com.quabelor.vecn.custom.view.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs that follows a pager: it gets its tabs from a TabAdapter, reports tab clicks and
 * shows the selected position (and the scroll between two positions).
 */
public interface Indicator {

    interface TabAdapter {
        int getCount();

        View getViewForTab(int position, View convertView, ViewGroup container);
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * selectPercent is 1 for the selected tab, 0 for the others, and in between while the pager scrolls.
     */
    interface OnTransitionListener {
        void onTransition(View tabView, int position, float selectPercent);
    }

    void setTabAdapter(TabAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
