/*
 * Arranges a header, the refreshable view and a footer in a vertical LinearLayout. The header and
 * footer start at height 0, and the view in the middle takes the remaining space.
 * onInterceptTouchEvent takes over a gesture once startPull picks a direction. onTouchEvent then
 * sets the header or footer height from the total drag. On release, startRefresh is called if the
 * height reached the threshold; otherwise onRefreshComplete collapses both. While refreshing,
 * touches are left to the children until onRefreshComplete is called.
 */
package com.quabelor.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;

/**
 * A refreshable view between a header and a footer. Pulling down at the top (or up at the end, as
 * the mode allows) past the threshold shows the header (footer) as refreshing and calls the
 * listener; onRefreshComplete hides it again. onRefreshStart starts a pull-down refresh from code.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * The header or footer height is the drag distance divided by this, so a 240 px drag gives 120
     * px.
     */
    private static final float FRICTION = 2f;

    /**
     * Says which ends may start a pull; DISABLED turns touch handling off entirely.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private TextView mHeader;
    private TextView mFooter;
    private OnRefreshListener2<T> mOnRefreshListener;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * Checked only for pulling from the start; pulling from the end ignores it.
     */
    private boolean mOverScrollEnabled = true;
    private boolean mRefreshing;
    /**
     * 60 dp. A pull must reach it to refresh, and the header or footer is held at this height
     * while refreshing.
     */
    private final int mThreshold;
    /**
     * Moves within the system touch slop never start a pull, so taps and small moves stay with the
     * child.
     */
    private final int mTouchSlop;
    /**
     * Y of the last down event. Moves are measured from here, so the height follows the total
     * drag.
     */
    private float mDownY;
    /** 1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise. */
    private int mPullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = newLoadingView(context);
        mFooter = newLoadingView(context);
        // Called from this constructor, so a subclass's version runs before that subclass's own
        // fields are initialised.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Weight 1 with height 0 makes the view take whatever space the header and footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the view that scrolls between header and footer; called from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private static TextView newLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF666666);
        return view;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    /** Shows the header as refreshing and calls onPullDownToRefresh, as if the user had pulled. */
    public void onRefreshStart() {
        startRefresh(1);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // Also used when a drag is released below the threshold, so both ends collapse and the
        // direction is cleared.
        mPullDirection = 0;
        setLoadingHeight(mHeader, 0);
        setLoadingHeight(mFooter, 0);
    }

    private void startRefresh(int direction) {
        mRefreshing = true;
        // The opposite end is collapsed and the chosen end is held at the threshold. Without a
        // listener, the change is only visual.
        mPullDirection = 0;
        TextView shown = direction > 0 ? mHeader : mFooter;
        setLoadingHeight(direction > 0 ? mFooter : mHeader, 0);
        setLoadingHeight(shown, mThreshold);
        shown.setText(R.string.views_refreshing);
        if (mOnRefreshListener != null) {
            if (direction > 0) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setLoadingHeight(TextView view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Heights are clamped at 0, and setLayoutParams triggers the new layout.
        lp.height = Math.max(0, height);
        view.setLayoutParams(lp);
    }

    private boolean startPull(float dy) {
        // Downward moves beyond the slop are checked first. A move within ±slop, or one no mode or
        // readiness allows, leaves the direction at 0.
        if (dy > mTouchSlop && mMode.allowsStart() && mOverScrollEnabled && isReadyForPullStart()) {
            mPullDirection = 1;
        } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
            mPullDirection = -1;
        }
        return mPullDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, nothing is intercepted, so every touch goes to the child.
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which then gets a
                // cancel, and sends it to onTouchEvent.
                return mPullDirection != 0 || startPull(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        // Computed before the switch; on a down event it is not used because mDownY is reset
        // there.
        float dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDirection = 0;
                // Taking the down event keeps the rest of the gesture coming here when no child
                // has taken it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until a direction is picked, moves are consumed but change nothing.
                if (mPullDirection == 0 && !startPull(dy)) {
                    return true;
                }
                int height = (int) (Math.abs(dy) / FRICTION);
                TextView shown = mPullDirection > 0 ? mHeader : mFooter;
                // If the finger goes back past the down point, the active end collapses to 0
                // instead of the other end opening. For example, direction 1 and dy of -30 give a
                // header of 0.
                if ((dy > 0) == (mPullDirection > 0)) {
                    setLoadingHeight(shown, height);
                    // At density 2 the threshold is 120 px, so dy 260 gives height 130 and the
                    // release text.
                    shown.setText(height >= mThreshold ? R.string.views_release_to_refresh
                            : mPullDirection > 0 ? R.string.views_pull_to_refresh : R.string.views_pull_up_to_load);
                } else {
                    setLoadingHeight(shown, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = mPullDirection;
                View pulled = direction > 0 ? mHeader : mFooter;
                // Compares the height the header or footer actually has now; with no direction it
                // just resets.
                if (direction != 0 && pulled.getLayoutParams().height >= mThreshold) {
                    startRefresh(direction);
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }
}
