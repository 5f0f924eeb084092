/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager's adapter and keeps it in step
 * with the pager. setViewPager makes the indicator the pager's page listener and builds the tabs,
 * and notifyDataSetChanged rebuilds them whenever the adapter changes. A tab click calls the
 * pager's setCurrentItem, the pager reports onPageSelected, and setCurrentItem recolors the tabs
 * and scrolls the chosen one toward the center. Pager callbacks are then forwarded to the listener
 * given to setOnPageChangeListener, so outside code registers there rather than on the pager.
 */
package com.quabelor.uikit.component.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs, one per page, titled by the adapter's page titles. A tab click shows its page;
 * the selected tab is highlighted and scrolled into view. The indicator is the pager's page
 * listener and passes every callback on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Text colors for the selected tab and for every other tab, applied in setCurrentItem.
     */
    private static final int SELECTED_COLOR = 0xFFE4393C;
    private static final int NORMAL_COLOR = 0xFF333333;

    /**
     * Holds one TextView per page in page order; setCurrentItem relies on child i being page i and
     * casts every child to TextView.
     */
    private LinearLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Gets every pager callback after the indicator has handled it; null means nothing is
     * forwarded.
     */
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        // The tab row is the scroll view's only child, and its WRAP_CONTENT width lets it grow
        // wider than the indicator so it can scroll.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Takes the pager's listener slot, so a listener set directly on the pager afterwards
        // would stop the tabs from following page changes.
        viewPager.setOnPageChangeListener(this);
        // Must come after mViewPager is assigned, because notifyDataSetChanged reads the adapter
        // from it.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void notifyDataSetChanged() {
        // Old tabs are dropped first so the row never holds more children than the adapter has
        // pages.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // 12 dp of side padding converted to pixels and truncated: at density 2.0 this is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // A pager without an adapter gets an empty row.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title gives a blank tab instead of skipping it, so tab indexes still match
            // page indexes.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // Copied into a final local so each click listener keeps its own page index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Reapplies the highlight and scroll for the pager's current page on the freshly built
        // tabs.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    /**
     * An item outside 0 to count - 1 leaves every tab unselected and scrolls nowhere.
     */
    public void setCurrentItem(int item) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setSelected(i == item);
            tab.setTextColor(i == item ? SELECTED_COLOR : NORMAL_COLOR);
        }
        final View selected = mTabLayout.getChildAt(item);
        if (selected != null) {
            // Posted so the scroll runs after layout, when the tab's left edge and width are
            // known.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centers the tab: with an indicator 400 px wide and a tab 100 px wide at left
                    // 500, it scrolls to 500 - (400 - 100) / 2 = 350.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before forwarding, so the listener sees the indicator already
        // showing the new page.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
