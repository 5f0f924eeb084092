package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (no registry serves it): a
 * FragmentActivity whose sliding menu is laid into the window at once, so the views of the behind
 * content can take fragments right away.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            ((ViewGroup) getWindow().getDecorView()).addView(slidingMenu,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
    }
}
