/*
 * Sends the launch on by checking CacheService.isSeem. When it is false, the person-selection
 * screen opens. Otherwise Nav opens the shop home page. The screen then finishes, so Back never
 * returns to it.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.CacheService;

/**
 * Start页：应用的入口。首页从未显示过（首次运行）时打开身份选择页，否则打开首页，然后关闭。
 */
public class StartActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CacheService.isSeem(this)) {
            startActivity(new Intent(this, PersonSelectActivity.class));
        } else {
            Nav.from(this).toUri("http://h5.shop.example/index.html");
        }
        // finish runs on both branches, after the next screen has been requested.
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
