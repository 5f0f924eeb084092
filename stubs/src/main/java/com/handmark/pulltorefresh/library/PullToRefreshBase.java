/*
 * Touch handling shares downY: onInterceptTouchEvent records it on a press and takes the gesture
 * only for a downward drag past the touch slop while the list is at its top, onTouchEvent measures
 * the pull from it, and refreshing ignores touches until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for handmark pull-to-refresh's PullToRefreshBase (no registry serves the library): a
 * header above a refreshable view. Pulling down from the top far enough shows the header and calls
 * the listener's onPullDownToRefresh (the library's default mode: pull down only);
 * onRefreshComplete hides the header again. Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LinearLayout header;
    private final TextView headerLabel;
    private final TextView lastUpdatedLabel;
    private final T refreshableView;
    private final int pullDistance;
    private final int touchSlop;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        pullDistance = 6 * padding;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        headerLabel = new TextView(context);
        lastUpdatedLabel = new TextView(context);
        lastUpdatedLabel.setVisibility(GONE);
        header.addView(headerLabel);
        header.addView(lastUpdatedLabel);
        header.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that scrolls under the header; called from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Both flags are ignored here, unlike the library, where they choose the start or end loading
     * layout; a null label hides the last-updated line.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel.setText(label);
                lastUpdatedLabel.setVisibility(label == null ? GONE : VISIBLE);
            }
        };
    }

    /** Shows the header as refreshing and calls the pull-down listener. */
    public void setRefreshing() {
        refreshing = true;
        showHeader("正在刷新...");
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        float pulled = event.getY() - downY;
        boolean farEnough = pulled >= pullDistance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulled > 0) {
                    showHeader(farEnough ? "松开刷新" : "下拉刷新");
                } else {
                    header.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (farEnough) {
                    setRefreshing();
                } else {
                    header.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(GONE);
                break;
        }
        return true;
    }

    private void showHeader(String label) {
        headerLabel.setText(label);
        header.setVisibility(VISIBLE);
    }
}
