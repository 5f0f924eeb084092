/*
 * Draws the normal TextView content on a canvas turned 45 degrees counter-clockwise about the
 * view's centre, while measuring and layout stay unrotated.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn rotated about its centre, as a corner ribbon.
 */
public class RotateTextView extends TextView {
    private static final int DEGREES = -45;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation so it touches only this view's own drawing, not
        // what the parent draws after it.
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
