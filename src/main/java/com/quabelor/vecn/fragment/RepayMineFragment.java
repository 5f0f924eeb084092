/*
 * Shows the fragment_repay_mine layout and wires only its left_button, which finishes the hosting
 * activity.
 */
package com.quabelor.vecn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.vecn.R;

/**
 * 我的返利: the rebate family's own page, opened by its tag in the older tab activities.
 */
public class RepayMineFragment extends BaseFragment {

    public static String TAG = RepayMineFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repay_mine, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here, not in onCreateView, because getView() returns the inflated layout only after
        // onCreateView has returned; passing this requires BaseFragment to be a click listener.
        getView().findViewById(R.id.left_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                getActivity().finish();
                break;
        }
    }
}
