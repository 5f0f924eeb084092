/*
 * A TextView that paints the current date and time in red over its normal text, on a canvas
 * rotated 30 degrees. The Runnable posted from the constructor invalidates the view and reposts
 * itself one second later, so onDraw picks up a fresh Date every second.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.Date;

public class MyTextView extends TextView {

    private Paint mPaint;

    public MyTextView(Context context) {
        super(context);
        initPaint();
        post(new Runnable() {
            @Override
            public void run() {

                invalidate();
                postDelayed(this, 1000);

            }
        });
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(30);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(30);
        canvas.drawText(new Date().toString(), 30, 30, mPaint);
    }
}
