/*
 * Pays an already placed order again through TwicePayActivity. The first test hosts
 * UnPayOrderFragment in a plain FragmentActivity, feeds it one order and follows its pay button to
 * the pay page, where the Alipay app choice ends in a failure toast. The second test covers web
 * pay, which starts PayBrowserActivity on the server's pay URL, and a refused payment, which opens
 * PayStatusActivity with a false status.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.fragment.UnPayOrderFragment;
import com.quabelor.vecn.model.Order;

public class TwicePayActivityTest extends ShopTestCase {

	/**
	 * The server refuses PAID as already paid or expired.
	 */
	private static final String UNPAID = "2024060110000001", PAID = "2024060110000002";

	/** 立即支付 on the older unpaid-orders list, then the Alipay app: the stand-in answers unpaid. */
	@Test
	public void payingAnUnpaidOrderAgainEndsUnpaid() throws Exception {
		login();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UnPayOrderFragment unpaid = new UnPayOrderFragment(0, host, null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unpaid).commit();
		// Running pending transactions creates the fragment's view before setList fills it.
		host.getSupportFragmentManager().executePendingTransactions();
		Order order = new Order();
		order.setOrder_sn(UNPAID);
		order.setTime("2024-06-01 10:00:00");
		order.setTotal_price("258");
		unpaid.setList(Arrays.asList(order));
		final View list = host.findViewById(R.id.order_listView);
		waitUntil(() -> shownTexts(list).contains(UNPAID));
		// The total of "258" is shown with one decimal place.
		assertTrue(shownTexts(list).contains("258.0元"));

		shownView(list, R.id.btn).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(TwicePayActivity.class.getName(), intent.getComponent().getClassName());
		// The date extra is the order time cut to minutes.
		assertEquals("2024-06-01 10:00", intent.getStringExtra("date"));
		TwicePayActivity pay = Robolectric.buildActivity(TwicePayActivity.class, intent).setup().get();
		pay.findViewById(R.id.alipay_app_radio).performClick();
		pay.findViewById(R.id.continue_pay).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The pay page stays open after the failure.
		assertFalse(pay.isFinishing());
	}

	/**
	 * Web pay hands the shop's pay page to the browser, for the order last given when none is; a
	 * WeChat payment the shop refuses shows its reason and the failed status.
	 */
	@Test
	public void webPayAndARefusedWechatPayment() throws Exception {
		login();
		// The first start passes UNPAID. The second passes no order yet still pays UNPAID, so the
		// page falls back to the last order it was given.
		start(UNPAID);
		TwicePayActivity pay = start(null);
		pay.findViewById(R.id.alipay_radio).performClick();
		pay.findViewById(R.id.continue_pay).performClick();
		Intent browser = nextStartedActivity();
		assertEquals(PayBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "pay?order_sn=" + UNPAID, browser.getStringExtra("html_url"));
		assertTrue(pay.isFinishing());

		pay = start(PAID);
		// No method is chosen before continuing; going by the test's heading, this is the WeChat
		// path.
		pay.findViewById(R.id.continue_pay).performClick();
		Intent status = nextStartedActivity();
		assertEquals("订单已支付或已失效", ShadowToast.getTextOfLatestToast());
		assertEquals(PayStatusActivity.class.getName(), status.getComponent().getClassName());
		assertFalse(status.getBooleanExtra("status", true));
	}

	/**
	 * order_sn is added only when it is non-null, so passing null leaves the extra absent.
	 */
	private static TwicePayActivity start(String orderSn) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TwicePayActivity.class);
		if (orderSn != null) {
			intent.putExtra("order_sn", orderSn);
		}
		return Robolectric.buildActivity(TwicePayActivity.class, intent).setup().get();
	}
}
