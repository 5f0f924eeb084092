/*
 * Drives coupon activation through the real screens against the test server: reaching the coupon
 * list from the older home, entering a code, and the refusals that keep the screen open.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.quabelor.vecn.activity.base.BaseSlideTabActivity;
import com.quabelor.vecn.fragment.MyCouponListFragment;

public class ActivateCouponActivityTest extends ShopTestCase {

	/** From the older home's 优惠券 list, 激活 takes a code; the list then shows the new coupon. */
	@Test
	public void anActivatedCodeJoinsTheCouponList() throws Exception {
		// The coupon list and the activation request both need a logged-in user.
		login();
		Activity home = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
		final View homeView = home.getWindow().getDecorView();
		// The home's sections load from the server, so the coupon entry only becomes visible
		// later.
		waitUntil(() -> shownView(homeView, R.id.coupon_list_layout) != null);
		shownView(homeView, R.id.coupon_list_layout).performClick();
		Intent intent = nextStartedActivity();
		// The "tag" extra tells the tab activity which fragment to show.
		assertEquals(MyCouponListFragment.TAG, intent.getStringExtra("tag"));
		Activity coupons = Robolectric.buildActivity(BaseSixthTabActivity.class, intent).setup().get();
		final View screen = coupons.getWindow().getDecorView();
		waitUntil(() -> shownTexts(screen).contains("优惠编号：VC20A001"));
		// The new code must be absent at first, so that its later appearance proves the activation
		// added it.
		assertFalse(shownTexts(screen).contains("优惠编号：NEW20001"));

		coupons.findViewById(R.id.activation).performClick();
		ActivateCouponActivity activate = Robolectric.buildActivity(ActivateCouponActivity.class, nextStartedActivity()).setup().get();
		((EditText) activate.findViewById(R.id.code)).setText("NEW20001");
		activate.findViewById(R.id.activion).performClick();
		// The screen closes only on success, so this waits for the server's answer.
		waitUntil(() -> activate.isFinishing());
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
		// The already open list refreshes itself; the screen is not rebuilt.
		waitUntil(() -> shownTexts(screen).contains("优惠编号：NEW20001"));
	}

	/** No code asks for one; a code the shop refuses keeps the screen open with its reason. */
	@Test
	public void refusedCodesKeepTheScreenOpen() throws Exception {
		login();
		ActivateCouponActivity activate = Robolectric.buildActivity(ActivateCouponActivity.class).setup().get();
		activate.findViewById(R.id.activion).performClick();
		// No wait here: the empty code is turned down at once, with no request sent.
		assertEquals("请输入优惠券券号", ShadowToast.getTextOfLatestToast());

		EditText code = (EditText) activate.findViewById(R.id.code);
		// One code already activated and one unknown, each with the reason the shop gives.
		for (String[] refused : new String[][] {{"VC10A001", "优惠券已被激活"}, {"NOSUCH01", "优惠券不存在"}}) {
			code.setText(refused[0]);
			activate.findViewById(R.id.activion).performClick();
			// Each refusal arrives as a server reply, so the matching toast is waited for.
			waitUntil(() -> refused[1].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activate.isFinishing());
			// The entered code stays in the field after a refusal.
			assertEquals(refused[0], code.getText().toString());
		}
	}
}
