/*
 * Test screen with one button that opens BrowserActivity on a fixed gift page, passing wap mode on
 * and the alipay flag off. getHtmlString fetches that same page through HttpManger and logs the
 * raw HTML when the request succeeds.
 */
package com.quabelor.vecn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.quabelor.http.HttpManger;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ClockTest extends BaseActivity {

	private Context context;
	private String url="http://www.shop.example/?ctl=mobile&act=goods_detail&id=4142";
	private String giftUrl="http://mob.shop.example/?ctl=special&act=newer";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_test);
		context=this;
		findViewById(R.id.btn).setOnClickListener(this);
	}
	private void getHtmlString() {
		// Plain GET with no parameters; the body arrives as a String and is only written to the
		// log, and onFailure does nothing.
		HttpManger.HttpSend(this, HttpRequest.HttpMethod.GET, giftUrl, null, new RequestCallBack<String>() {

			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String html = responseInfo.result;
				Log.e("result", html);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				
			}
			
			@Override
			public boolean onBeforeSuccess() {
				
				return this != null;
			}
		});
	}
	
	int i=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
				// BrowserActivity receives the page address under the url key, plus wap and alipay
				// as boolean extras.
				Intent intent = new Intent(this, BrowserActivity.class);
				intent.putExtra("url", giftUrl);
				intent.putExtra("wap", true);
				intent.putExtra("alipay",false);
				startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
