/*
 * Loads a payment page from the "html_url" extra in a WebView and checks each navigation's URL for
 * success markers. On success, or on back when the title bar shows its left button, it starts
 * PayStatusActivity with the order, the status flag and app_pay false, then finishes.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.ProgressWebView;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.model.Order;

import java.lang.reflect.Method;

public class PayBrowserActivity extends BaseFragmentActivity {

	private String openUrl;
	private ProgressWebView webView;
	private boolean status;
	private Order order;
	
	private TitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_browser);
		titlebar = (TitleBar)findViewById(R.id.titlebar);
		webView = (ProgressWebView) findViewById(R.id.webView);
		initData();
	}
	
	/**
	 * Used only below API 11. It reads the WebView's zoom buttons controller by reflection and
	 * logs whether it auto-dismisses; any failure is caught and printed.
	 */
	private void getControlls() {
		try {
			Class<?> webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			ZoomButtonsController c = (ZoomButtonsController) method.invoke(webView);
			Boolean isautodismiss = c.isAutoDismissed();
			Log.e("zoom_controll", String.valueOf(isautodismiss));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		openUrl = getIntent().getStringExtra("html_url");
		order = (Order)getIntent().getSerializableExtra("order");
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		// setDisplayZoomControls exists from API 11, so these devices keep pinch zoom with the
		// on-screen buttons hidden.
		if (Build.VERSION.SDK_INT >= 11) {
			ws.setBuiltInZoomControls(true);
			ws.setDisplayZoomControls(false);
		}else{
			getControlls();
		}
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("pay", url);
				// Success is either a URL containing "asyn_payment_result", or one containing both
				// the return callback marker and "result=success"; otherwise status stays false.
				// Returning false lets the WebView load every URL itself.
				if(url.contains("asyn_payment_result") || (url.contains("alipay_call_back_url_return") && url.contains("result=success"))){
					status = true;
					Intent intent = new Intent(PayBrowserActivity.this, PayStatusActivity.class);
					intent.putExtra("status", status);
					intent.putExtra("order", order);
					intent.putExtra("app_pay", false);
					startActivity(intent);
					finish();
				}
				return false;
			}
		});
		webView.loadUrl(openUrl);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is always consumed. Only when the left title button is shown does it leave for
			// the status page, carrying whatever status has been recorded.
			if (titlebar.isShowLeft()) {
				Intent intent = new Intent(this, PayStatusActivity.class);
				intent.putExtra("status", status);
				intent.putExtra("order", order);
				intent.putExtra("app_pay", false);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
