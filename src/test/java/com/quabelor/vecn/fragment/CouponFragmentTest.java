/*
 * Checks the user's coupon list under Mine, activation of coupon codes, and the h5 link that opens
 * the coupons. Each test logs in the seed user and reaches the coupon FragmentNavActivity, either
 * from the bottom-nav Mine tab or through Nav. It then waits until the seeded coupon VC20A001 is
 * on screen. activate() types a code and taps use, and the tests check the outcome through the
 * list and through toasts.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.BottomNavActivity;
import com.quabelor.vecn.activity.FragmentNavActivity;
import com.quabelor.vecn.nav.Nav;

/** A tall screen, so that the list lays out every coupon. */
@Config(qualifiers = "h2000dp")
public class CouponFragmentTest extends ShopTestCase {

	/** Opens Mine's coupons as the logged-in seed user and waits for the list. */
	private static FragmentNavActivity openMyCoupons() throws Exception {
		// login() runs before the home is built, so the Mine tab renders the logged-in items,
		// including the coupon entry.
		Application app = RuntimeEnvironment.getApplication();
		login();
		ActivityController<BottomNavActivity> home = Robolectric.buildActivity(BottomNavActivity.class).setup();
		home.get().findViewById(R.id.btn4).performClick();
		// The coupon entry appears only after the Mine tab loads, so it is awaited before it is
		// tapped.
		waitUntil(() -> home.get().findViewById(R.id.mine_coupon_text).isShown());
		home.get().findViewById(R.id.mine_coupon_text).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FragmentNavActivity.class.getName(), intent.getComponent().getClassName());
		// The home is paused before the coupon screen is set up, as it would be when another
		// activity comes over it.
		home.pause();
		FragmentNavActivity coupons = Robolectric.buildActivity(FragmentNavActivity.class, intent).setup().get();
		waitUntil(() -> shownTexts(coupons.findViewById(R.id.fragmentLayout)).contains("优惠编号：VC20A001"));
		return coupons;
	}

	private static void activate(FragmentNavActivity coupons, String code) {
		((EditText) coupons.findViewById(R.id.coupon_code)).setText(code);
		coupons.findViewById(R.id.coupon_use).performClick();
	}

	@Test
	public void myCouponsListTheUsersCouponsAndAnActivatedCodeJoinsThem() throws Exception {
		FragmentNavActivity coupons = openMyCoupons();
		View list = coupons.findViewById(R.id.fragmentLayout);
		List<String> texts = shownTexts(list);
		assertTrue(texts.toString(), texts.contains("我的优惠券"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("未使用", "已使用", "已过期")));
		// NEW20001 must be missing at first, so that its later appearance shows the activation
		// added it.
		assertFalse(texts.contains("优惠编号：NEW20001"));

		activate(coupons, "NEW20001");
		waitUntil(() -> shownTexts(list).contains("优惠编号：NEW20001"));
		// After a successful activation the code field is cleared.
		assertEquals("", ((EditText) coupons.findViewById(R.id.coupon_code)).getText().toString());
	}

	@Test
	public void anEmptyUnknownOrTakenCodeIsRefused() throws Exception {
		FragmentNavActivity coupons = openMyCoupons();
		activate(coupons, "");
		// An empty code is refused synchronously with a toast, with no wait, so no request is
		// awaited.
		assertEquals("请先填写优惠券号!", ShadowToast.getTextOfLatestToast());
		// Each pair is a code and the reason expected for it: an unknown code, and a code that is
		// already taken.
		String[][] answers = {{"NOPE0000", "优惠券不存在"}, {"VC10A002", "优惠券已被激活"}};
		for (String[] answer : answers) {
			// Toasts are reset each round, so the wait sees this round's failure toast and not the
			// previous one.
			ShadowToast.reset();
			activate(coupons, answer[0]);
			waitUntil(() -> "优惠券激活失败!".equals(ShadowToast.getTextOfLatestToast()));
			// Besides the common failure toast, the server's specific reason must also have been
			// toasted.
			assertTrue(ShadowToast.showedToast(answer[1]));
		}
	}

	@Test
	public void theCouponLinkOpensMyCoupons() throws Exception {
		login();
		// Only the link is given here, so this checks that the coupon page route alone reaches the
		// same list.
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.shop.example/coupon.html");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FragmentNavActivity coupons = Robolectric.buildActivity(FragmentNavActivity.class, intent).setup().get();
		waitUntil(() -> shownTexts(coupons.findViewById(R.id.fragmentLayout)).contains("优惠编号：VC20A001"));
	}
}
