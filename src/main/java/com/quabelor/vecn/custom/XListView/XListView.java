/*
 * Adds a TextView as the list's first header and opens or closes it by changing its layout height
 * during vertical drags at the top of the list. Touch handling tracks the last raw Y and applies
 * scaled deltas. On release it either starts a refresh or collapses the header; mPullRefreshing
 * holds the header at full height until stopRefresh. The list registers itself as its own scroll
 * listener and forwards to the listener the caller sets.
 */
package com.quabelor.vecn.custom.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.vecn.R;

/**
 * ListView with a pull-down refresh header (header view 0). Pulling the first row down opens the
 * header; releasing it past its full height starts a refresh, which stopRefresh ends. The caller's
 * scroll listener still gets every scroll callback.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel per pixel of header growth: a 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private TextView mHeaderView;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    /**
     * -1 marks that no last position is known, so the next move measures its delta from itself and
     * adds 0.
     */
    private float mLastY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        // Full header height of 60 dp; at density 2 this is 120 px, the height a pull must pass to
        // start a refresh.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(0xFF666666);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // A list measures a row of height 0 as wrap-content; this keeps the closed header at 0 (an
        // exact height, while pulled, is not bound by it).
        mHeaderView.setMaxHeight(0);
        addHeaderView(mHeaderView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // While a refresh is running the header stays open; stopRefresh collapses it later.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * This list offers no load-more footer, so there is nothing to stop.
     */
    public void stopLoadMore() {
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // The height is kept at 0 or above. The text follows the state: refreshing text during a
        // refresh, release text once past the full height, pull text otherwise.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
        if (mPullRefreshing) {
            mHeaderView.setText(R.string.views_refreshing);
        } else if (lp.height > mHeaderHeight) {
            mHeaderView.setText(R.string.views_release_to_refresh);
        } else {
            mHeaderView.setText(R.string.views_pull_to_refresh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull applies only when the list shows its first row and the header is already
                // open or the finger moves down; upward moves then shrink an open header.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    // Keeps the list pinned to its top, and returning true stops ListView from
                    // also scrolling by the same move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting when a finger is added or lifted makes the next move start from its
                // own position, so the change of pointer adds no jump.
                mLastY = -1;
                break;
            // Up, cancel and other actions end the pull. With a 120 px full height, releasing at
            // 130 px starts a refresh and settles the header at 120. Releasing at 100 px collapses
            // it to 0, or keeps it at 120 if a refresh is already running.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
