/*
 * Stacks a full-size ViewPager and a centred IndicatorView near the bottom edge in one frame. A
 * page-change listener and setAdapter together keep the indicator's dot count and current dot in
 * step with the pager. The adapter, its pages and their click listeners all come from the caller.
 */
package com.quabelor.uikit.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Image pager with a row of dots along its bottom that follows the page shown. The pages (and
 * their click listeners) come from the caller's adapter.
 */
public class Banner extends FrameLayout {
    private ViewPager mViewPager;
    private IndicatorView mIndicatorView;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorView = new IndicatorView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Keeps the dots 8 dp above the bottom edge, whatever the screen density.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(mIndicatorView, lp);
        // Moves the highlighted dot on every page change, whether from a swipe or from code.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setCurrent(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * Shows the adapter's pages, opening on currentItem.
     */
    public void setAdapter(PagerAdapter adapter, int currentItem) {
        mViewPager.setAdapter(adapter);
        // false jumps straight to the page without a scroll animation.
        mViewPager.setCurrentItem(currentItem, false);
        // The dot count is read from the adapter only at this call.
        mIndicatorView.setCount(adapter.getCount());
        // Reads the position back from the pager, so the highlighted dot matches the page the
        // pager actually shows.
        mIndicatorView.setCurrent(mViewPager.getCurrentItem());
    }

    public IndicatorView getIndicatorView() {
        return mIndicatorView;
    }
}
