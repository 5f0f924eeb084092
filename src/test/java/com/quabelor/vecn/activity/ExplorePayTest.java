package com.quabelor.vecn.activity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;

public class ExplorePayTest extends ShopTestCase {
	@Test
	public void explore() throws Exception {
		login();
		ActivityController<BottomNavActivity> c = Robolectric.buildActivity(BottomNavActivity.class).setup();
		BottomNavActivity a = c.get();
		final View content = a.findViewById(R.id.content);
		a.findViewById(R.id.btn3).performClick();
		waitUntil(() -> shownTexts(content).contains("宝宝湿巾 80抽×6包"));
		a.findViewById(R.id.btn_shopping_button_pay).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		c.pause();
		ActivityController<CartOrderActivity> oc = Robolectric.buildActivity(CartOrderActivity.class, next).setup();
		CartOrderActivity o = oc.get();
		final View root = o.getWindow().getDecorView();
		waitUntil(() -> shownTexts(root).contains("宝宝湿巾 80抽×6包"));
		ListView ol = (ListView) o.findViewById(R.id.listView);
		ol.setSelection(ol.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		o.findViewById(R.id.use_coupon_content).performClick();
		Intent ci = shadowOf(o).getNextStartedActivity();
		System.out.println("COUPON INTENT " + ci.getExtras());
		oc.pause();
		ActivityController<UseCouponActivity> uc = Robolectric.buildActivity(UseCouponActivity.class, ci).setup();
		final View croot = uc.get().getWindow().getDecorView();
		waitUntil(() -> shownTexts(croot).size() > 6);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("COUPONS " + shownTexts(croot));
		ListView cl = (ListView) uc.get().findViewById(R.id.coupon_list);
		System.out.println("count " + cl.getCount());
		cl.performItemClick(cl.getChildAt(1), 1, 0);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		cl.performItemClick(cl.getChildAt(2), 2, 0);
		System.out.println("finishing " + uc.get().isFinishing());
		oc.resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("ORDER " + shownTexts(root));
		o.findViewById(R.id.pay_default).performClick();
		waitUntil(() -> shadowOf(o).peekNextStartedActivity() != null);
		Intent pi = shadowOf(o).getNextStartedActivity();
		System.out.println("PAY " + pi.getExtras() + " normal " + BaseApplication.normal_goods.size() + " sea " + BaseApplication.sea_goods.size());
		ActivityController<PayStatusActivity> pc = Robolectric.buildActivity(PayStatusActivity.class, pi).setup();
		Intent bi = shadowOf(pc.get()).getNextStartedActivity();
		System.out.println("BROWSER " + bi.getExtras());
		ActivityController<PayBrowserActivity> bc = Robolectric.buildActivity(PayBrowserActivity.class, bi).setup();
		System.out.println("LOADED " + shadowOf((android.webkit.WebView) bc.get().findViewById(R.id.webView)).getLastLoadedUrl());
		bc.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent si = shadowOf(bc.get()).getNextStartedActivity();
		ActivityController<PayStatusActivity> sc = Robolectric.buildActivity(PayStatusActivity.class, si).setup();
		System.out.println("STATUS " + shownTexts(sc.get().getWindow().getDecorView()));
	}
}
