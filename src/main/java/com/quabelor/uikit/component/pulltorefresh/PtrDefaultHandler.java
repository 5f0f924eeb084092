package com.quabelor.uikit.component.pulltorefresh;

import android.view.View;

/**
 * Handler that lets a pull start whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
