/*
 * Drives the older slide-tab home and its sibling tab activities through Robolectric, checking the
 * page against the server data that ShopTestCase holds. Each test builds a fresh
 * BaseSlideTabActivity and reads started intents from the application shadow. Those intents are
 * consumed in the order they were queued, and each one is used to build the next screen. Some
 * tests first change server.data() and then expect the next request to reflect the change. The
 * forced-update case also writes a static flag on BaseApplication, so it resets that flag itself.
 */
package com.quabelor.vecn.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.fragment.SaleMallFragment;

public class BaseSlideTabActivityTest extends ShopTestCase {

	/**
	 * Started intents and broadcasts go through this one application, so its shadow is where each
	 * test reads the next started activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theOlderHomeShowsTheServersGroupBuyPageAndRefreshesIt() throws Exception {
		BaseSlideTabActivity home = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
		final View content = home.findViewById(R.id.content);
		// The server's category and group-buy headings arrive asynchronously, so the test waits
		// for both before it checks the flash-sale heading.
		waitUntil(() -> shownTexts(content).contains("纸尿裤") && shownTexts(content).contains("品牌团购"));
		assertTrue(shownTexts(content).contains("限时闪购"));
		View help = home.findViewById(R.id.show_help);
		assertTrue(help.isShown());
		// Tapping the help overlay is expected to hide it right away, with no wait.
		help.performClick();
		assertFalse(help.isShown());

		final ListView list = (ListView) home.findViewById(R.id.index_content_list);
		// The row count from the first load is the baseline that the refresh must shrink.
		final int rows = list.getCount();
		// An end_time of 0 lies in the past, so after the refresh the first brand is expected to
		// drop out of the list.
		server.data().getAsJsonArray("brands").get(0).getAsJsonObject().addProperty("end_time", 0);
		pullDown(list);
		waitUntil(() -> list.getCount() < rows);
		// Once rows are removed, the loading indicator must be gone, which shows the refresh
		// finished and did not stall.
		assertFalse(home.findViewById(R.id.loading).isShown());
	}

	@Test
	public void itsTabsSwitchBetweenTheChannelHosts() throws Exception {
		BaseSlideTabActivity home = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
		// btn1 is the tab already shown, so tapping it must start nothing.
		home.findViewById(R.id.btn1).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		home.findViewById(R.id.btn2).performClick();
		// Switching tabs finishes the current host, so the back stack never holds two tab hosts.
		assertTrue(home.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BaseSecondTabActivity.class.getName(), intent.getComponent().getClassName());
		// The "tag" extra tells the second-tab host which fragment to show.
		assertEquals(SaleMallFragment.TAG, intent.getStringExtra("tag"));
		Activity second = Robolectric.buildActivity(BaseSecondTabActivity.class, intent).setup().get();
		// The list view is only present after the fragment attaches, so it is null-checked before
		// its count is read; more than two rows means the server data is in.
		waitUntil(() -> second.findViewById(R.id.index_content_list) != null
				&& ((ListView) second.findViewById(R.id.index_content_list)).getCount() > 2);

		second.findViewById(R.id.btn1).performClick();
		assertTrue(second.isFinishing());
		intent = shadowOf(app).getNextStartedActivity();
		// The intent from the second host's btn1 rebuilds the home, and btn5 from there must lead
		// to the fifth tab host.
		home = Robolectric.buildActivity(BaseSlideTabActivity.class, intent).setup().get();
		home.findViewById(R.id.btn5).performClick();
		intent = shadowOf(app).getNextStartedActivity();
		Activity mine = Robolectric.buildActivity(BaseFifthTabActivity.class, intent).setup().get();
		final View content = mine.findViewById(R.id.content);
		waitUntil(() -> shownTexts(content).contains("登录") && shownTexts(content).contains("我的订单"));
	}

	@Test
	public void aPushMessageShowsAsAToastWithItsExtrasIfAny() throws Exception {
		// The activity is needed only so that its receiver for MESSAGE_RECEIVED_ACTION is
		// registered.
		Robolectric.buildActivity(BaseSlideTabActivity.class).setup();
		Intent message = new Intent(BaseSlideTabActivity.MESSAGE_RECEIVED_ACTION);
		message.putExtra(BaseSlideTabActivity.KEY_MESSAGE, "新品到货");
		app.sendBroadcast(message);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// With no extras, the toast holds only the message line, and that line ends in a newline.
		assertEquals("message : 新品到货\n", ShadowToast.getTextOfLatestToast());

		// The same intent is sent again with an extras string, so the second toast adds an extras
		// line after the message line.
		message.putExtra(BaseSlideTabActivity.KEY_EXTRAS, "{\"id\":\"12\"}");
		app.sendBroadcast(message);
		// A count of 2 is the signal for the second toast, because the text of the latest toast
		// would still match the first one until then.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("message : 新品到货\nextras : {\"id\":\"12\"}\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceLeavesTheHomeUnlessAForcedUpdateIsPending() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		BaseSlideTabActivity home = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
		// The first back press is consumed (it returns true) and only shows the hint toast.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A second press straight after the first finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());

		// A newer version with both update flags set makes the next home show a blocking update
		// dialog.
		JsonObject version = server.data().getAsJsonObject("version");
		version.addProperty("version", "2.0");
		version.addProperty("is_up", "1");
		version.addProperty("if_qzup", "1");
		try {
			BaseSlideTabActivity forced = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertTrue(shownTexts(dialog).contains("检测到新版本v2.0"));
			assertTrue(shownTexts(dialog).contains("确定升级"));
			// While the forced update is pending, onKeyDown returns false for back, so the press
			// is not consumed as the double-back exit.
			assertFalse(forced.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		} finally {
			// is_qzsj is static and outlives this activity, so it is set back to 0 in finally,
			// whatever the assertions did, so later tests do not start with a forced update.
			BaseApplication.is_qzsj = 0;
		}
	}

	/** A finger pulling the list down from its top and letting go. */
	public static void pullDown(View list) {
		// The events go straight to onTouchEvent, not through dispatchTouchEvent, so the list
		// handles the gesture itself: a down near the top at y=10, a move 290 px down, then an up
		// at the same point.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}
}
