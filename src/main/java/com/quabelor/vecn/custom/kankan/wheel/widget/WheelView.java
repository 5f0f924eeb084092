/*
 * Draws adapter item views itself, stacked around the current item and shifted by a pixel offset,
 * instead of holding them as children. Drags from a GestureDetector and flings from a Scroller
 * both go through doScroll, which moves the offset and steps the current item through
 * setCurrentItem. When a touch or fling ends, snap animates the leftover offset to 0. Nothing
 * scrolls until onMeasure has set the row height.
 */
package com.quabelor.vecn.custom.kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.quabelor.vecn.custom.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems rows of the adapter with the current item in the middle,
 * scrolls by drag and fling and snaps to an item. The changing listeners hear of every change of
 * the current item, by scroll or by setCurrentItem.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    private int mItemHeight;
    /** Pixels the rows are shifted from the rest position; positive moves them down. */
    private int mOffset;
    private int mLastScrollY;
    private View[] mItemViews = new View[0];

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mLinePaint = new Paint();

    /**
     * When items change, a current index past the end is clamped to the last item (an emptied
     * adapter leaves it as it is). Size and drawing are then redone, since row height and width
     * may differ.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mCurrentItem >= getItemsCount()) {
                setCurrentItem(mCurrentItem);
            }
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so it is negated: a
                // finger moving down gives a positive delta and shifts the rows down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at y 0 and computeScroll applies changes measured from
                // mLastScrollY, so that value must restart at 0. The range allows up to the whole
                // list's height in either direction.
                mLastScrollY = 0;
                int maxY = getItemsCount() * mItemHeight;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // The offset and cached views belong to the old adapter, so both are cleared; the current
        // index is kept.
        mOffset = 0;
        mItemViews = new View[0];
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to index, clamped to the adapter's range; an empty or missing adapter is ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        // The offset is cleared even when the index is unchanged, and listeners are called only on
        // a real change.
        mOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Shifts the rows by delta pixels; each half row passed moves the current item by one.
     */
    private void doScroll(int delta) {
        if (mItemHeight == 0 || getItemsCount() == 0) {
            return;
        }
        // With 40 px rows, offset 0 and a delta of -25, the offset passes -20, so the next item
        // becomes current and the offset becomes 15.
        mOffset += delta;
        int item = mCurrentItem;
        int last = getItemsCount() - 1;
        while (mOffset <= -mItemHeight / 2 && item < last) {
            item++;
            mOffset += mItemHeight;
        }
        while (mOffset >= mItemHeight / 2 && item > 0) {
            item--;
            mOffset -= mItemHeight;
        }
        // At the first and last item the rows cannot be pulled past the end, so an offset pointing
        // beyond it is dropped.
        if ((item == 0 && mOffset > 0) || (item == last && mOffset < 0)) {
            mOffset = 0;
        }
        // setCurrentItem zeroes mOffset, so the remainder is saved and restored around the call.
        int offset = mOffset;
        setCurrentItem(item);
        mOffset = offset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops parent containers from taking over a drag that started here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A fling starts inside the detector call on the up event and leaves the Scroller running;
        // snapping is then left to computeScroll when the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            snap();
        }
        return true;
    }

    private void snap() {
        if (mOffset != 0) {
            mLastScrollY = 0;
            // Scrolls from y 0 by -mOffset over 200 ms, so the deltas fed to doScroll add up to
            // bring the offset back to 0.
            mScroller.startScroll(0, 0, 0, -mOffset, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                snap();
            } else {
                invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every item is built and measured without bounds; the tallest sets the row height and the
        // widest sets the wanted width.
        mItemHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            View item = mAdapter.getItem(i, null, null);
            if (item != null) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = Math.max(mItemHeight, item.getMeasuredHeight());
                maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
            }
        }
        if (mItemHeight == 0) {
            mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        // Wanted height is one row per visible item, for example 5 × 40 px = 200 px, fitted to the
        // parent's spec by resolveSize.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0 || mItemHeight == 0) {
            return;
        }
        // One extra row is drawn on each side so rows shifted by the offset still fill the edges:
        // with 5 visible items, half is 3 and seven rows, -3 to 3, are drawn.
        int half = mVisibleItems / 2 + 1;
        if (mItemViews.length != 2 * half + 1) {
            mItemViews = new View[2 * half + 1];
        }
        int width = getWidth();
        int centerTop = (getHeight() - mItemHeight) / 2;
        for (int i = -half; i <= half; i++) {
            // Each slot passes back the view it drew last time as convertView. When the adapter
            // returns null, for example outside the list, the slot is skipped.
            View item = mAdapter.getItem(mCurrentItem + i, mItemViews[i + half], null);
            if (item == null) {
                continue;
            }
            mItemViews[i + half] = item;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, mItemHeight);
            canvas.save();
            // The current row is centred: in a 200 px view with 40 px rows it starts at 80, and
            // row i is drawn i rows away plus the offset.
            canvas.translate(0, centerTop + i * mItemHeight + mOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, width, centerTop + mItemHeight, mLinePaint);
    }
}
