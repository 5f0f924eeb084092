/*
 * The page has no content. Its behaviour comes from BaseFragmentActivity, and clicks do nothing.
 */
package com.quabelor.vecn.activity;

import android.view.View;

/**
 * Welcome页：BaseFragmentActivity 按类名为它关闭右滑返回，此外没有内容。
 */
public class WelcomeActivity extends BaseFragmentActivity {

    @Override
    public void onClick(View v) {
    }
}
