/*
 * Starts a WeChat in-app payment from a server prepay response, or shows the failed-payment screen
 * when the response does not report success.
 */
package com.quabelor.vecn.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quabelor.vecn.activity.PayStatusActivity;
import com.quabelor.vecn.activity.base.BaseForthTabActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayAppService {
	public static final String WX_APP_ID="YOUR_WX_APP_ID";
	public static void payByWetchat(final Activity context, JSONObject json, final String order_sn, boolean toCart){
		 // optString returns an empty string, never null, for a missing key, so a response without
		 // retcode reaches the failure branch through the equals check.
		 if(json != null && json.optString("retcode") != null && json.optString("retcode").equals("0")){
			 // The app is registered with the same id before sendReq. The request fields are
			 // copied unchanged from the response.
			 IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
			 PayReq req = new PayReq();
			 req.appId = json.optString("appid");
			 req.partnerId = json.optString("partnerId");
			 req.prepayId = json.optString("prepayid");
			 req.timeStamp = json.optString("timestamp");
			 req.packageValue = json.optString("package");
			 req.nonceStr = json.optString("noncestr");
			 req.sign = json.optString("sign");
			 Log.e("json",json.toString());
			 Log.e("appId",req.appId);
			 Log.e("partnerId",req.partnerId);
			 Log.e("prepayId",req.prepayId);
			 Log.e("timeStamp",req.timeStamp);
			 Log.e("packageValue",req.packageValue);
			 Log.e("nonceStr",req.nonceStr);
			 Log.e("sign",req.sign);
			 //注册APPID
			 api.registerApp(WX_APP_ID);
			 //发起请求
			 api.sendReq(req);
			 // When toCart is set, the tab screen opens with wx_pay true and the caller finishes;
			 // the payment result itself is not handled here.
			 if (toCart){
				 Intent intent = new Intent(context, BaseForthTabActivity.class);
				 intent.putExtra("wx_pay",true);
				 context.startActivity(intent);
				 context.finish();
			 }
		 }else{
			 Intent intent = new Intent(context,PayStatusActivity.class);
			 intent.putExtra("status", false);
			 intent.putExtra("order_sn", order_sn);
			 intent.putExtra("isTwice",false);
			 context.startActivity(intent);
		 }
    }
}
