/*
 * Puts a header directly above a single content child and moves both down by mOffset.
 * dispatchTouchEvent turns a downward drag into offset once the handler allows it. Children get a
 * cancel so they stop handling the gesture. On release, an offset of at least the header height
 * starts the refresh, holds the header fully shown and calls onRefreshBegin. A shorter drag snaps
 * back. refreshComplete clears the state. Every offset change goes through setOffset, which
 * reports the header state and requests a new layout.
 */
package com.quabelor.uikit.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one content child and a header above it. When the handler allows it, pulling the content
 * down reveals the header; releasing past the header's height keeps it shown and calls
 * onRefreshBegin, and refreshComplete puts it away.
 */
public class PtrFrameLayout extends ViewGroup {
    /**
     * The finger's movement is divided by this, so a 170 px drag moves the header 100 px.
     */
    private static final float RESISTANCE = 1.7f;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    /**
     * Pixels the header and content are pushed down; never negative.
     */
    private int mOffset;
    private float mLastY;
    private boolean mPulling;
    private boolean mRefreshing;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first XML child is taken, and only if no content is set; the header is added
        // later through setHeaderView, so child 0 has to be the content.
        if (mContent == null && getChildCount() > 0) {
            mContent = getChildAt(0);
        }
    }

    public void setHeaderView(View header) {
        // A previous header is removed so only one header is ever attached.
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void refreshComplete() {
        mRefreshing = false;
        // Snaps straight back to 0 and reports not refreshing through onHeaderState.
        setOffset(0);
    }

    /** Called whenever the header moves or the refresh starts or ends; for the header's look. */
    protected void onHeaderState(boolean overThreshold, boolean refreshing) {
    }

    private int getHeaderHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private void setOffset(int offset) {
        // Clamped at 0, so dragging back up stops at the resting position.
        mOffset = Math.max(0, offset);
        onHeaderState(mOffset >= getHeaderHeight(), mRefreshing);
        // The offset is applied in onLayout, so a layout pass is needed for it to take effect.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mContent != null) {
            // The content fills the area inside the padding no matter the offset. The header takes
            // the full width and its own height.
            mContent.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop() + mOffset;
        if (mHeaderView != null) {
            // The header's bottom edge meets the content's top, so at offset 0 it sits entirely
            // above the top padding line.
            mHeaderView.layout(0, top - mHeaderView.getMeasuredHeight(), mHeaderView.getMeasuredWidth(), top);
        }
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), top, getPaddingLeft() + mContent.getMeasuredWidth(),
                    top + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without content or a header, or while disabled, touches are dispatched as usual.
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mPulling restarts with every gesture.
                mLastY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the change since the previous event, not since the down event.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // A pull starts only on a downward move, when not refreshing, and when the handler
                // agrees. The children then get a copy of the event as CANCEL so they stop
                // scrolling or pressing.
                if (!mPulling && dy > 0 && !mRefreshing && mPtrHandler != null
                        && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    // Moves in either direction change the offset. Returning true keeps the move
                    // from reaching the children.
                    setOffset(mOffset + (int) (dy / RESISTANCE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // mPtrHandler is non-null here because mPulling is set only when it is. Each
                    // move's share is truncated, so a 300 px drag gives at most 176; with a 150 px
                    // header that starts a refresh.
                    if (mOffset >= getHeaderHeight()) {
                        mRefreshing = true;
                        setOffset(getHeaderHeight());
                        mPtrHandler.onRefreshBegin(this);
                    } else {
                        setOffset(0);
                    }
                    // The release is consumed, since the children were already sent a cancel.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
