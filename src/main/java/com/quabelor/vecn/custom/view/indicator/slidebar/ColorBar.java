/*
 * Supplies one View, created in the constructor with the given colour as its background, as the
 * slide bar, and answers size and placement queries from stored values. The width field starts at
 * 0, so getWidth returns the caller's maxWidth until setWidth gets a positive value; gravity stays
 * BOTTOM, and onPageScrolled does nothing.
 */
package com.quabelor.vecn.custom.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * Scroll bar drawn as a plain block of one colour. A width or height of zero or less falls back to
 * the tab size.
 */
public class ColorBar implements ScrollBar {
    protected Context context;
    protected View view;
    protected int color;
    protected int height;
    protected int width;
    protected Gravity gravity = Gravity.BOTTOM;

    public ColorBar(Context context, int color, int height) {
        this.context = context;
        this.color = color;
        this.height = height;
        view = new View(context);
        view.setBackgroundColor(color);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getHeight(int maxHeight) {
        return height <= 0 ? maxHeight : height;
    }

    @Override
    public int getWidth(int maxWidth) {
        // Example: width -1 with maxWidth 120 gives 120; width 40 gives 40.
        return width <= 0 ? maxWidth : width;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
