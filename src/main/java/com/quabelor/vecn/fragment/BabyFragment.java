package com.quabelor.vecn.fragment;

/**
 * "Baby" sub-tab of the older home's group-buy tab (BaseSlideTabActivity): the baby sale channel,
 * the same banners and brand groups from the server as SaleMallFragment, under its own tag.
 */
public class BabyFragment extends SaleMallFragment {
    public static String TAG = BabyFragment.class.getName();
}
