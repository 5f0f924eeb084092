/*
 * Checks which URLs the pay page's WebViewClient treats as a finished payment. Further gateway
 * steps, and a return URL with a failing result, neither start an activity nor finish the page. A
 * return URL with a trade number and a success result, or the asynchronous result URL, starts the
 * pay status screen with status true and finishes the page. open builds the page from a gateway
 * URL and an order with one fixed order number.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.model.Order;

public class PayBrowserActivityTest extends ShopTestCase {

	@Test
	public void onlyAPaymentResultPageCountsAsPaid() throws Exception {
		String gateway = server.getBaseUrl() + "pay?order_sn=2024060110000001";
		PayBrowserActivity page = open(gateway);
		WebView webView = (WebView) page.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The page loads its html_url extra unchanged.
		assertEquals(gateway, shadowOf(webView).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(webView, gateway + "&step=2");
		client.shouldOverrideUrlLoading(webView, "http://pay.example/alipay_call_back_url_return?result=fail");
		// Neither URL counts as paid, so nothing is started.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());

		client.shouldOverrideUrlLoading(webView, "http://pay.example/alipay_call_back_url_return?out_trade_no=1&result=success");
		Intent paid = shadowOf(page).getNextStartedActivity();
		assertTrue(page.isFinishing());
		assertTrue(paid.getBooleanExtra("status", false));
		PayStatusActivity status = Robolectric.buildActivity(PayStatusActivity.class, paid).setup().get();
		assertTrue(shownTexts(status.getWindow().getDecorView()).contains("支付成功"));

		// A fresh page is needed because the first one has finished.
		page = open(gateway);
		webView = (WebView) page.findViewById(R.id.webView);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://pay.example/asyn_payment_result");
		assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("status", false));
	}

	private static PayBrowserActivity open(String url) {
		Order order = new Order();
		order.setOrder_sn("2024060110000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayBrowserActivity.class);
		intent.putExtra("html_url", url);
		intent.putExtra("order", order);
		return Robolectric.buildActivity(PayBrowserActivity.class, intent).setup().get();
	}
}
