/*
 * Drives the bottom-navigation screen through Robolectric across five cases: the launch route from
 * StartActivity, switching between the four tabs, opening a tab from a deep link, the double back
 * press that exits, and the tab state after the screen is recreated. Each test reads the
 * activity's content view and waits for texts to appear instead of asserting them at once.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.nav.Nav;

public class BottomNavActivityTest extends ShopTestCase {

	@Test
	public void aFirstLaunchOpensTheIdentityPickerALaterOneTheServersHomePageWithEachTabsContent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		// StartActivity must finish itself right away and hand over to another screen; on a first
		// launch that screen is the identity picker.
		assertTrue(Robolectric.buildActivity(StartActivity.class, launch).setup().get().isFinishing());
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonSelectActivity.class.getName(), first.getComponent().getClassName());
		// Clicking tv_out on the picker is what starts BottomNavActivity, whose intent is taken
		// from the next started activity below.
		Robolectric.buildActivity(PersonSelectActivity.class, first).setup().get().findViewById(R.id.tv_out).performClick();
		ActivityController<BottomNavActivity> controller = Robolectric.buildActivity(BottomNavActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		final BottomNavActivity activity = controller.get();
		final View content = activity.findViewById(R.id.content);
		// Home content appears only after loading, so the test waits for two home-page texts
		// before going on.
		waitUntil(() -> shownTexts(content).contains("25元起/贝贝安") && shownTexts(content).contains("纸尿裤"));
		// A second launch, once the picker has been passed, skips it and starts a view of the H5
		// index page instead.
		Robolectric.buildActivity(StartActivity.class, launch).setup();
		assertEquals("http://h5.shop.example/index.html", shadowOf(app).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.btn2).performClick();
		waitUntil(() -> shownTexts(content).contains("新手妈妈育儿指南"));
		activity.findViewById(R.id.btn3).performClick();
		waitUntil(() -> shownTexts(content).contains("购物袋还是空的"));
		activity.findViewById(R.id.btn4).performClick();
		waitUntil(() -> shownTexts(content).contains("登录") && shownTexts(content).contains("我的订单"));
		// Switching tabs must also hide the previous tab's content, not only show the new one.
		assertFalse(shownTexts(content).contains("购物袋还是空的"));

		// Login happens while the screen is paused, so the profile tab has to refresh on resume to
		// show the logged-in user's text.
		controller.pause();
		login();
		controller.resume();
		waitUntil(() -> shownTexts(content).contains("宝宝妈"));
	}

	@Test
	public void aDeepLinkOpensItsTab() throws Exception {
		// Nav maps this cart address to BottomNavActivity rather than to the in-app browser.
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.store.example/cart.html");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BottomNavActivity.class.getName(), intent.getComponent().getClassName());
		BottomNavActivity activity = Robolectric.buildActivity(BottomNavActivity.class, intent).setup().get();
		final View content = activity.findViewById(R.id.content);
		waitUntil(() -> shownTexts(content).contains("购物袋还是空的"));
		// The deep link replaces the home tab, so none of the home content may be shown.
		assertFalse(shownTexts(content).contains("纸尿裤"));
	}

	@Test
	public void backTwiceOnTheHomePageExits() throws Exception {
		BottomNavActivity activity = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		final View content = activity.findViewById(R.id.content);
		waitUntil(() -> shownTexts(content).contains("纸尿裤"));
		// The same event is sent twice: the first press only warns with a toast, and the second
		// finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedScreenHidesTheTabsItGetsBack() throws Exception {
		ActivityController<BottomNavActivity> controller = Robolectric.buildActivity(BottomNavActivity.class).setup();
		waitUntil(() -> shownTexts(controller.get().findViewById(R.id.content)).contains("纸尿裤"));
		// recreate() brings back the tabs the old instance had added; they must come back hidden
		// so that the newly chosen tab is the only one visible.
		BottomNavActivity activity = controller.recreate().get();
		activity.findViewById(R.id.btn4).performClick();
		final View content = activity.findViewById(R.id.content);
		waitUntil(() -> shownTexts(content).contains("我的订单"));
		assertFalse(shownTexts(content).contains("纸尿裤"));
	}
}
