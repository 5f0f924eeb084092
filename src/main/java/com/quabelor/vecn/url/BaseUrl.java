/*
 * Holds the app's service endpoint addresses as mutable static strings, each choosing between one
 * shared test host and its own production host by the DEBUG flag. The values are computed once
 * when the class initializes, from DEBUG's initial value. toggleDebugMode recomputes every
 * switchable field from the current DEBUG, so callers assign DEBUG first and then call it.
 * isApkDebugable reports whether the installed package is built debuggable, but it does not change
 * DEBUG or any URL itself. In debug mode every service collapses onto BASE_TEST_URL, and the
 * query-string endpoints keep their query appended.
 */
package com.quabelor.vecn.url;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class BaseUrl {
	/**
	 * Read by every field initializer below and by toggleDebugMode; changing it alone leaves the
	 * URLs that are already computed untouched.
	 */
	public static boolean DEBUG = false;

	/**
	 * Declared before the fields that use it, so it is already set when their initializers run;
	 * toggleDebugMode never reassigns it.
	 */
	public static String BASE_TEST_URL = "http://test.api.shop.example/";

	public static String BASE_URL = DEBUG ? BASE_TEST_URL
			: "http://api.shop.example/";

	public static String BASE_USER_URL = DEBUG ? BASE_TEST_URL
			: "http://member.api.shop.example/";

	public static String BASE_SHOP_URL = DEBUG ? BASE_TEST_URL
			: "http://www.api.shop.example/";

	public static String BASE_SHOPING_URL = DEBUG ? BASE_TEST_URL
			: "http://shoping.api.shop.example/";

	public static String BASE_BILL_URL = DEBUG ? BASE_TEST_URL
			: "http://bill.api.shop.example/";

	public static String BASE_SMS_URL = DEBUG ? BASE_TEST_URL
			: "http://sms.api.shop.example/";

	/**
	 * Resolves to the same production host as BASE_SHOP_URL.
	 */
	public static String BASE_ADSEVENT_URL = DEBUG ? BASE_TEST_URL
			: "http://www.api.shop.example/";

	public static String BASE_PAY_URL = DEBUG ? BASE_TEST_URL
			: "http://pay.api.shop.example/";

	public static String BASE_KUAIDI_URL = DEBUG ? BASE_TEST_URL
			: "http://kuaidi.api.shop.example/";

	public static String BASE_TOOL_URL = DEBUG ? BASE_TEST_URL
			+ "?a=randg&c=tool" : "http://tool.api.shop.example/?a=randg&c=tool";

	public static String BASE_SHAN_URL = DEBUG ? BASE_TEST_URL
			: "http://shan.api.shop.example/";

	public static String BASE_FAV_URL = DEBUG ? BASE_TEST_URL
			: "http://fav.api.shop.example/";
	// 版本更新
	public static String BASE_VERSION_URL = DEBUG ? BASE_TEST_URL
			: "http://appad.api.shop.example/";
	// 优惠券
	public static String BASE_COUPON_URL = DEBUG ? BASE_TEST_URL
			: "http://coupon.api.shop.example/";
	// 商品信用
	public static String BASE_REPUTATION_URL = DEBUG ? BASE_TEST_URL
			: "http://comment.api.shop.example/";

	public static String BASE_NEWCUSTOM_URL = DEBUG ? BASE_TEST_URL
			+ "?c=User&a=checkNewUser"
			: "http://member.api.shop.example/?c=User&a=checkNewUser";


	/**
	 * Shares its production host with BASE_BILL_URL.
	 */
	public static String BASE_FEEDBACK_URL = DEBUG ? BASE_TEST_URL
			: "http://bill.api.shop.example/";

	public static String BASE_CERTIFICATION_URL = DEBUG ? BASE_TEST_URL
			+ "?c=user&a=add_Real_Name"
			: "http://member.api.shop.example/?c=user&a=add_Real_Name";

	public static String BASE_CHECK_REALNAME_URL = DEBUG ? BASE_TEST_URL
			+ "?c=user&a=check_Real_Name"
			: "http://member.api.shop.example/?c=user&a=check_Real_Name";

	/**
	 * Produces exactly the same address as BASE_CERTIFICATION_URL in both modes.
	 */
	public static String BASE_ADD_CERTIFICATION_URL = DEBUG ? BASE_TEST_URL
			+ "?c=user&a=add_Real_Name"
			: "http://member.api.shop.example/?c=user&a=add_Real_Name";

	public static String BASE_EDIT_CERTIFICATION_URL = DEBUG ? BASE_TEST_URL
			+ "?c=user&a=edit_Real_Name"
			: "http://member.api.shop.example/?c=user&a=edit_Real_Name";
	
	/**
	 * Fixed external gateway with no debug variant; toggleDebugMode leaves it alone.
	 */
	public static String BASE_ALIPAY_LOGIN_URL = "https://mapi.alipay.com/gateway.do";

	/**
	 * Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo; any exception while
	 * reading it yields false.
	 */
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Re-evaluates each switchable field from the current DEBUG, mirroring the initializers above;
	 * a URL added above but not here keeps its startup value after a toggle.
	 */
	public static void toggleDebugMode() {
		BASE_URL = DEBUG ? BASE_TEST_URL : "http://api.shop.example/";

		BASE_USER_URL = DEBUG ? BASE_TEST_URL : "http://member.api.shop.example/";

		BASE_SHOP_URL = DEBUG ? BASE_TEST_URL : "http://www.api.shop.example/";

		BASE_SHOPING_URL = DEBUG ? BASE_TEST_URL : "http://shoping.api.shop.example/";

		BASE_BILL_URL = DEBUG ? BASE_TEST_URL : "http://bill.api.shop.example/";

		BASE_SMS_URL = DEBUG ? BASE_TEST_URL : "http://sms.api.shop.example/";

		BASE_ADSEVENT_URL = DEBUG ? BASE_TEST_URL : "http://www.api.shop.example/";

		BASE_PAY_URL = DEBUG ? BASE_TEST_URL : "http://pay.api.shop.example/";

		BASE_KUAIDI_URL = DEBUG ? BASE_TEST_URL : "http://kuaidi.api.shop.example/";

		
		BASE_TOOL_URL = DEBUG ? BASE_TEST_URL
				+ "?a=randg&c=tool" : "http://tool.api.shop.example/?a=randg&c=tool";

		BASE_SHAN_URL = DEBUG ? BASE_TEST_URL : "http://shan.api.shop.example/";

		BASE_FAV_URL = DEBUG ? BASE_TEST_URL : "http://fav.api.shop.example/";

		BASE_VERSION_URL = DEBUG ? BASE_TEST_URL : "http://appad.api.shop.example/";

		BASE_COUPON_URL = DEBUG ? BASE_TEST_URL : "http://coupon.api.shop.example/";

		BASE_REPUTATION_URL = DEBUG ? BASE_TEST_URL : "http://comment.api.shop.example/";


		BASE_NEWCUSTOM_URL = DEBUG ? BASE_TEST_URL
				+ "?c=User&a=checkNewUser"
				: "http://member.api.shop.example/?c=User&a=checkNewUser";

		BASE_FEEDBACK_URL = DEBUG ? BASE_TEST_URL : "http://bill.api.shop.example/";

		BASE_CERTIFICATION_URL = DEBUG ? BASE_TEST_URL
				+ "?c=user&a=add_Real_Name"
				: "http://member.api.shop.example/?c=user&a=add_Real_Name";

		BASE_CHECK_REALNAME_URL = DEBUG ? BASE_TEST_URL
				+ "?c=user&a=check_Real_Name"
				: "http://member.api.shop.example/?c=user&a=check_Real_Name";

		BASE_ADD_CERTIFICATION_URL = DEBUG ? BASE_TEST_URL
				+ "?c=user&a=add_Real_Name"
				: "http://member.api.shop.example/?c=user&a=add_Real_Name";

		BASE_EDIT_CERTIFICATION_URL = DEBUG ? BASE_TEST_URL
				+ "?c=user&a=edit_Real_Name"
				: "http://member.api.shop.example/?c=user&a=edit_Real_Name";
	}

}
