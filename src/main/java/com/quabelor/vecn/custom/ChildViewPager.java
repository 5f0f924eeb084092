/*
 * Adds auto-advance and tap reporting to ChildViewPagerNoDrum. A ticker posted on the view's own
 * queue moves forward one page every four seconds, wraps to the first page, and reschedules
 * itself. Attaching to a window starts the ticker and detaching stops it. This class never feeds
 * touches to the gesture detector: callers get it from getGestureDetector and pass events in to
 * receive tap callbacks.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Auto-playing banner pager for use inside a scrolling parent (the touch handling of
 * ChildViewPagerNoDrum). The timer runs while the pager is attached; the gesture detector
 * reports single taps with the current position.
 */
public class ChildViewPager extends ChildViewPagerNoDrum {
    private static final long INTERVAL = 4000;

    private onSimpleClickListener mOnSimpleClickListener;
    private GestureDetector mGestureDetector;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With three pages, index 2 becomes (2 + 1) % 3 = 0. With one page or no adapter,
                // the ticker only reschedules.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public interface onSimpleClickListener {
        void setOnSimpleClickListenr(int position);
    }

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnSimpleClickListener != null) {
                    mOnSimpleClickListener.setOnSimpleClickListenr(getCurrentItem());
                }
                // Returns false so the detector does not report the tap as consumed.
                return false;
            }
        });
    }

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    public void setOnSimpleClickListener(onSimpleClickListener onSimpleClickListener) {
        mOnSimpleClickListener = onSimpleClickListener;
    }

    public void startTimer() {
        // Removing the ticker first leaves only one pending tick, so repeated starts do not speed
        // up the rotation.
        removeCallbacks(mTicker);
        postDelayed(mTicker, INTERVAL);
    }

    public void cancelTimer() {
        removeCallbacks(mTicker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ticker is cancelled before the superclass detaches, so no tick stays queued on a
        // detached view.
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
