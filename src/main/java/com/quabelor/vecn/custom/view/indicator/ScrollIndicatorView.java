/*
 * Keeps one LinearLayout of FrameLayout cells inside the scroll view, one cell per tab from the
 * TabAdapter. It tracks a current item plus a scroll position and offset fed from the pager.
 * setCurrentItem marks the selected cell and scrolls it to the middle, while onPageScrolled moves
 * the position between tabs; both re-run the transition callbacks and redraw. dispatchDraw
 * measures and draws the ScrollBar's view by hand, sized from the cells at the scroll position.
 */
package com.quabelor.vecn.custom.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quabelor.vecn.custom.view.indicator.slidebar.ScrollBar;

/**
 * Horizontally scrolling tab row. Each tab sits in its own FrameLayout cell; the scroll bar's view
 * is drawn under (or over) the selected tab and slides with the pager.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private LinearLayout mTabs;
    private TabAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnTransitionListener mOnTransitionListener;
    private ScrollBar mScrollBar;
    private int mCurrentItem;
    private int mScrollPosition;
    private float mScrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Stretches the tab row to at least the scroll view's width when the tabs are narrower.
        setFillViewport(true);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        mOnTransitionListener = onTransitionListener;
        updateTransition();
    }

    @Override
    public void setTabAdapter(TabAdapter adapter) {
        mAdapter = adapter;
        int count = adapter.getCount();
        // Surplus cells are removed from the end, so each kept cell still sits at the index its
        // click listener captured.
        while (mTabs.getChildCount() > count) {
            mTabs.removeViewAt(mTabs.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            FrameLayout cell;
            View old = null;
            if (i < mTabs.getChildCount()) {
                cell = (FrameLayout) mTabs.getChildAt(i);
                old = cell.getChildAt(0);
            } else {
                cell = new FrameLayout(getContext());
                final int position = i;
                // A click is reported first and then selected locally, so the indicator updates
                // even with no listener.
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onItemSelected(position);
                        }
                        setCurrentItem(position);
                    }
                });
                mTabs.addView(cell, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The cell's current tab is passed as convertView, and the cell's child is replaced
            // only when the adapter returns a different view.
            View tab = adapter.getViewForTab(i, old, cell);
            if (tab != old) {
                cell.removeAllViews();
                cell.addView(tab);
            }
        }
        // A current item beyond the new count falls back to 0, and the tab states are then
        // reapplied.
        if (mCurrentItem >= count) {
            mCurrentItem = 0;
        }
        setCurrentItem(mCurrentItem);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public void setCurrentItem(int position) {
        mCurrentItem = position;
        // The scroll position follows the selection with no offset, so the bar jumps to the chosen
        // tab.
        mScrollPosition = position;
        mScrollOffset = 0;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
        }
        updateTransition();
        final View cell = mTabs.getChildAt(position);
        if (cell != null) {
            // Posted so the scroll runs after layout, when cell sizes are known. It centres the
            // cell: in a 400 px wide view, a cell at 500 that is 100 wide gives x 350.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(cell.getLeft() - (getWidth() - cell.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        if (mScrollBar != null) {
            mScrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        updateTransition();
        invalidate();
    }

    private void updateTransition() {
        if (mOnTransitionListener == null) {
            return;
        }
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            float percent = 0;
            // Only the tab at the scroll position and the one after it get a share: position 2
            // with offset 0.3 gives tab 2 0.7, tab 3 0.3 and every other tab 0.
            if (i == mScrollPosition) {
                percent = 1 - mScrollOffset;
            } else if (i == mScrollPosition + 1) {
                percent = mScrollOffset;
            }
            View tab = ((ViewGroup) mTabs.getChildAt(i)).getChildAt(0);
            if (tab != null) {
                mOnTransitionListener.onTransition(tab, i, percent);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The CENTENT_BACKGROUND bar is drawn before the tabs, so it appears beneath them; any
        // other gravity draws it on top.
        boolean background = mScrollBar != null && mScrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (background) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (mScrollBar != null && !background) {
            drawScrollBar(canvas);
        }
    }

    private void drawScrollBar(Canvas canvas) {
        View cell = mTabs.getChildAt(mScrollPosition);
        if (cell == null) {
            return;
        }
        View next = mTabs.getChildAt(mScrollPosition + 1);
        float left = cell.getLeft();
        float cellWidth = cell.getWidth();
        // Left and width blend from the current cell toward the next by the offset: lefts 0 and
        // 100, widths 100 and 140, offset 0.5 give left 50 and width 120. At the last cell no
        // blend is done.
        if (next != null) {
            left += (next.getLeft() - cell.getLeft()) * mScrollOffset;
            cellWidth += (next.getWidth() - cell.getWidth()) * mScrollOffset;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ScrollBar sets its own size from the blended cell width and the content height
        // inside the padding.
        int barWidth = mScrollBar.getWidth((int) cellWidth);
        int barHeight = mScrollBar.getHeight(height);
        View bar = mScrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        bar.layout(0, 0, barWidth, barHeight);
        float top;
        switch (mScrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = getPaddingTop();
                break;
            case CENTENT_BACKGROUND:
            case Gravity:
                top = getPaddingTop() + (height - barHeight) / 2f;
                break;
            default:
                top = getHeight() - getPaddingBottom() - barHeight;
                break;
        }
        canvas.save();
        // Adding mTabs.getLeft() moves into the row's coordinates, and the bar is centred within
        // the blended cell width.
        canvas.translate(mTabs.getLeft() + left + (cellWidth - barWidth) / 2f, top);
        bar.draw(canvas);
        canvas.restore();
    }
}
