/*
 * Contract for an indicator bar: it sizes itself against the largest allowed height and width,
 * supplies its view and placement, and receives page-scroll progress.
 */
package com.quabelor.vecn.custom.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    enum Gravity {
        TOP,
        TOP_FLOAT,
        BOTTOM,
        BOTTOM_FLOAT,
        Gravity,
        CENTENT_BACKGROUND
    }

    int getHeight(int maxHeight);

    int getWidth(int maxWidth);

    View getSlideView();

    Gravity getGravity();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
