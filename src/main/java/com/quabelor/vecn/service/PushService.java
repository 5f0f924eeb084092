/*
 * Sets up JPush and binds the logged-in user's id as the push alias. init must run first, because
 * it stores the context that setPushAlias later uses, and setPushAlias also needs a logged-in
 * user. When JPush reports timeout code 6002, the callback schedules a retry through mHandler
 * after 60 seconds, which calls setPushAlias again.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quabelor.vecn.application.BaseApplication;

import java.util.Set;

/**
 * 消息推送
 */
public class PushService {

	private static final int MSG_SET_ALIAS = 1001;
	private static String TAG = "PushService";
	/**
	 * Set only by init; setPushAlias reads its application context.
	 */
	private static Context context;

	public static void init(Context context) {
		PushService.context = context;
		// debug
		JPushInterface.setDebugMode(true);
		// sdk初始化
		JPushInterface.init(context);
	}

	public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// 延迟 60 秒来调用 Handler 设置别名
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
				break;
			}
		}

	};
	public static void setPushAlias(){
		JPushInterface.setAlias(context.getApplicationContext(), BaseApplication.getUser_2().getUserId(), mAliasCallback);
	}

	/**
	 * Created when the class loads, so it posts to the Looper of the thread that first loads
	 * PushService.
	 */
	public static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				setPushAlias();
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

}
