/*
 * Settings screen with two actions handled in onClick: checking for an app update through
 * UpdateVersion, and logging out. Logging out clears the cached login through CacheService, sets
 * the application's user to null, shows a toast and closes the screen; the logout row is hidden
 * when no user is logged in when the screen is created.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.view.View;

import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.utils.UpdateVersion;

/**
 * 设置：检查更新、退出登录
 */
public class ConfigActivity extends BaseFragmentActivity {

    private View logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        logoutView = findViewById(R.id.config_logout);
        findViewById(R.id.config_update).setOnClickListener(this);
        logoutView.setOnClickListener(this);
        // 未登录时没有可退出的账号
        logoutView.setVisibility(BaseApplication.getUser_2() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_update:
                new UpdateVersion(this).update();
                break;
            case R.id.config_logout:
                CacheService.cleanLoginUser(context);
                BaseApplication.setUser(null);
                UIUtil.toast(context, "已退出登录");
                finish();
                break;
        }
    }
}
