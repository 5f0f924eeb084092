/*
 * Robolectric tests of the login gate on two paths: the mine tab's entries, and the detail page's
 * add-to-cart button. Logged out, each action starts LoginActivity and nothing else. logInOn
 * completes that login with the seed account and closes the screen. The detail page is paused
 * across the login and resumed after it, so the same button then opens the sku panel instead of
 * the login screen.
 */
package com.quabelor.vecn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.BottomNavActivity;
import com.quabelor.vecn.activity.LoginActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.nav.Nav;

/** UserService.isNeedLogin: logged out it opens the login screen; after the login the user is back where they were. */
public class LoginGateTest extends ShopTestCase {

	/**
	 * The intent must be the one the gate started, so its target is checked before the login
	 * screen is built from it.
	 */
	private static void logInOn(Intent loginIntent) throws Exception {
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
		((EditText) controller.get().findViewById(R.id.phone)).setText(SEED_PHONE);
		((EditText) controller.get().findViewById(R.id.password)).setText(SEED_PASSWORD);
		controller.get().findViewById(R.id.login).performClick();
		// A finished login makes the login screen finish itself, which marks the end of the
		// asynchronous login.
		waitUntil(controller.get()::isFinishing);
		// Taking the controller through its full lifecycle closes the login screen before the
		// caller resumes the page beneath it.
		controller.pause().stop().destroy();
	}

	@Test
	public void minesEntriesOpenLoginWhenLoggedOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		home.findViewById(R.id.btn4).performClick();
		waitUntil(() -> home.findViewById(R.id.login_button).isShown());
		// The pops inside the loop check each entry on its own: exactly one start, and it goes to
		// login.
		for (int entry : new int[] {R.id.mine_true_name, R.id.mine_address_manage_text}) {
			home.findViewById(entry).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// A second pop coming back null shows the click started only the login screen.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void addToCartOpensLoginAndAfterLoginTheSkuPanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Nav.from(app).toUri("http://h5.shop.example/detail.html?productId=1003");
		ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		waitUntil(() -> detail.get().findViewById(R.id.addcart).isClickable()
				&& shownTexts(detail.get().getWindow().getDecorView()).contains("宝宝湿巾 80抽×6包"));
		detail.get().findViewById(R.id.addcart).performClick();
		// Logged out, the click adds no panel; it only starts login.
		assertNull(detail.get().getSupportFragmentManager().findFragmentByTag("sku"));

		detail.pause();
		logInOn(shadowOf(app).getNextStartedActivity());
		// No second activity is started by the login itself, so the user comes back to the detail
		// page.
		assertNull(shadowOf(app).getNextStartedActivity());
		detail.resume();
		detail.get().findViewById(R.id.addcart).performClick();
		waitUntil(() -> detail.get().getSupportFragmentManager().findFragmentByTag("sku") != null);
		Fragment sku = detail.get().getSupportFragmentManager().findFragmentByTag("sku");
		assertTrue(sku.isVisible());
	}
}
