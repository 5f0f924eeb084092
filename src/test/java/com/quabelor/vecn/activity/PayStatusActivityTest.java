/*
 * Tests the pay status screen for each way of paying an order built by
 * CartOrderActivityTest.checkout. Web pay opens the server's pay page, and back from it shows a
 * failure screen whose retry leads to my orders. Payment apps installed through the package
 * manager shadow end unpaid in these tests, shown at once or after back. An order fully covered by
 * a coupon goes straight to a success screen. submit taps a pay button and builds the pay status
 * screen from the intent the order screen started.
 */
package com.quabelor.vecn.activity;

import static com.quabelor.vecn.activity.CartOrderActivityTest.checkout;
import static com.quabelor.vecn.activity.CartOrderActivityTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

public class PayStatusActivityTest extends ShopTestCase {

	/**
	 * One shared back-key press, passed to onKeyDown as a device would send it.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void webPayLoadsTheServersPayPageAndEndsUnpaid() throws Exception {
		PayStatusActivity paying = submit(checkout(false).get(), R.id.pay_default);
		// Web pay leaves this screen at once and opens the pay browser.
		Intent browser = shadowOf(paying).getNextStartedActivity();
		assertTrue(paying.isFinishing());
		PayBrowserActivity page = Robolectric.buildActivity(PayBrowserActivity.class, browser).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only the part up to the first '=' is compared, because the order number differs on each
		// run.
		assertEquals(server.getBaseUrl() + "pay?order_sn=", url.substring(0, url.indexOf('=') + 1));
		// The server's page for a new order reports it as unpaid.
		assertTrue(fetch(url).contains("订单未支付"));

		page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		PayStatusActivity result = Robolectric.buildActivity(PayStatusActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertFailureShown(result);
		result.findViewById(R.id.button_1).performClick();
		Intent next = shadowOf(result).getNextStartedActivity();
		assertEquals(FragmentNavActivity.class.getName(), next.getComponent().getClassName());
		// Retry goes to my orders with from_repay=1, the same link the order detail tests open.
		assertEquals("http://h5.shop.example/my_order.html?from_repay=1", next.getDataString());
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		install("com.eg.android.AlipayGphone");
		CartOrderActivity order = checkout(false).get();
		// With the payment app installed, the default pay button offers the app instead of web
		// pay.
		assertEquals("支付宝客户端支付", CartOrderActivityTest.text(order, R.id.pay_default));
		PayStatusActivity paying = submit(order, R.id.pay_default);
		// The result root shows only after the app's answer is handled, so the test polls for it.
		waitUntil(() -> paying.findViewById(R.id.root).isShown());
		assertFailureShown(paying);
		// The second failure button returns to the home screen.
		paying.findViewById(R.id.button_2).performClick();
		assertEquals(BottomNavActivity.class.getName(), shadowOf(paying).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weChatChosenFromTheOtherPayTypesAnswersUnpaid() throws Exception {
		install("com.eg.android.AlipayGphone");
		install("com.tencent.mm");
		CartOrderActivity order = checkout(false).get();
		order.findViewById(R.id.pay_other).performClick();
		// Idling lets the pay type picker that the tap opened finish laying out before its texts
		// are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View picker = order.findViewById(R.id.pay_type_root);
		assertTrue(shownTexts(picker).containsAll(Arrays.asList("支付宝客户端支付", "微信支付", "支付宝网页支付")));
		PayStatusActivity paying = submit(order, R.id.pay_weixin);
		// This app's answer does not show the result at once; the back key below brings up the
		// failure view.
		assertFalse(paying.findViewById(R.id.root).isShown());
		paying.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFailureShown(paying);
	}

	@Test
	public void anOrderACouponCoversShowsItsSuccess() throws Exception {
		ActivityController<CartOrderActivity> controller = checkout(false);
		UseCouponActivity coupons = CartOrderActivityTest.openCoupons(controller);
		((EditText) coupons.findViewById(R.id.coupon_code)).setText("GIFT2000");
		coupons.findViewById(R.id.coupon_use).performClick();
		waitUntil(coupons::isFinishing);
		// Resuming the order screen after the coupon screen finishes applies the chosen coupon.
		controller.resume();
		assertEquals("200元优惠券", CartOrderActivityTest.text(controller.get(), R.id.label_coupon_name));

		PayStatusActivity result = submit(controller.get(), R.id.pay_default);
		// The whole list of shown texts is compared, so any extra or reordered text fails the
		// test.
		assertEquals(Arrays.asList("返回", "下单成功", "恭喜你,支付成功啦!", "继续逛逛", "查看订单"), shownTexts(result.getWindow().getDecorView()));
		result.findViewById(R.id.button_2).performClick();
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Viewing the order opens its detail with the status passed as a query parameter.
		assertEquals("已下单", detail.getData().getQueryParameter("status"));
	}

	/** Taps the pay button and opens the pay screen the order's answer leads to. */
	private static PayStatusActivity submit(CartOrderActivity order, int button) throws Exception {
		order.findViewById(button).performClick();
		// The order screen may go through the server before starting the pay status screen; the
		// started helper supplies that intent.
		Intent intent = CartOrderActivityTest.started(PayStatusActivity.class);
		return Robolectric.buildActivity(PayStatusActivity.class, intent).setup().get();
	}

	private static void assertFailureShown(PayStatusActivity activity) {
		// A failure screen must show exactly these texts, in this order.
		assertEquals(Arrays.asList("返回", "支付失败", "支付失败,请抓紧时间重新支付哦!", "重新支付", "再去逛逛"),
				shownTexts(activity.getWindow().getDecorView()));
	}

	/** The app is on the device (the pay buttons offer what is installed). */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Both PackageInfo and its ApplicationInfo carry the package name before the package is
		// registered with the shadow.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
