/*
 * Draws a horizontal row of equal circles, one per page, and colours the one at the current index
 * differently. The size comes from the count, radius and spacing. onDraw centres the row
 * horizontally and vertically. The setters request a redraw, and setCount also a new measure
 * because the width depends on the count.
 */
package com.quabelor.uikit.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current one in the focus colour.
 */
public class IndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFocusColor = Color.WHITE;
    private int mUnfocusColor = 0x88FFFFFF;
    private int mCount;
    private int mCurrent;
    /**
     * Radius 3 dp; mSpacing is the 8 dp gap between neighbouring circles' edges.
     */
    private final float mRadius;
    private final float mSpacing;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
    }

    public void setFocusColor(int color) {
        mFocusColor = color;
        invalidate();
    }

    public void setUnfocusColor(int color) {
        mUnfocusColor = color;
        invalidate();
    }

    public void setCount(int count) {
        // The count changes the measured width, so the view also needs a new layout, not just a
        // redraw.
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 4 dots at density 2: radius 6, spacing 16, giving 4*12 + 3*16 = 96 px plus padding.
        // max(0, ...) keeps zero dots at width 0 instead of negative.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
        // The row is centred in the full width, and x starts at the first circle's centre.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // If mCurrent is outside 0..count-1, no dot gets the focus colour.
            mPaint.setColor(i == mCurrent ? mFocusColor : mUnfocusColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
