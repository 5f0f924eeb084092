/*
 * Checks that the profile tab's contact and about entries, and a server page that no screen
 * claims, each open BrowserActivity with the expected title bar text and WebView address.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.nav.Nav;

public class BrowserActivityTest extends ShopTestCase {

	private static BrowserActivity browse(Intent intent) {
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	private static String loaded(BrowserActivity browser) {
		// Reads the address the WebView was last told to load from its Robolectric shadow, not
		// from any rendered content.
		return shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void contactAboutAndPagesNoScreenHandlesOpenInTheInAppBrowser() throws Exception {
		final BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		home.findViewById(R.id.btn4).performClick();
		// The profile tab's views exist only after it loads, so the null check has to come before
		// isShown.
		waitUntil(() -> home.findViewById(R.id.contact_us) != null && home.findViewById(R.id.contact_us).isShown());

		home.findViewById(R.id.contact_us).performClick();
		BrowserActivity contact = browse(shadowOf(home).getNextStartedActivity());
		assertEquals("联系客服", ((TextView) contact.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("http://h5.shop.example/service.html", loaded(contact));

		home.findViewById(R.id.about_ve).performClick();
		BrowserActivity about = browse(shadowOf(home).getNextStartedActivity());
		assertEquals("关于唯一", ((TextView) about.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("http://h5.shop.example/about.html", loaded(about));

		// This page lies on the test server's own address and has no screen of its own, so Nav
		// must fall back to the in-app browser.
		String page = server.getBaseUrl() + "html/guide1.html";
		Nav.from(RuntimeEnvironment.getApplication()).toUri(page);
		assertEquals(page, loaded(browse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())));
	}
}
