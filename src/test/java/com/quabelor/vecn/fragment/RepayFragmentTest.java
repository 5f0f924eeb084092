/*
 * A Robolectric test of the rebate-order screen in BaseSixthTabActivity, opened on tab 5 with
 * RepayFragment's tag. It waits for the server's orders to render. It then checks the three status
 * tabs, switches the pager by clicking an indicator child and leaves through the left button.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;

public class RepayFragmentTest extends ShopTestCase {

	@Test
	public void theRebateOrdersShowInThreeTabsThatSwitchThePages() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSixthTabActivity.class);
		intent.putExtra("tab", 5);
		intent.putExtra("tag", RepayFragment.TAG);
		Activity activity = Robolectric.buildActivity(BaseSixthTabActivity.class, intent).setup().get();
		final View content = activity.findViewById(R.id.content);
		// Each order row carries the order-number label, so seeing it means the asynchronous load
		// has drawn at least one order.
		waitUntil(() -> shownTexts(content).contains("订单号："));
		List<String> texts = shownTexts(content);
		// The first four shown texts are the back label followed by the three status tabs, in
		// layout order.
		assertEquals(Arrays.asList("返回", "等待返利", "已返利", "无效订单"), texts.subList(0, 4));
		assertFalse(texts.contains("我的订单"));
		assertTrue(activity.findViewById(R.id.info).isShown());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The left button is the back action, so the activity ends up finishing.
		activity.findViewById(R.id.left_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
