/*
 * Signs users in either through a third-party platform or with phone and password, and reports
 * results as LoginEvent objects posted on the default EventBus rather than as return values. For
 * QQ, WeChat and Sina Weibo, loginByPlatform authorizes through ShareSDK. On completion it passes
 * the platform's user id and name to the platform login, which signs the query and posts it to the
 * user endpoint. Alipay instead opens a signed authorization URL through Nav. Callers must
 * subscribe to LoginEvent to learn the outcome, including the no-network case.
 */
package com.quabelor.vecn.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.quabelor.http.HttpManger;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.vecn.activity.BaseFragmentActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.event.LoginEvent;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

	public static final String ALIPAY_APP_KEY = "YOUR_ALIPAY_APP_KEY";
	public static final String ALIPAY_APP_PARTNER = "YOUR_ALIPAY_PARTNER";

	/**
	 * Builds the Alipay quick-login URL. The sign is the MD5 of the parameter string with the key
	 * appended directly after it. The unsigned string, the sign and sign_type=MD5 are then joined
	 * into the gateway query, so any change to params must happen before hashing or the sign no
	 * longer matches.
	 */
	public static String quickAlipayLoginURL() {
		String params = "_input_charset=utf-8&partner=" + ALIPAY_APP_PARTNER + "&return_url=http://app.example/alipaylogin.htm&service=alipay.auth.authorize&target_service=user.auth.quick.login";
		String sign = ApiEncryptService.MD5(params + ALIPAY_APP_KEY);
		String uri = "https://mapi.alipay.com/gateway.do?" + params + "&sign=" + sign + "&sign_type=MD5";
		
		return uri;
	}

	/**
	 * Selects the login route: ALIPAY goes through the URL above, the others through ShareSDK
	 * authorization.
	 */
	public static enum Type {
		QQ, WEIXIN, SINA, ALIPAY, WXMOMENT
	}

	public static void loginByPlatform(final Activity context, final Type type) {
		if (Type.ALIPAY == type) {
			Nav.from(context).toUri(quickAlipayLoginURL());
		} else {
			// Starts from the Sina Weibo platform; the switch replaces it for QQ and WEIXIN, and
			// any other type keeps Sina Weibo.
			Platform platf = ShareSDK.getPlatform(context, SinaWeibo.NAME);

			switch (type) {
			case SINA:
				platf = ShareSDK.getPlatform(context, SinaWeibo.NAME);
				break;
			case QQ:
				platf = ShareSDK.getPlatform(context, QQ.NAME);
				break;
			case WEIXIN:
				platf = ShareSDK.getPlatform(context, Wechat.NAME);
				break;
			}

			final Platform platform = platf;
			// The listener is attached before authorize() so the callbacks of this authorization
			// reach it.
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					Log.e("login", "onError");
					EventBus.getDefault().post(new LoginEvent(false, null, "授权失败，请重试！"));
				}

				@Override
				public void onComplete(final Platform plat, int action, HashMap<String, Object> res) {
					Log.e("login", "onComplete");
					// Takes the user id and name from the platform's stored data and runs login on
					// the activity's UI thread, so the HTTP request starts from there.
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							login(context, plat.getDb().getUserId(), plat.getDb().getUserName(), type);
						}
					});
				}

				@Override
				public void onCancel(Platform plat, int action) {
					Log.e("login", "onCancel");
					// Cancel is posted as a failure with an empty message, while an error carries
					// text, so subscribers can tell the two apart.
					EventBus.getDefault().post(new LoginEvent(false, null, ""));
				}
			});
			platform.authorize();
		}
	}

	/**
	 * 第三方平台登录
	 */
	public static void login(final Activity context, String uid, String name, Type type) {
		// Without a connection no request is made and a failed event is posted straight away.
		if (ConnectionUtil.haveConnection(context)) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("source", BaseApplication.appChanle);
			params.addQueryStringParameter("ver", "1.0");
			params.addQueryStringParameter("app", "android");
			params.addQueryStringParameter("openid", uid);
			// Maps the type to the server's short name; for example, WEIXIN is sent as wx.
			switch (type) {
			case SINA:
				params.addQueryStringParameter("type", "sina");
				break;
			case QQ:
				params.addQueryStringParameter("type", "qq");
				break;
			case WEIXIN:
				params.addQueryStringParameter("type", "wx");
				break;
			case ALIPAY:
				params.addQueryStringParameter("type", "alipay");
				break;
			}
			params.addQueryStringParameter("name", name);
			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			// api_sign is computed over every query parameter added so far, so it must stay the
			// last one added; anything added after it is sent unsigned.
			params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

			HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?c=user&a=huConnection", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Code 00000 marks success. A missing code makes getString throw, which
						// lands in the catch below as a failed event carrying the JSON error text.
						if (jsonObject.getString("code").equals("00000")) {

							Log.e("login", "successpost " + System.currentTimeMillis());
							// optString yields an empty string when user is absent; the access
							// token is read from the top level of the response, not from the user
							// object.
							User user = User.parseModel(jsonObject.optString("user"), User.class);
							user.setAccessToken(jsonObject.getString("accessToken"));

							EventBus.getDefault().post(new LoginEvent(true, user, "登录成功"));

						} else {
							EventBus.getDefault().post(new LoginEvent(false, null, jsonObject.getString("desc")));
							Log.e("login", jsonObject.getString("desc"));
						}

					} catch (JSONException e) {
						EventBus.getDefault().post(new LoginEvent(false, null, e.getMessage()));
						Log.e("login", e.getMessage());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					EventBus.getDefault().post(new LoginEvent(false, null, msg));
					Log.e("login", msg);
				}

				@Override
				public boolean onBeforeSuccess() {
					// Reports whether a context was supplied; here it is the activity passed to
					// login.
					return context == null ? false : true;
				}

			});
		} else {
			EventBus.getDefault().post(new LoginEvent(false, null, "无网络状态，请检查网络"));
		}

	}

	/**
	 * Phone and password login with the same LoginEvent contract as the platform login, but
	 * without a source parameter and with optional cached profile fields.
	 */
	public static void login(final BaseFragmentActivity context, String phone, String password) {
		if (ConnectionUtil.haveConnection(context)) {
			RequestParams params = new RequestParams();
			// Cached sex and birthday are sent only when CacheService has an entry, and an empty
			// field is sent as an empty string.
			if (CacheService.getUserAge(context) != null) {
				params.addQueryStringParameter("sex", TextUtils.isEmpty(CacheService.getUserAge(context).getSex()) ? "" : CacheService.getUserAge(context).getSex());
				params.addQueryStringParameter("birthday", TextUtils.isEmpty(CacheService.getUserAge(context).getBirth()) ? "" : CacheService.getUserAge(context).getBirth());
			}

			params.addQueryStringParameter("phone", phone);
			// The password goes in the request body, so it is not among the query parameters
			// passed to getApiSign.
			params.addBodyParameter("password", password);
			params.addQueryStringParameter("ver", "1.0");
			params.addQueryStringParameter("app", "android");
			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

			HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?a=login&c=user", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {

						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.getString("code").equals("00000")) {

							User user = User.parseModel(jsonObject.optString("user"), User.class);

							user.setAccessToken(jsonObject.getString("accessToken"));

							EventBus.getDefault().post(new LoginEvent(true, user, "登录成功"));

						} else {
							EventBus.getDefault().post(new LoginEvent(false, null, jsonObject.getString("desc")));
						}

					} catch (JSONException e) {
						EventBus.getDefault().post(new LoginEvent(false, null, e.getMessage()));
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					EventBus.getDefault().post(new LoginEvent(false, null, msg));
				}

				@Override
				public boolean onBeforeSuccess() {
					return context == null ? false : true;
				}

			});
		} else {

			EventBus.getDefault().post(new LoginEvent(false, null, "无网络状态，请检查网络"));
		}

	}

}
