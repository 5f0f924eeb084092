/*
 * Shows the page from the intent's url extra in a WebView with JavaScript on and the page fitted
 * to the screen width. The title bar uses the intent's title extra when there is one; otherwise,
 * after each page finishes loading, it shows that page's own title. Links load inside the same
 * view, and the back key walks back through the view's history before the activity closes.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.ProgressWebView;
import com.quabelor.vecn.custom.TitleBar;

/**
 * 应用内网页：标题栏显示 "title"，网页打开 "url"。
 * Nav 打开没有界面处理的地址时不给 title，这时标题栏显示网页自己的标题。
 */
public class BrowserActivity extends BaseFragmentActivity {

    private TitleBar titlebar;
    private ProgressWebView webView;
    /**
     * Kept so onPageFinished can tell whether the intent supplied a title.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        webView = (ProgressWebView) findViewById(R.id.webView);

        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titlebar.setTitle(title);
        }

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode makes the page start zoomed out to fit the
        // screen width.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // 网页内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so following links keeps the title in step with the
                // page currently shown.
                if (TextUtils.isEmpty(title) && view.getTitle() != null) {
                    titlebar.setTitle(view.getTitle());
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先退回上一个网页
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // With no history left, back goes to the base class, as any other key does.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }
}
