/*
 * Checks the product detail page against data from the test server: prices, promotions, reviews,
 * web detail, banner dialog and the brand's other products. It also covers the overseas labels, a
 * missing product and the sale timer states. open() goes through Nav as a link would, so every
 * test also covers routing the detail.html link to the native page. brand() edits the server's
 * brands array in place, so later opens in the same test see the new begin or end times; the order
 * of steps in soldOutAndCountdownStates depends on this.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.nav.Nav;

public class ProductDetailActivityTest extends ShopTestCase {

	/** Opens a product's page as its link does and waits for it to show. */
	public static ProductDetailActivity open(String productId) throws Exception {
		// The started intent must name ProductDetailActivity, which proves that the link is routed
		// to the native page and not to a web view.
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.shop.example/detail.html?productId=" + productId);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		final ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// The title is filled only after the product loads, so a non-empty title marks the data as
		// shown.
		waitUntil(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
		return activity;
	}

	/**
	 * The banner keeps its ViewPager as its first child. Both the page banner and the
	 * enlarged-picture dialog are read this way.
	 */
	private static ViewPager pager(View banner) {
		return (ViewPager) ((ViewGroup) banner).getChildAt(0);
	}

	/**
	 * Returns the brand's object held in server.data()'s array, not a copy, so properties added to
	 * it change that data. Returns null when no brand has the id.
	 */
	private JsonObject brand(String brandId) {
		for (JsonElement e : server.data().getAsJsonArray("brands")) {
			if (e.getAsJsonObject().get("brandId").getAsString().equals(brandId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void aProductsPageShowsItsPricesPromotionsReviewsDetailAndTheBrandsOtherGoods() throws Exception {
		final ProductDetailActivity activity = open("1001");
		final View content = activity.findViewById(android.R.id.content);
		List<String> texts = shownTexts(content);
		// Passing texts.toString() as the message lists every shown text when one of the expected
		// texts is missing.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("婴儿纸尿裤", "¥59.00", "¥99.00", "6.0折", "满减",
				"满199减50", "轻薄透气，整夜干爽", "查看全部口碑", "小雨妈妈", "精", "糖糖", "贝贝安", "3件", "25元起")));
		// A review by this user must not be among the reviews shown on the page.
		assertFalse(texts.contains("豆豆妈"));
		assertEquals(5 * 2, ((ViewGroup) activity.findViewById(R.id.ll_item_reputation)).getChildCount());
		// Only the prefix is checked, because the minutes and seconds keep changing while the test
		// waits.
		waitUntil(() -> ((TextView) activity.findViewById(R.id.countdown)).getText().toString().startsWith("还剩4天23小时"));
		// The web view must load the detail HTML from the server's html path, named after the
		// product id.
		assertEquals(server.getBaseUrl() + "html/p1001.html",
				shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

		// Tapping the first banner page opens a dialog whose own banner holds both pictures.
		pager(activity.findViewById(R.id.banner)).getChildAt(0).performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		assertEquals(2, pager(big.findViewById(R.id.banner)).getAdapter().getCount());
		big.dismiss();

		// The other-products list appears only after its label is tapped. Its texts come as
		// discount and price pairs for two products.
		activity.findViewById(R.id.other_products_text).performClick();
		LinearLayout others = (LinearLayout) activity.findViewById(R.id.other_products);
		assertTrue(others.isShown());
		assertEquals(Arrays.asList("6.4折", "￥29", "6.4折", "￥25"), shownTexts(others));
		((ViewGroup) others.getChildAt(0)).getChildAt(0).performClick();
		// The first tile starts the detail for product 1003 and passes the brand id along.
		Intent other = shadowOf(activity).getNextStartedActivity();
		assertEquals("1003", other.getStringExtra("productId"));
		assertEquals("12", other.getStringExtra("brandId"));

		activity.findViewById(R.id.brand_layout).performClick();
		// Tapping the brand opens the brand list link with brandId and title in the query. The
		// title stays unencoded in the data string.
		assertEquals("http://h5.shop.example/list.html?brandId=12&title=贝贝安",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void anOverseasProductShowsItsTagAndTaxTipAndAMissingOneClosesThePage() throws Exception {
		ProductDetailActivity activity = open("2001");
		assertEquals("保税区发货", ((TextView) activity.findViewById(R.id.supplier_tag)).getText().toString());
		assertTrue(activity.findViewById(R.id.seaLayout).isShown());
		assertEquals("本商品由保税区发货，下单需提供收货人身份证号",
				((TextView) activity.findViewById(R.id.seaLabel)).getText().toString());

		// A product id the server does not know, passed directly as an extra, must close the page
		// and show a toast.
		final ProductDetailActivity missing = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("productId", "9999")).setup().get();
		waitUntil(() -> missing.isFinishing());
		assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soldOutAndCountdownStates() throws Exception {
		// no stock: sold out while the sale runs
		ProductDetailActivity activity = open("1007");
		assertTrue(activity.findViewById(R.id.sellout).isShown());
		assertFalse(activity.findViewById(R.id.addcart).isClickable());
		assertTrue(((TextView) activity.findViewById(R.id.countdown)).getText().toString().startsWith("还剩"));

		// the sale has ended
		long now = System.currentTimeMillis() / 1000;
		// end_time is in epoch seconds. One minute in the past makes brand 12's sale over, so 1003
		// shows the ended text, the sold-out mark and a disabled add-to-cart.
		brand("12").addProperty("end_time", now - 60);
		activity = open("1003");
		assertEquals("已结束", ((TextView) activity.findViewById(R.id.countdown)).getText().toString());
		assertTrue(activity.findViewById(R.id.sellout).isShown());
		assertFalse(activity.findViewById(R.id.addcart).isClickable());

		// the sale ends while the page shows
		brand("12").addProperty("end_time", System.currentTimeMillis() / 1000 + 3);
		final ProductDetailActivity ending = open("1003");
		assertFalse(ending.findViewById(R.id.sellout).isShown());
		assertTrue(ending.findViewById(R.id.addcart).isClickable());
		waitUntil(() -> "已抢光".equals(((TextView) ending.findViewById(R.id.countdown)).getText().toString()));
		assertFalse(ending.findViewById(R.id.addcart).isClickable());

		// the sale has not begun: no countdown, still for sale
		brand("14").addProperty("begin_time", now + 3600);
		// With brand 14's begin time one hour ahead, the countdown is hidden but the product stays
		// buyable.
		activity = open("1005");
		assertFalse(activity.findViewById(R.id.countdown).isShown());
		assertFalse(activity.findViewById(R.id.sellout).isShown());

		// getDistanceTime takes the start and end as yyyy-MM-dd HH:mm:ss. A gap of 25h1m1s gives
		// days plus two-digit hours, minutes and seconds. Under an hour only minutes and seconds
		// show, so 65 s gives 01分钟05秒. An end before the start gives the ended text.
		assertEquals("1天01小时01分钟01秒", ProductDetailActivity.getDistanceTime("2024-05-01 00:00:00", "2024-05-02 01:01:01"));
		assertEquals("01分钟05秒", ProductDetailActivity.getDistanceTime("2024-05-01 00:00:00", "2024-05-01 00:01:05"));
		assertEquals("结束抢购", ProductDetailActivity.getDistanceTime("2024-05-01 00:00:01", "2024-05-01 00:00:00"));
	}
}
