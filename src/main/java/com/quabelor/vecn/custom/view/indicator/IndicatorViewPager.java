/*
 * Keeps an Indicator and a ViewPager in step. Tab clicks move the pager, and the pager's scroll
 * and selection callbacks move the indicator. setAdapter hands one IndicatorFragmentPagerAdapter
 * to both sides. That adapter wraps a FragmentPagerAdapter that asks it for the page count and
 * fragments, and it holds the indicator so a data change can rebuild the tabs.
 */
package com.quabelor.vecn.custom.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins an Indicator to a ViewPager: the adapter gives both the tab views and the page fragments,
 * a tab click moves the pager and the pager moves the indicator. The pager keeps one page listener,
 * which this class installs.
 */
public class IndicatorViewPager {
    private Indicator mIndicator;
    private ViewPager mViewPager;
    private IndicatorFragmentPagerAdapter mAdapter;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        mIndicator = indicator;
        mViewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                mViewPager.setCurrentItem(position, true);
            }
        });
        // setOnPageChangeListener replaces any earlier listener, and a later call by other code
        // would cut the indicator off from the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setPageOffscreenLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        mAdapter = adapter;
        // The adapter must know the indicator before notifyDataSetChanged can refresh the tabs.
        // The indicator then gets the tabs and the pager's current page.
        adapter.mIndicator = mIndicator;
        mViewPager.setAdapter(adapter.mPagerAdapter);
        mIndicator.setTabAdapter(adapter);
        mIndicator.setCurrentItem(mViewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
        // The indicator is also set directly, so it matches even when the pager reports no page
        // selection, as when the item is already current.
        mIndicator.setCurrentItem(item);
    }

    public static abstract class IndicatorFragmentPagerAdapter implements Indicator.TabAdapter {
        private final FragmentPagerAdapter mPagerAdapter;
        private Indicator mIndicator;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            // The page count comes from the same getCount as the tabs, so pages and tabs agree.
            mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        public void notifyDataSetChanged() {
            mPagerAdapter.notifyDataSetChanged();
            // Before setAdapter has given an indicator, only the pager is refreshed.
            if (mIndicator != null) {
                mIndicator.setTabAdapter(this);
            }
        }
    }
}
