/*
 * Starts payments with the Alipay and WeChat SDKs. The Alipay path builds a signed order string,
 * runs the SDK call on a new thread and sends its result string back through a Handler, which maps
 * it to PayResult.onComplete or onError. The WeChat path hands a prepared PayReq to the WeChat app
 * and reports nothing back here.
 */
package com.quabelor.vecn.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Aliapp;
import com.quabelor.vecn.model.WeixinPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

/**
 * 支付工具类
 */
public class PayService {
	/**
	 * Message codes for the handler; this class sends only RQF_PAY, and RQF_LOGIN shares its
	 * branch.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";// 微信支付APPID

	/**
	 * 发起支付宝
	 * 
	 * @param context
	 * @param payResult
	 */
	public static void pay(final Activity context, Aliapp aliapp, final PayResult payResult) {
		try {
			// Handler() binds to the Looper of the calling thread, so pay must be called from a
			// thread with a Looper, normally the UI thread, and PayResult runs there.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (payResult != null) {
						if (msg == null || msg.obj == null) {
							payResult.onError();
							return;
						}
						switch (msg.what) {
						case RQF_PAY:
						case RQF_LOGIN: {
							// Only a result starting with resultStatus={9000} counts as success.
							// Any other status, a null result or an unknown what goes to onError.
							if (msg.obj.toString().startsWith("resultStatus={9000}"))
								payResult.onComplete();
							else
								payResult.onError();
							break;
						}
						default:
							payResult.onError();
							break;
						}
					}
				}
			};
			String info = aliapp.getNewOrderInfo();
			// The sign is URL-encoded as UTF-8 and, like sign_type, wrapped in double quotes when
			// appended to the order info.
			String sign = URLEncoder.encode(aliapp.getSign(), "UTF-8");
			String sign_type = aliapp.getSign_type();

			info += "&sign=\"" + sign + "\"&sign_type=\"" + sign_type + "\"";

			final String orderInfo = info;

			Thread thread = new Thread() {
				@Override
				public void run() {
					// AliPay.pay returns its result string only when the payment ends, so it runs
					// off the calling thread.
					AliPay alipay = new AliPay(context, handler);
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		} catch (Exception ex) {
			// A failure while building the order string shows a toast, and PayResult is not
			// called.
			ex.printStackTrace();
			Toast
					.makeText(context, R.string.remote_call_failed,
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发起微信支付
	 * 
	 * @param context
	 * @param object
	 */
	public static void pay(final Activity context, WeixinPay object) {
		// Nothing happens unless retcode is 0, and no callback reports that case.
		if (object != null && object.getRetcode() == 0) {
			// 替换成自己的
			IWXAPI weixinApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
			PayReq payRequest = new PayReq();
			payRequest.appId = object.getAppid();
			payRequest.partnerId = object.getPartnerId();
			payRequest.prepayId = object.getPrepayid();
			payRequest.timeStamp = object.getTimestamp();
			payRequest.packageValue = object.getmPackage();
			payRequest.nonceStr = object.getNoncestr();
			payRequest.sign = object.getSign();
			weixinApi.registerApp(WX_APP_ID);// 替换成自己的
			weixinApi.sendReq(payRequest);
		}
	}

	public static interface PayResult {
		/**
		 * 支付失败
		 */
		void onError();

		/**
		 * 支付成功
		 */
		void onComplete();
	}

}
