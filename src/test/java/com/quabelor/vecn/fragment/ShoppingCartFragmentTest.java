/*
 * Robolectric tests of the shopping cart tab in BottomNavActivity, driven against the test server.
 * Each test logs in, may add goods through ShoppingCartService, then opens the cart and acts on
 * rows found by product name through row. The changes the server returns are read back from the
 * totals, the tab labels and the badge. The activity field is set by openCart, and every helper
 * that reads views depends on it, so openCart must run first. Deletes go through the confirm
 * dialog, which confirm answers positively.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.BottomNavActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.service.ShoppingCartService;

public class ShoppingCartFragmentTest extends ShopTestCase {

	/**
	 * Set by openCart; the view helpers read from it.
	 */
	private BottomNavActivity activity;

	@Test
	public void editingTheCartShowsTheServersAnswer() throws Exception {
		openCart();
		// The tab labels carry the totals of the two cart groups as loaded for the logged-in seed
		// user.
		assertEquals("普通商品（￥58.00）", text(R.id.btn_normal));
		assertEquals("海淘商品（￥229.00）", text(R.id.btn_oversea));
		assertEquals("￥32.00", text(R.id.tv_shopping_cart_discount_pay));

		row("宝宝湿巾 80抽×6包").findViewById(R.id.cart_details_plus_logo).performClick();
		// One extra wipes pack raises the normal total from 58.00 to 87.00, so a single pack costs
		// 29.00; the wait covers the server round trip.
		waitUntil(() -> "￥87.00".equals(text(R.id.tv_shopping_cart_total_pay)));
		assertEquals("普通商品（￥87.00）", text(R.id.btn_normal));
		// The badge counts pieces, so it rises with the added pack.
		assertEquals("4", text(R.id.shopping_cart_hot));
		row("宝宝湿巾 80抽×6包").findViewById(R.id.cart_details_decrease_logo).performClick();
		waitUntil(() -> "￥58.00".equals(text(R.id.tv_shopping_cart_total_pay)));

		row("宝宝湿巾 80抽×6包").findViewById(R.id.product_layout).performClick();
		// Tapping the product area of a row starts the product page with that product's id as a
		// query parameter.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getData().getQueryParameter("productId"));

		activity.findViewById(R.id.btn_oversea).performClick();
		// Switching tabs rebuilds the list; idling the main looper lets it lay out before its
		// texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shownTexts(content()).contains("进口婴儿奶粉 800g"));
		assertFalse(shownTexts(content()).contains("宝宝湿巾 80抽×6包"));
		assertEquals("￥229.00", text(R.id.tv_shopping_cart_total_pay));
		assertTrue(shownTexts(content()).contains("该商品包邮"));

		row("进口婴儿奶粉 800g").findViewById(R.id.product_layout).performLongClick();
		confirm("确认删除该购物车商品吗？");
		waitUntil(() -> !shownTexts(content()).contains("进口婴儿奶粉 800g"));
		// With the only overseas line gone, the tab bar holding the two groups is no longer shown.
		assertFalse(activity.findViewById(R.id.cart_tab).isShown());
		row("宝宝湿巾 80抽×6包").findViewById(R.id.product_layout).performLongClick();
		confirm("确认删除该购物车商品吗？");
		waitUntil(() -> shownTexts(content()).contains("购物袋还是空的"));
		// An empty cart hides the piece-count badge.
		assertFalse(activity.findViewById(R.id.shopping_cart_hot).isShown());

		activity.findViewById(R.id.btn_go_home).performClick();
		waitUntil(() -> shownTexts(content()).contains("纸尿裤"));
	}

	@Test
	public void plusStopsAtStockAndLimitAndMinusFromOneAsksToDelete() throws Exception {
		login();
		// The 80 pieces of this product are the whole stock, so the next plus must be refused with
		// a stock toast.
		addToCart("1005", "", 80);
		// This product with attr 42 is limited to one piece, so plus is refused with the limit
		// toast.
		addToCart("1004", "42", 1);
		openCart();

		row("木制积木 100粒").findViewById(R.id.cart_details_plus_logo).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		row("轻便婴儿推车").findViewById(R.id.cart_details_plus_logo).performClick();
		assertEquals("亲，该商品只能购买1件哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("80", ((TextView) row("木制积木 100粒").findViewById(R.id.cart_details_text_amount)).getText().toString());
		assertEquals("1", ((TextView) row("轻便婴儿推车").findViewById(R.id.cart_details_text_amount)).getText().toString());

		row("轻便婴儿推车").findViewById(R.id.cart_details_decrease_logo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除该购物车商品吗？", shadowOf(dialog).getMessage().toString());
		// Cancelling the delete dialog must keep the line in the cart.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(shownTexts(content()).contains("轻便婴儿推车"));
		row("轻便婴儿推车").findViewById(R.id.cart_details_decrease_logo).performClick();
		confirm("确认删除该购物车商品吗？");
		waitUntil(() -> !shownTexts(content()).contains("轻便婴儿推车"));

		// the server's cart is the one shown: a fresh load has the same lines
		activity.findViewById(R.id.btn1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn3).performClick();
		waitUntil(() -> activity.findViewById(R.id.cart_content).isShown());
		assertEquals("[宝宝湿巾 80抽×6包, 木制积木 100粒]", products().toString());
	}

	/** A long press deletes only that line and opens nothing; a later delete takes the line pressed. */
	@Test
	public void longPressDeletesJustThePressedGood() throws Exception {
		login();
		addToCart("1005", "", 1);
		addToCart("1006", "", 1);
		addToCart("1004", "42", 1);
		openCart();

		press(row("宝宝湿巾 80抽×6包").findViewById(R.id.product_layout));
		// A long press must not also trigger the click that opens the product page.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		confirm("确认删除该购物车商品吗？");
		waitUntil(() -> !shownTexts(content()).contains("宝宝湿巾 80抽×6包"));
		press(row("婴儿洗发沐浴露 300ml").findViewById(R.id.product_layout));
		confirm("确认删除该购物车商品吗？");
		waitUntil(() -> !shownTexts(content()).contains("婴儿洗发沐浴露 300ml"));
		assertEquals("[木制积木 100粒, 轻便婴儿推车]", products().toString());
	}

	/** Holds a finger on the view past the long-press time, then lifts it. */
	private static void press(View view) {
		// Down and up share one start time; the up comes 800 ms later so the gesture reads as one
		// held touch.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the main looper past the long-press timeout fires the view's long-click
		// handler before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openCart() throws Exception {
		// Tests that log in first keep that session; the others log in here.
		if (BaseApplication.getUser_2() == null) {
			login();
		}
		activity = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		activity.findViewById(R.id.btn3).performClick();
		// the tab labels carry the totals of this screen's own load
		waitUntil(() -> text(R.id.btn_normal).startsWith("普通商品（"));
	}

	/** Adds a line through the app's own add-to-cart call, as the product page does. */
	private static void addToCart(String productId, String attr, int num) throws Exception {
		CartGood good = new CartGood();
		good.setProductid(productId);
		good.setAttr(attr);
		good.setNum(num);
		// A one-slot array lets the anonymous listener write a result that the polling lambda can
		// read.
		final boolean[] done = new boolean[1];
		ShoppingCartService.addToCart(RuntimeEnvironment.getApplication(), good, new ShoppingCartService.CartListener() {
			@Override
			public void afterModifyCart(boolean flag, org.json.JSONObject jobj) {
				done[0] = flag;
			}

			@Override
			public void beforeModifyCart() {
			}
		});
		// The wait ends only on a successful answer; a failed add never sets the flag, so
		// waitUntil keeps polling.
		waitUntil(() -> done[0]);
	}

	private View content() {
		return activity.findViewById(R.id.content);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<String> products() {
		ListView list = (ListView) activity.findViewById(R.id.cart_detail_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((CartGood) list.getItemAtPosition(i)).getProduct_name());
		}
		return names;
	}

	/** The cart row of this product, scrolled into view. */
	private View row(String name) {
		// The adapter is searched first by name, and setSelection scrolls the match into view,
		// because rows off screen have no child view.
		ListView list = (ListView) activity.findViewById(R.id.cart_detail_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((CartGood) list.getItemAtPosition(i)).getProduct_name())) {
				list.setSelection(i);
			}
		}
		// Idling lets the list lay out after the scroll, before its visible children are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownTexts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		// The message lists the shown texts, the adapter's names and the first visible position to
		// show why no row matched.
		throw new AssertionError("no row " + name + " in " + shownTexts(list) + " of " + products() + " first " + list.getFirstVisiblePosition());
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// The positive button confirms the delete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
