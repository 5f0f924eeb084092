/*
 * Tests the logistics screen, opened from an order's detail and from a my-orders row, using
 * helpers from MyOrderFragmentTest. Records come from the test server. The list starts collapsed
 * to the latest record, and its expand row toggles between 展开详情 and 收起详情. An order not yet
 * shipped, or a request that gets no answer, ends on the no-logistics view.
 */
package com.quabelor.vecn.activity;

import static com.quabelor.vecn.fragment.MyOrderFragmentTest.SHIPPED;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.TO_SHIP;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.nextStarted;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openDetail;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openMyOrders;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.row;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

/** Logistics of an order: ?a=fast&c=Logistics, opened from the order detail and from my orders. */
@Config(qualifiers = "h3000dp")
public class ExpressActivityTest extends ShopTestCase {

	@Test
	public void theDetailsLogisticsButtonListsTheRecordsOfTheParcel() throws Exception {
		login();
		// Tab 0 lists all orders; the SHIPPED row's detail has the logistics button.
		OrderDetailActivity detail = openDetail(row(tab(openMyOrders("my_order.html"), 0), SHIPPED));
		detail.findViewById(R.id.btn).performClick();
		final View screen = open(nextStarted());
		waitUntil(() -> shownTexts(screen).contains("SF1000000003"));
		List<String> shown = shownTexts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("物流详情", SHIPPED, "派送中，快递员张师傅 13900000000", "展开详情")));
		// Collapsed, only the latest record shows, not the oldest one.
		assertFalse(shown.contains("商品已出库"));

		screen.findViewById(R.id.rl_expand).performClick();
		waitUntil(() -> shownTexts(screen).contains("收起详情"));
		shown = shownTexts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("派送中，快递员张师傅 13900000000", "快件已到达北京转运中心", "商品已出库")));
		// The records sit in an inner list inside the first row of the outer list; the inner
		// list's last row holds the collapse button.
		ViewGroup records = (ViewGroup) screen.findViewById(R.id.content_layout).findViewById(R.id.list);
		records = (ViewGroup) records.getChildAt(0).findViewById(R.id.list);
		records.getChildAt(records.getChildCount() - 1).findViewById(R.id.rl_expand).performClick();
		waitUntil(() -> shownTexts(screen).contains("展开详情"));
	}

	@Test
	public void anOrderNotShippedYetHasNoLogistics() throws Exception {
		login();
		// This page address and tab 2 give the orders waiting to ship; the TO_SHIP row's button
		// opens logistics.
		row(tab(openMyOrders("my_order.html?from_repay=2"), 2), TO_SHIP).findViewById(R.id.btn).performClick();
		final View screen = open(nextStarted());
		waitUntil(() -> screen.findViewById(R.id.null_express).isShown());
		// With no records, the content is hidden and the empty view shows instead.
		assertEquals(View.GONE, screen.findViewById(R.id.content_layout).getVisibility());
		assertTrue(shownTexts(screen).contains("暂无物流信息"));
	}

	@Test
	public void aLogisticsRequestWithoutAnswerEndsTheLoadingWithNoLogistics() throws Exception {
		login();
		server.stop();
		// Opened directly with an order number, since with the server stopped no order list can
		// load.
		final View screen = open(new Intent(RuntimeEnvironment.getApplication(), ExpressActivity.class).putExtra("order_sn", "X1"));
		waitUntil(() -> screen.findViewById(R.id.null_express).isShown());
		// The loading dialog is dismissed even though the request failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Checks that the intent targets the logistics screen and returns its window's root view for
	 * text lookups.
	 */
	private static View open(Intent intent) {
		assertEquals(ExpressActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ExpressActivity.class, intent).setup().get().getWindow().getDecorView();
	}
}
