package com.quabelor.vecn.fragment;

/**
 * "Make-up" sub-tab of the older home's group-buy tab (BaseSlideTabActivity): the beauty channel,
 * the same banners and brands from the server as BeautyMallFragment, under its own tag.
 */
public class MakeUpFragment extends BeautyMallFragment {
    public static String TAG = MakeUpFragment.class.getName();
}
