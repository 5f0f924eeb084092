/*
 * Draws a translucent white wedge inside the padded bounds, with its angle equal to the stored
 * progress.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Filled pie whose sweep is the progress in degrees (out of 360), drawn from twelve o'clock.
 * setProgress may be called from any thread.
 */
public class PieProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * The field is volatile so that a value written on a background thread is seen by onDraw.
     * postInvalidate schedules the redraw from any thread.
     */
    private volatile int mProgress;

    public PieProgress(Context context) {
        this(context, null);
    }

    public PieProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by the padding, so a non-square area gives an elliptical pie.
        mOval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // A start angle of -90 is twelve o'clock, and the sweep is capped at 360. For example, 90
        // draws a clockwise quarter and 500 draws a full disc.
        canvas.drawArc(mOval, -90, Math.min(mProgress, 360), true, mPaint);
    }
}
