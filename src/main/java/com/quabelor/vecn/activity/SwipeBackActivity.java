/*
 * This base activity closes itself when the user flings right from near the left edge of the
 * screen. It can also show a full-screen loading dialog. Touches are only watched, never consumed:
 * each event goes to the gesture detector and then through the normal dispatch.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.quabelor.vecn.R;

/**
 * 右滑返回：从屏幕左边缘向右滑动关闭当前页面，可用 setSwipeBackEnable 关闭；也带全屏等待框。
 */
public class SwipeBackActivity extends FragmentActivity {

    private boolean swipeBackEnable = true;
    private Dialog holdDialog;
    private GestureDetector gestureDetector;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            // The detector is built on the first touch that arrives while swiping is enabled.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // The edge strip is one tenth of the screen width. For example, on a
                        // 1080-pixel screen the fling must start left of x = 108, travel more than
                        // 324 pixels to the right, and move faster sideways than up or down.
                        float edge = getResources().getDisplayMetrics().widthPixels / 10f;
                        if (e1 != null && e1.getX() < edge && e2.getX() - e1.getX() > edge * 3
                                && Math.abs(velocityX) > Math.abs(velocityY)) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The detector's result is ignored, so child views still get every event.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showHoldLoading() {
        holdDialog = new Dialog(this, R.style.dialog_loaing);
        holdDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.global_loading_dialog, null));
        // Back can cancel the dialog, but a tap outside it cannot.
        holdDialog.setCancelable(true);
        holdDialog.setCanceledOnTouchOutside(false);
        holdDialog.show();
    }

    public void hideHoldLoading() {
        if (holdDialog != null && holdDialog.isShowing()) {
            holdDialog.dismiss();
        }
    }
}
