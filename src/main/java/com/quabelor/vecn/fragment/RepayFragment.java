/*
 * Hosts three pages of rebate orders, titled waiting, rebated and invalid, in a ViewPager with tab
 * and underline indicators. View setup is posted to run after the current message, as the existing
 * comment explains. Each page is a RepayListFragment created by the inner pager adapter, and the
 * back button closes the host activity.
 */
package com.quabelor.vecn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicatorEx;

public class RepayFragment extends BaseFragment {

    public static String TAG = RepayFragment.class.getName();

    /**
     * The page titles; their count sets how many pages the pager shows.
     */
    private static final String[] CONTENT = { "等待返利", "已返利","无效订单" };

    private UnderlinePageIndicatorEx mUnderlinePageIndicator;

    private BaseSixthTabActivity activity;

    private ImageButton info;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repay_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager of support-v4 r7 adds its pages as soon as it gets an adapter, which cannot
        // nest in the transaction that adds this fragment, so the views are set up after it.
        getView().post(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    private void initView() {
        // The host must be a BaseSixthTabActivity or this cast throws; the back button listener is
        // set below, so activity is filled in before any click can reach onClick.
        activity = (BaseSixthTabActivity) getActivity();
        getView().findViewById(R.id.left_button).setOnClickListener(this);
        info = (ImageButton) getView().findViewById(R.id.info);
        info.setVisibility(View.VISIBLE);
        // The pages are managed by the activity's support fragment manager, the one passed to this
        // adapter.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getActivity().getSupportFragmentManager());

        ViewPager pager = (ViewPager)getView().findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)getView().findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        mUnderlinePageIndicator = (UnderlinePageIndicatorEx)getView().findViewById(R.id.underline_indicator);
        mUnderlinePageIndicator.setViewPager(pager);
        mUnderlinePageIndicator.setFades(false);
        // The underline indicator is set as the listener the tab indicator passes page changes on
        // to, so it follows the same page as the tabs.
        indicator.setOnPageChangeListener(mUnderlinePageIndicator);
    }

    /**
     * Serves one RepayListFragment per title, three in all, and takes page titles from CONTENT.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return RepayListFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array; for example, position 4 maps to
            // index 1.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_button:
                activity.finish();
                break;
        }
    }
}
