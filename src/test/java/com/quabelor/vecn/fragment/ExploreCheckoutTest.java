package com.quabelor.vecn.fragment;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.BottomNavActivity;

public class ExploreCheckoutTest extends ShopTestCase {
	@Test
	public void explore() throws Exception {
		login();
		ActivityController<BottomNavActivity> c = Robolectric.buildActivity(BottomNavActivity.class).setup();
		BottomNavActivity a = c.get();
		final View content = a.findViewById(R.id.content);
		a.findViewById(R.id.btn3).performClick();
		waitUntil(() -> shownTexts(content).contains("宝宝湿巾 80抽×6包"));
		System.out.println("CART " + shownTexts(content));
		ListView list = (ListView) a.findViewById(R.id.cart_detail_list);
		View row = list.getChildAt(0);
		row.findViewById(R.id.cart_details_plus_logo).performClick();
		waitUntil(() -> shownTexts(content).contains("3"));
		System.out.println("CART+ " + shownTexts(content));
		a.findViewById(R.id.btn_oversea).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("SEA " + shownTexts(content));
		a.findViewById(R.id.btn_normal).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_shopping_button_pay).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("NEXT " + next + " " + next.getExtras());
		c.pause();
		ActivityController<com.quabelor.vecn.activity.CartOrderActivity> oc = Robolectric.buildActivity(com.quabelor.vecn.activity.CartOrderActivity.class, next).setup();
		final View root = oc.get().getWindow().getDecorView();
		waitUntil(() -> shownTexts(root).contains("宝宝湿巾 80抽×6包"));
		System.out.println("ORDER " + shownTexts(root));
		ListView ol = (ListView) oc.get().findViewById(R.id.listView);
		System.out.println("ORDER children " + ol.getChildCount() + " count " + ol.getCount() + " h " + ol.getHeight());
		ol.setSelection(ol.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("ORDER2 " + shownTexts(root));
	}
}
