package com.quabelor.vecn.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.vecn.R;

/**
 * Content of the older home's sliding side menu (BaseSlideTabActivity puts it into menu_frame).
 */
public class RightMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_right_menu, null);
    }
}
