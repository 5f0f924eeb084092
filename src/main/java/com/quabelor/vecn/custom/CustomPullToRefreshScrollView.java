/*
 * Gives the pull-to-refresh library its own inner ScrollView. After each scroll change, it
 * compares the offset with both ends of the content and calls the border listener. scrollTo is
 * redirected to that inner view.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Pull-to-refresh ScrollView that reports reaching the top or the bottom of its content.
 * scrollTo moves the content, not the refresh header.
 */
public class CustomPullToRefreshScrollView extends PullToRefreshScrollView {
    private OnBorderListener mOnBorderListener;

    public interface OnBorderListener {
        void onBottom(View view);

        void onTop(View view);
    }

    public CustomPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mOnBorderListener == null) {
                    return;
                }
                // When the content is no taller than the view, both onTop and onBottom fire on the
                // same change.
                if (t == 0) {
                    mOnBorderListener.onTop(this);
                }
                View content = getChildAt(0);
                // The bottom is reached once the offset plus the view height covers the content.
                // For example, with 2000 px of content in an 800 px view, t = 1200 triggers
                // onBottom.
                if (content != null && content.getMeasuredHeight() <= t + getHeight()) {
                    mOnBorderListener.onBottom(this);
                }
            }
        };
        // The id read from the XML attributes is cleared, so the inner view does not share this
        // wrapper's id.
        scrollView.setId(NO_ID);
        return scrollView;
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        mOnBorderListener = onBorderListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Only the content scrolls. The wrapper's own scroll position, which shows the pull
        // header, is left alone.
        getRefreshableView().scrollTo(x, y);
    }
}
