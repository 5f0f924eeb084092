/*
 * Lets one optional listener follow scroll gestures, narrow touch interception and track scroll
 * position changes. Every touch event first goes through dispatchTouchEvent, which feeds a
 * GestureDetector and then does normal ScrollView dispatch. The detector passes only onScroll on
 * to the listener. Interception is decided by ScrollView first, and the listener is asked only
 * when ScrollView would intercept, so it can veto interception but never force it.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TouchCallbackScrollView extends ScrollView {

    private GestureDetector mGestureDetector;
    /**
     * Null until setOnTouchEventListener is called, and each callback path checks for null before
     * using it.
     */
    private OnTouchEventListener mTouchEventListener;

    public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener) {
        mTouchEventListener = onTouchEventListener;
    }

    public TouchCallbackScrollView(Context context) {
        this(context, null);
    }

    public TouchCallbackScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCallbackScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The detector handles only onScroll; with no listener set it returns true, and that
        // result is unused anyway.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mTouchEventListener != null) {
                    return mTouchEventListener.onScroll(e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored, so gesture handling only observes events and
        // super still gets every one.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchEventListener != null) {
            // The && short-circuits: if ScrollView would not intercept, the listener is not called
            // and the result is false.
            return super.onInterceptTouchEvent(ev) && mTouchEventListener.onScrollViewInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mTouchEventListener != null) {
            mTouchEventListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface OnTouchEventListener {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public boolean onScrollViewInterceptTouchEvent(MotionEvent ev);

        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
