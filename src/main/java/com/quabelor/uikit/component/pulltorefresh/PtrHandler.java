package com.quabelor.uikit.component.pulltorefresh;

import android.view.View;

/**
 * What a PtrFrameLayout asks of its owner: whether a pull may start now, and the refresh itself.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
