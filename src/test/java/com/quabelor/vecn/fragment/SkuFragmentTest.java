/*
 * Robolectric tests of the size-and-quantity panel that ProductDetailActivity adds under the tag
 * sku. open goes through Nav with a product URL, builds the detail activity from the started
 * intent and waits until its add-to-cart button is ready. The helpers act on the panel by view id
 * or by size-chip text. confirmAndSee presses the confirm button and waits for the server's answer
 * as a toast. The tests cover login before adding, the stock and limit bounds on the quantity, and
 * the server's refusals.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.activity.BottomNavActivity;
import com.quabelor.vecn.activity.LoginActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.nav.Nav;

public class SkuFragmentTest extends ShopTestCase {

	/**
	 * Set by open; each panel helper reads from it.
	 */
	private ProductDetailActivity detail;

	private ActivityController<ProductDetailActivity> open(String productId) throws Exception {
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.shop.example/detail.html?productId=" + productId);
		// Nav only starts an activity, so the intent it queued is taken from the application
		// shadow and built here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
		detail = controller.get();
		// The button turns clickable and the title fills in only after the product has loaded.
		waitUntil(() -> detail.findViewById(R.id.addcart).isClickable() && ((TextView) detail.findViewById(R.id.title)).length() > 0);
		return controller;
	}

	private View sku() {
		// Throws if the panel has not been added yet, so callers must open it first.
		return detail.getSupportFragmentManager().findFragmentByTag("sku").getView();
	}

	private void tap(int id) {
		sku().findViewById(id).performClick();
	}

	/**
	 * Every chip whose text matches is clicked, and a name with no match clicks nothing.
	 */
	private void chip(String name) {
		ViewGroup chips = (ViewGroup) sku().findViewById(R.id.sku_item_layout);
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (((TextView) chips.getChildAt(i)).getText().toString().equals(name)) {
				chips.getChildAt(i).performClick();
			}
		}
	}

	private String number() {
		return ((TextView) sku().findViewById(R.id.sku_number)).getText().toString();
	}

	private void confirmAndSee(final String toast) throws Exception {
		// The toast record is cleared so that an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		tap(R.id.sku_confirm);
		waitUntil(() -> ShadowToast.getLatestToast() != null
				&& toast.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
	}

	@Test
	public void aChosenSizeGoesIntoTheCartAfterLoginFromThePageInFrontOnly() throws Exception {
		// a product's page left beneath, as when the brand's other goods open another one
		open("1003").pause().stop();
		ActivityController<ProductDetailActivity> controller = open("1001");
		detail.findViewById(R.id.addcart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Logged out, the button opens login instead of adding the panel.
		assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag("sku"));
		// Pausing and later resuming stand for leaving for the login screen and coming back.
		controller.pause();
		login();
		// the seed user's cart, which login loads, held 3 pieces
		waitUntil(() -> !BaseApplication.normal_goods.isEmpty());
		controller.resume();

		detail.findViewById(R.id.addcart).performClick();
		waitUntil(() -> sku().isShown());
		assertEquals("婴儿纸尿裤", ((TextView) sku().findViewById(R.id.sku_title)).getText().toString());
		// With size M chosen, one plus takes the quantity from 1 to 2.
		chip("M");
		tap(R.id.sku_plus);
		assertEquals("2", number());
		confirmAndSee("恭喜，宝贝已添加到购物车");
		assertFalse(sku().isShown());
		// The badge goes from the 3 pieces loaded at login to 5 with the two added.
		assertEquals("5", ((TextView) detail.findViewById(R.id.detail_hot)).getText().toString());

		detail.findViewById(R.id.rl_goto_cart).performClick();
		Intent cartIntent = shadowOf(detail).getNextStartedActivity();
		// The cart button opens the home screen on tab index 2.
		assertEquals(2, cartIntent.getIntExtra("tabIndex", 0));
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class, cartIntent).setup().get();
		final View content = home.findViewById(R.id.content);
		waitUntil(() -> shownTexts(content).contains("婴儿纸尿裤"));
		// The new line shows its chosen size, and the normal-goods label shows the new total.
		assertTrue(shownTexts(content).containsAll(Arrays.asList("M", "普通商品（￥176.00）")));
	}

	@Test
	public void quantityKeepsToStockAndTheServersRefusalsAreShown() throws Exception {
		login();
		open("1004");
		detail.findViewById(R.id.addcart).performClick();
		waitUntil(() -> sku().isShown());
		chip("蓝色");
		// Twenty-five taps stop at 20, the stock of the blue option, and the last tap shows the
		// stock toast.
		for (int i = 0; i < 25; i++) {
			tap(R.id.sku_plus);
		}
		assertEquals("20", number());
		assertEquals("最大库存了", ShadowToast.getTextOfLatestToast());
		// Minus stops at 1 and does not go below it.
		for (int i = 0; i < 25; i++) {
			tap(R.id.sku_minus);
		}
		assertEquals("1", number());

		chip("红色");
		// The red option has no stock, so its quantity shows 0 and plus leaves it at 0.
		assertEquals("0", number());
		tap(R.id.sku_plus);
		assertEquals("0", number());
		// Confirming at zero reaches the server, which refuses with the stock message.
		confirmAndSee("轻便婴儿推车库存不足");

		detail.findViewById(R.id.addcart).performClick();
		chip("蓝色");
		tap(R.id.sku_plus);
		tap(R.id.sku_plus);
		// Two pieces go past the one-per-person limit, so the server refuses the add.
		confirmAndSee("轻便婴儿推车每人限购1件");
		// Both adds were refused, so the badge keeps the 3 pieces the cart already held.
		assertEquals("3", ((TextView) detail.findViewById(R.id.detail_hot)).getText().toString());
	}
}
