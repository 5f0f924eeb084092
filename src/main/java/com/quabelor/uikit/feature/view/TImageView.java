/*
 * Adds nothing to ImageView: its three constructors only pass their arguments to the matching
 * ImageView constructors, so it inflates and behaves exactly like ImageView.
 */
package com.quabelor.uikit.feature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The kit's ImageView, used for review stars and photos.
 */
public class TImageView extends ImageView {

    public TImageView(Context context) {
        super(context);
    }

    public TImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
