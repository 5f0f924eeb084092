/*
 * Tints a tab's text by how far it is selected, so it fades from the unselected to the selected
 * colour as selectPercent goes from 0 to 1. The colours default to red and gray; setColorId
 * replaces both from resources and returns this for chaining. Tab views that are not TextViews are
 * left as they are.
 */
package com.quabelor.vecn.custom.view.indicator.transition;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quabelor.vecn.custom.view.indicator.Indicator;

/**
 * Blends a text tab's colour between the unselected and the selected colour as it gets selected.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private int selectColor = Color.RED;
    private int unSelectColor = Color.GRAY;

    public OnTransitionTextListener() {
    }

    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = context.getResources().getColor(selectColorId);
        unSelectColor = context.getResources().getColor(unSelectColorId);
        return this;
    }

    @Override
    public void onTransition(View tabView, int position, float selectPercent) {
        if (tabView instanceof TextView) {
            ((TextView) tabView).setTextColor(blend(selectPercent));
        }
    }

    private int blend(float percent) {
        // Clamped to 0..1, so 1.3 acts as 1; each ARGB channel is then mixed on its own and
        // truncated, e.g. red 100 to 200 at 0.25 gives 125.
        float p = Math.max(0, Math.min(1, percent));
        return Color.argb(
                (int) (Color.alpha(unSelectColor) + (Color.alpha(selectColor) - Color.alpha(unSelectColor)) * p),
                (int) (Color.red(unSelectColor) + (Color.red(selectColor) - Color.red(unSelectColor)) * p),
                (int) (Color.green(unSelectColor) + (Color.green(selectColor) - Color.green(unSelectColor)) * p),
                (int) (Color.blue(unSelectColor) + (Color.blue(selectColor) - Color.blue(unSelectColor)) * p));
    }
}
