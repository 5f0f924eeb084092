/*
 * Decides who owns each drag. ACTION_DOWN claims the gesture from the parent. Each move keeps the
 * claim only while the horizontal distance from the down point is at least the vertical distance.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for use inside a scrolling parent: while a drag is horizontal the parent may not
 * intercept it. No auto-play.
 */
public class ChildViewPagerNoDrum extends ViewPager {
    private float mDownX;
    private float mDownY;

    public ChildViewPagerNoDrum(Context context) {
        super(context);
    }

    public ChildViewPagerNoDrum(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Claiming at once stops the parent from taking the first moves before the
                // direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a down at (100,100), a move to (130,120) gives 30 ≥ 20, so the
                // pager keeps the drag. A move to (110,140) lets the parent take the vertical
                // scroll.
                getParent().requestDisallowInterceptTouchEvent(
                        Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY));
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
