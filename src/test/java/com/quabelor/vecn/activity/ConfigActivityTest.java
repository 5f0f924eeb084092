/*
 * Tests the settings screen, opened from the mine tab's title bar. The first test checks for an
 * update, logs out, and confirms both the mine tab and the stored login are cleared. The second
 * stops the test server and checks that the loading cover still goes away.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

public class ConfigActivityTest extends ShopTestCase {

	/**
	 * The title bar's right button on the home screen starts settings; home is paused while the
	 * settings screen is built from that intent.
	 */
	private static ConfigActivity openFromMine(ActivityController<BottomNavActivity> home) {
		Application app = RuntimeEnvironment.getApplication();
		home.get().findViewById(R.id.titlebar_right).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
		home.pause();
		return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
	}

	@Test
	public void settingsFromMineCheckForAnUpdateAndLogOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login();
		ActivityController<BottomNavActivity> home = Robolectric.buildActivity(BottomNavActivity.class).setup();
		home.get().findViewById(R.id.btn4).performClick();
		final View content = home.get().findViewById(R.id.content);
		// The nickname appears once the logged-in user's details have loaded.
		waitUntil(() -> shownTexts(content).contains("宝宝妈"));

		ConfigActivity config = openFromMine(home);
		config.findViewById(R.id.config_update).performClick();
		// The update check answers in a dialog, which is closed before moving on.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已是最新版本"));
		ShadowDialog.getLatestDialog().dismiss();

		// Logging out shows its toast and closes settings at once, with no server wait.
		config.findViewById(R.id.config_logout).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());
		// Resuming home makes the mine tab show the login prompt again.
		home.resume();
		assertTrue(shownTexts(content).contains("登录"));
		// Without a user, settings hides the logout button.
		assertEquals(View.GONE, openFromMine(home).findViewById(R.id.config_logout).getVisibility());

		// The stored user is gone too: the login gate sends the user to the login screen.
		home.resume();
		home.get().findViewById(R.id.mine_coupon_text).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUpdateCheckThatGetsNoAnswerTakesItsLoadingDown() throws Exception {
		// Built directly, with no login, since the update check needs none.
		final ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// With the server stopped, the update request gets no answer.
		server.stop();
		config.findViewById(R.id.config_update).performClick();
		// The cover shows right after the click and must be removed once the request fails.
		assertTrue(config.findViewById(R.id.cover) != null);
		waitUntil(() -> config.findViewById(R.id.cover) == null);
	}
}
