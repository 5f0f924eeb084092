/*
 * Adds a centred TextView header to PtrFrameLayout. The header text changes with the state the
 * base class reports: pull, release, or refreshing.
 */
package com.quabelor.uikit.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quabelor.vecn.R;

/**
 * PtrFrameLayout with a text header that tells the user to pull, to release, or that it refreshes.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private TextView mHeader;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built here but attached only in onFinishInflate, after the base class has taken child 0
        // as the content. Adding it earlier would make the header child 0.
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xFF666666);
        int padding = (int) (18 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(0, padding, 0, padding);
        mHeader.setText(R.string.views_pull_to_refresh);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setHeaderView(mHeader);
    }

    @Override
    protected void onHeaderState(boolean overThreshold, boolean refreshing) {
        // Refreshing wins over the threshold. Past the threshold the text says release; otherwise
        // it says pull.
        mHeader.setText(refreshing ? R.string.views_refreshing
                : overThreshold ? R.string.views_release_to_refresh : R.string.views_pull_to_refresh);
    }
}
