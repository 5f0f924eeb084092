/*
 * Builds a title bar by inflating a layout into this RelativeLayout and wiring its left, title and
 * right TextViews. The constructor reads the XML attributes once; after that, setters change the
 * title and show or hide each side. The left button closes the hosting Activity, while the right
 * button only forwards clicks to a listener the caller sets.
 */
package com.quabelor.vecn.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;

/**
 * Title bar: a back button on the left that finishes the screen, a centred title and an optional
 * right button. Title, right text or icon and the initial visibility come from XML attributes.
 */
public class TitleBar extends RelativeLayout {
    private TextView mLeft;
    private TextView mTitle;
    private TextView mRight;
    private OnRightClickListener mOnRightClickListener;

    public interface OnRightClickListener {
        void onRightClick();
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before the findViewById calls, which find the three TextViews inside
        // the inflated layout.
        inflate(context, R.layout.view_title_bar, this);
        mLeft = (TextView) findViewById(R.id.titlebar_left);
        mTitle = (TextView) findViewById(R.id.titlebar_title);
        mRight = (TextView) findViewById(R.id.titlebar_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitle.setText(a.getString(R.styleable.TitleBar_title));
        String rightText = a.getString(R.styleable.TitleBar_rightText);
        // A result of 0 means no icon attribute, so a drawable is set only when a resource id was
        // given; it goes to the left of the right text.
        int rightIcon = a.getResourceId(R.styleable.TitleBar_rightIcon, 0);
        mRight.setText(rightText);
        if (rightIcon != 0) {
            mRight.setCompoundDrawablesWithIntrinsicBounds(rightIcon, 0, 0, 0);
        }
        mLeft.setVisibility(a.getBoolean(R.styleable.TitleBar_showLeft, true) ? VISIBLE : GONE);
        // Without an explicit showRight attribute, the right button shows only when a right text
        // or an icon was given.
        boolean showRight = a.getBoolean(R.styleable.TitleBar_showRight, rightText != null || rightIcon != 0);
        mRight.setVisibility(showRight ? VISIBLE : GONE);
        a.recycle();

        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // The view's context may be a wrapper around the Activity, so the chain of base
                // contexts is walked until it reaches an Activity or a non-wrapper. If no Activity
                // is found, the click does nothing.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, right clicks are ignored.
                if (mOnRightClickListener != null) {
                    mOnRightClickListener.onRightClick();
                }
            }
        });
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        mOnRightClickListener = onRightClickListener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showRight() {
        mRight.setVisibility(VISIBLE);
    }

    public void hideRight() {
        mRight.setVisibility(GONE);
    }

    public void showLeft() {
        mLeft.setVisibility(VISIBLE);
    }

    public void hideLeft() {
        mLeft.setVisibility(GONE);
    }

    public boolean isShowLeft() {
        return mLeft.getVisibility() == VISIBLE;
    }
}
