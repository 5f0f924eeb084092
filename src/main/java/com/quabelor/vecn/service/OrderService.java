/*
 * Sends order-related requests (placing and paying an order, paying an existing order again,
 * fetching logistics records and counting unhandled orders) and hands results back through
 * OrderListener. Each request adds the logged-in user's access token when one exists. It then adds
 * the fixed ver and app fields, a timestamp, and an api_sign computed over the query parameters
 * added before it. Three of the four calls invoke beforeModify just before sending and afterModify
 * once when the request ends, with the parsed result or null on failure. In payOrder and
 * twicePayOrder a non-success code shows the server's desc as a toast but still passes the JSON
 * on, so listeners check the code themselves.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.Express;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关请求
 */
public class OrderService {

	/**
	 * Callback pair for one request. afterModify receives a JSONObject, a list or null, and for
	 * some calls the raw response text as the second argument.
	 */
	public static interface OrderListener {
		void beforeModify();
		void afterModify(Object response, String result);
	}


	/**
	 * 下单支付
	 */
	public static void payOrder(final Context context, Order order, final OrderListener listener) {
		RequestParams params = new RequestParams();
		// The token is optional here: without a logged-in user the order request is still sent,
		// just without accessToken.
		if (BaseApplication.getUser_2() != null) {
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
		}
		params.addQueryStringParameter("source", BaseApplication.appChanle);
		params.addQueryStringParameter("addr_id", order.getAddr_id());
		params.addQueryStringParameter("mess", order.getMess());
		params.addQueryStringParameter("is_invoices", order.getIs_invoices());
		// 支付
		if (24 == order.getPayType()) {
			// Pay type 24 is sent as pay_type 20 plus in_app=1. For example, 24 becomes
			// pay_type=20&in_app=1, while 21 is sent unchanged as pay_type=21.
			params.addQueryStringParameter("pay_type", "20");
			params.addQueryStringParameter("in_app", "1");
		} else {
			params.addQueryStringParameter("pay_type", String.valueOf(order.getPayType()));
		}

		// code and coupon_id are optional and are left out when null or empty.
		if (!TextUtils.isEmpty(order.getCode())) {
			params.addQueryStringParameter("code", order.getCode());
		}
		if (!TextUtils.isEmpty(order.getCoupon_id())) {
			params.addQueryStringParameter("coupon_id", order.getCoupon_id());
		}

		// 发票类型不为 -1 时上传发票信息
		if (!"-1".equals(order.getInvoices_type())) {
			// A null invoices_type also passes this check, because the constant is the receiver of
			// equals.
			params.addQueryStringParameter("invoices_type", order.getInvoices_type());
			params.addQueryStringParameter("invoices_class", order.getInvoices_class());
			params.addQueryStringParameter("invoices_cpy", order.getInvoices_cpy());
		}
		params.addQueryStringParameter("order_type", order.getOrder_type());

		params.addQueryStringParameter("ver", "1.0");
		params.addQueryStringParameter("app", "android");
		params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
		// Signed last so the signature covers every query parameter above.
		params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
		// beforeModify runs once the parameters are built and before the request starts.
		if(listener!=null)
			listener.beforeModify();
		HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_BILL_URL + "?c=order&a=add_User_Order", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("addNewOrder", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Log.e("pay", responseInfo.result);
					// A non-success code only raises a toast; the listener still receives the
					// JSONObject and must check code itself.
					if (!jsonObject.getString("code").equals("00000")) {
						UIUtil.toast(context, jsonObject.getString("desc"));
					}
					if(listener!=null)
						listener.afterModify(jsonObject, null);
				} catch (JSONException e) {
					// An unparseable body or missing code gives the listener null for both
					// arguments, the same as a network failure.
					if(listener!=null)
						listener.afterModify(null, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(listener!=null)
					listener.afterModify(null, null);
			}

			@Override
			public boolean onBeforeSuccess() {
				return context == null ? false : true;
			}

		});
	}

	/**
	 * 二次支付
	 * 
	 */
	public static void twicePayOrder(final Context context, String order_sn, String pay_type, final OrderListener listener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_sn", order_sn);
		// Same mapping as payOrder: 24 becomes pay_type 20 with in_app=1. pay_type must be
		// non-null, since equals is called on it.
		params.addQueryStringParameter("pay_type", (pay_type.equals("24") ? "20" : pay_type));
		if (pay_type.equals("24"))
			params.addQueryStringParameter("in_app", "1");
		// Without a logged-in user nothing is sent, and neither listener method is called.
		if (BaseApplication.getUser_2() != null) {
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
			params.addQueryStringParameter("app", "android");
			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
			if(listener!=null)
				listener.beforeModify();
			// Unlike payOrder, this goes to the pay endpoint as a GET.
			HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_PAY_URL + "?c=pay&a=payOrder", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						Log.e("二次支付", responseInfo.result);
						JSONObject jsonObject = new JSONObject(responseInfo.result);

						if (!jsonObject.getString("code").equals("00000")) {
							UIUtil.toast(context, jsonObject.getString("desc"));
						}
						if(listener!=null)
							listener.afterModify(jsonObject, null);
					} catch (JSONException e) {
						e.printStackTrace();
						if(listener!=null)
							listener.afterModify(null, null);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if(listener!=null)
						listener.afterModify(null, null);
					Log.e("error", msg);
				}

				@Override
				public boolean onBeforeSuccess() {
					return context == null ? false : true;
				}
			});
		}

	}

	/**
	 * 获取物流种信息
	 * 
	 * @param order_sn
	 *            订单编号
	 */
	public static void getListExpress(final Context context, String order_sn, final OrderListener listener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_sn", order_sn);
		// As in twicePayOrder, no logged-in user means no request and no listener calls.
		if (BaseApplication.getUser_2() != null) {
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
			params.addQueryStringParameter("app", "android");
			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
			
			if(listener!=null)
				listener.beforeModify();
			HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_KUAIDI_URL + "?a=fast&c=Logistics", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 请求成功
					Log.e("VECN", "物流信息： " + responseInfo.result);

					try {
						List<Express> list = null;
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.getString("code").equals("00000")) {

							String addString = jsonObject.getJSONArray("orders").toString();
							// Quoted "null" strings become empty arrays first, then the remaining
							// bare null values become empty strings. For example,
							// {"a":"null","b":null} turns into {"a":[],"b":""}. Reversing the
							// order would turn "null" into four quote marks and break the JSON.
							addString = addString.replace("\"null\"", "[]");
							Log.e("json1", addString);
							addString = addString.replace("null", "\"\"");
							Log.e("json", addString);
							list = Express.parseList(addString, new TypeToken<List<Express>>() {
							});
						} else if (jsonObject.getString("code").equals("10002")) {

						}
						// list stays null for any code other than 00000, including 10002. The raw
						// response text is passed either way, so the listener can read the code.
						if(listener!=null)
							listener.afterModify(list, responseInfo.result);

					} catch (JSONException e) {
						e.printStackTrace();
						if(listener!=null)
							listener.afterModify(null, null);
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// 失败
					UIUtil.toast(context, msg);
					if(listener!=null)
						listener.afterModify(null, null);
				}

				@Override
				public boolean onBeforeSuccess() {
					return context == null ? false : true;
				}
			});
		}

	}

	/**
	 * 获取待处理订单数
	 */
	public static void getUnHandleOrder(final Context context, final OrderListener listener) {
		RequestParams params = new RequestParams();
		// Here a missing user does not stop the request: it is sent with no accessToken, timestamp
		// or api_sign.
		if (BaseApplication.getUser_2() != null) {
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
			params.addQueryStringParameter("ver", "1.0");
			params.addQueryStringParameter("app", "android");
			params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
			params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
		}
		// beforeModify is never called for this request, and a failure reaches no listener method.
		HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_BILL_URL + "?c=order&a=getUserNumber", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Passes only the raw text; the response argument is always null and nothing is
				// parsed.
				if(listener!=null)
					listener.afterModify(null, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public boolean onBeforeSuccess() {
				return context == null ? false : true;
			}

		});
	}

}
