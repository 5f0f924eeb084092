/*
 * Checks the h5 goods list: its brand, promotion and category variants, sorting and the in-stock
 * filter, product taps and paging. open() routes a link through Nav and builds FragmentNavActivity
 * from the started intent. It then stores that activity and the GridView inside its
 * pull-to-refresh wrapper in fields, which the other helpers read. Each call replaces both fields,
 * so later helpers act on the list opened last. Some tests first change server.data(): clearing
 * stock, or adding copies of product 1003 to force a second page.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quabelor.uikit.component.refresh.PullToRefreshGridView;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.FragmentNavActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.url.BaseUrl;

public class GoodsListFragmentTest extends ShopTestCase {

	private FragmentNavActivity activity;
	private GridView grid;

	private void open(String url) throws Exception {
		Nav.from(RuntimeEnvironment.getApplication()).toUri(url);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FragmentNavActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(FragmentNavActivity.class, intent).setup().get();
		// The grid is the view inside the PullToRefreshGridView, and helpers read its children;
		// the wrapper is what receives the drag gestures.
		grid = ((PullToRefreshGridView) activity.findViewById(R.id.shopping_cart_grid)).getRefreshableView();
		waitUntil(() -> grid.getChildCount() > 0);
	}

	/** The names the grid shows, in order. */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The raw text of each laid-out cell's name view is read, in grid order.
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.cart_text_name)).getText().toString());
		}
		return names;
	}

	private void sortBy(int header, final String... expected) throws Exception {
		activity.findViewById(header).performClick();
		// A header tap reloads the list, so the wait lasts until the exact order arrives and not
		// just a change.
		waitUntil(() -> names().equals(Arrays.asList(expected)));
	}

	@Test
	public void aBrandsListShowsItsGoodsAndPromotionAndOpensAProduct() throws Exception {
		open("http://h5.shop.example/list.html?brandId=12&title=贝贝安");
		List<String> texts = shownTexts(activity.findViewById(R.id.fragmentLayout));
		// The brand title from the link, the offer, the days left, a product name, its price and
		// its discount must all be shown.
		assertTrue(texts.containsAll(Arrays.asList("贝贝安", "满199减50", "剩5天", "婴儿纸尿裤", "59", "6折")));
		assertEquals(Arrays.asList("婴儿纸尿裤", "宝宝湿巾 80抽×6包", "婴儿围兜 3条装"), names());

		// Cell 1 is the second product, 1003, and its detail link carries the brandId of the list.
		grid.getChildAt(1).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://h5.shop.example/detail.html?productId=1003&brandId=12", detail.getDataString());

		// a title that still holds a percent sign once the link is read keeps the default title
		open("http://h5.shop.example/list.html?brandId=12&title=5%25折");
		assertEquals("宝贝列表", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
	}

	@Test
	public void sortingAndTheInStockFilterReloadTheList() throws Exception {
		open("http://h5.shop.example/list.html?brandId=12");
		// Tapping the same header twice flips the order: sales, then sales reversed, then price in
		// one direction and then the other.
		sortBy(R.id.rl_sales, "宝宝湿巾 80抽×6包", "婴儿纸尿裤", "婴儿围兜 3条装");
		sortBy(R.id.rl_sales, "婴儿围兜 3条装", "婴儿纸尿裤", "宝宝湿巾 80抽×6包");
		sortBy(R.id.rl_price, "婴儿围兜 3条装", "宝宝湿巾 80抽×6包", "婴儿纸尿裤");
		sortBy(R.id.rl_price, "婴儿纸尿裤", "宝宝湿巾 80抽×6包", "婴儿围兜 3条装");
		// The in-stock filter drops 婴儿围兜, and later sorts apply only to the two rows left.
		sortBy(R.id.rl_have_good, "婴儿纸尿裤", "宝宝湿巾 80抽×6包");
		sortBy(R.id.rl_sales, "宝宝湿巾 80抽×6包", "婴儿纸尿裤");
		sortBy(R.id.rl_popularity, "婴儿纸尿裤", "宝宝湿巾 80抽×6包");
		// A second tap on the in-stock header turns the filter off, and all three rows return.
		sortBy(R.id.rl_have_good, "婴儿纸尿裤", "宝宝湿巾 80抽×6包", "婴儿围兜 3条装");

		// with nothing in stock, the in-stock filter empties the list
		for (JsonElement e : server.data().getAsJsonArray("products")) {
			// Stock is cleared both on the product and on each option in suxing/xxsx, so no
			// product still counts as in stock.
			JsonObject product = e.getAsJsonObject();
			product.addProperty("stock", 0);
			if (product.has("suxing")) {
				for (JsonElement sku : product.getAsJsonObject("suxing").getAsJsonArray("xxsx")) {
					sku.getAsJsonObject().addProperty("stock", 0);
				}
			}
		}
		// The filter was turned off last, so this tap turns it on again against the cleared stock.
		activity.findViewById(R.id.rl_have_good).performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void thePromotionStripShowsTheListsOfferAndTimeLeft() throws Exception {
		open("http://h5.shop.example/list.html?brandId=13");
		// Brand 13 has a gift offer as well as time left, and brand 14 has only its time left.
		assertEquals(Arrays.asList("满赠", "满99赠洗发沐浴露", "剩3天"), shownTexts(activity.findViewById(R.id.ll_manjian)));
		open("http://h5.shop.example/list.html?brandId=14");
		assertEquals(Arrays.asList("剩7天"), shownTexts(activity.findViewById(R.id.ll_manjian)));
		// a category's list has neither the sort bar nor the strip
		open("http://h5.shop.example/list.html?categoryId=1&title=纸尿裤");
		assertFalse(activity.findViewById(R.id.top).isShown());
		// A category list shows goods from more than one brand, here 婴儿纸尿裤 and 进口纸尿裤.
		assertEquals(Arrays.asList("婴儿纸尿裤", "进口纸尿裤"), names());
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilAShortPageEndsTheList() throws Exception {
		for (JsonElement e : server.data().getAsJsonArray("products")) {
			// Twenty copies of 1003 with new ids 3001 to 3020 are added to brand 12, which brings
			// it to 23 goods.
			if (e.getAsJsonObject().get("productid").getAsString().equals("1003")) {
				for (int i = 1; i <= 20; i++) {
					JsonObject copy = e.getAsJsonObject().deepCopy();
					copy.addProperty("productid", String.valueOf(3000 + i));
					copy.addProperty("buy_count", i);
					server.addProduct(copy);
				}
			}
		}
		open("http://h5.shop.example/list.html?brandId=12");
		// The first page holds 20 of the 23, so three remain for the next page.
		assertEquals(20, grid.getAdapter().getCount());
		// a pull-up that gets no answer leaves its page to the next one
		BaseUrl.BASE_SHOP_URL = unansweredUrl();
		pullUp();
		// The sleep gives the unanswered request time to end before the base URL is changed back.
		Thread.sleep(300);
		waitUntil(() -> true);
		BaseUrl.toggleDebugMode();
		pullUp();
		// The retried pull-up must load the page that failed before, so the count goes from 20 to
		// 23 and no page is skipped.
		waitUntil(() -> grid.getAdapter().getCount() == 23);
		pullUp();
		Thread.sleep(300);
		waitUntil(() -> true);
		// The second page brought 3, which is fewer than 20, so the list is at its end and a
		// further pull-up adds nothing.
		assertEquals(23, grid.getAdapter().getCount());
	}

	/** Scrolls the grid to its end and drags it up past the threshold. */
	private void pullUp() throws Exception {
		// The list must rest at its last item before the drag can count as a pull-up.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		waitUntil(() -> grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1);
		View pull = activity.findViewById(R.id.shopping_cart_grid);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10f;
		// The gesture is dispatched to the wrapper so that it can intercept it: a down 10 px above
		// the bottom, a move of 40 px, then one to 300 px above the start, and an up there.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
	}
}
