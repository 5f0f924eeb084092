/*
 * Opens a returned order's detail from the order list, follows its gray button to
 * ReturnResultActivity, and checks the return's status, reason and product line loaded from the
 * server.
 */
package com.quabelor.vecn.activity;

import static com.quabelor.vecn.fragment.MyOrderFragmentTest.RETURNED;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.nextStarted;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openDetail;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openMyOrders;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.row;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.tab;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

@Config(qualifiers = "h3000dp")
public class ReturnResultActivityTest extends ShopTestCase {

	@Test
	public void aReturnShowsItsStatusAndReason() throws Exception {
		login();
		OrderDetailActivity detail = openDetail(row(tab(openMyOrders("my_order.html?from_repay=2"), 2), RETURNED));
		detail.findViewById(R.id.gray_button).performClick();
		ReturnResultActivity result = Robolectric.buildActivity(ReturnResultActivity.class, nextStarted()).setup().get();
		final View screen = result.getWindow().getDecorView();
		// The status is filled after loading, so a non-empty status marks the data as shown.
		waitUntil(() -> text(screen, R.id.status).length() > 0);
		assertEquals("退货申请已提交，等待审核", text(screen, R.id.status));
		assertEquals("积木有破损", text(screen, R.id.return_reason));
		assertTrue(shownTexts(screen).containsAll(Arrays.asList("木制积木 100粒", "x  1", "￥79.00")));
	}
}
