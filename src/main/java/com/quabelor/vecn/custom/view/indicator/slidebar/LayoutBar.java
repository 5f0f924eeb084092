/*
 * Supplies a bar whose view is inflated once in the constructor and kept for reuse, while
 * onPageScrolled does nothing. Its width and height are read once from the inflated root's layout
 * params.
 */
package com.quabelor.vecn.custom.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Scroll bar whose slide view is inflated from a layout resource.
 * Width and height fall back to the tab size when the layout gives none.
 */
public class LayoutBar implements ScrollBar {
    protected Context context;
    protected View view;
    protected int layoutId;

    protected int height;
    protected int width;
    protected Gravity gravity;

    public LayoutBar(Context context, int id) {
        this(context, id, Gravity.BOTTOM);
    }

    public LayoutBar(Context context, int id, Gravity gravity) {
        this.context = context;
        layoutId = id;
        // The temporary parent, with attachToRoot false, makes the inflater build LayoutParams
        // from the root's size attributes, which getLayoutParams needs below.
        LinearLayout tmeLayout = new LinearLayout(context);

        this.view = LayoutInflater.from(context).inflate(layoutId, tmeLayout, false);

        height = view.getLayoutParams().height;
        width = view.getLayoutParams().width;
        this.gravity = gravity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public int getHeight(int maxHeight) {
        // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 all fall back, so a height of -2 with
        // maxHeight 48 returns 48.
        return height <= 0 ? maxHeight : height;
    }

    @Override
    public int getWidth(int maxWidth) {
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
}
