package com.quabelor.vecn.fragment;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.*;
import com.quabelor.vecn.activity.base.*;
import static com.quabelor.vecn.activity.QuickBuyActivityTest.*;

public class OldScreensExploreTest extends ShopTestCase {

	Intent next() throws Exception {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		System.out.println("NEXT " + next[0] + " " + next[0].getExtras());
		return next[0];
	}

	@Test
	public void single() throws Exception {
		Activity a = Robolectric.buildActivity(FlashSucessActivity.class).setup().get();
		dump(a.getWindow().getDecorView(), "");
		a.findViewById(R.id.bg).performClick();
		System.out.println("finishing " + a.isFinishing());
		a = Robolectric.buildActivity(ClockTest.class).setup().get();
		dump(a.getWindow().getDecorView(), "");
		com.quabelor.vecn.custom.FlashFailDiaLog d = new com.quabelor.vecn.custom.FlashFailDiaLog(a);
		d.show();
		android.app.Dialog dd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dump(dd.getWindow().getDecorView(), "");
		dd.findViewById(R.id.go_on).performClick();
		System.out.println("showing " + dd.isShowing());
	}

	@Test
	public void favAndCoupons() throws Exception {
		login();
		final Activity home = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
		waitUntil(() -> shown(home.getWindow().getDecorView(), R.id.want_bill_layout) != null);
		shown(home.getWindow().getDecorView(), R.id.want_bill_layout).performClick();
		final Activity fav = Robolectric.buildActivity(BaseSixthTabActivity.class, next()).setup().get();
		try { waitUntil(() -> shownTexts(fav.getWindow().getDecorView()).size() > 8); } catch (AssertionError e) {}
		dump(fav.getWindow().getDecorView(), "");
		shown(home.getWindow().getDecorView(), R.id.coupon_list_layout).performClick();
		final Activity cou = Robolectric.buildActivity(BaseSixthTabActivity.class, next()).setup().get();
		try { waitUntil(() -> shownTexts(cou.getWindow().getDecorView()).size() > 8); } catch (AssertionError e) {}
		dump(cou.getWindow().getDecorView(), "");
		cou.findViewById(R.id.activation).performClick();
		final Activity act = Robolectric.buildActivity(ActivateCouponActivity.class, next()).setup().get();
		dump(act.getWindow().getDecorView(), "");
	}

	@Test
	public void twicePay() throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TwicePayActivity.class);
		i.putExtra("order_sn", "2024060110000001");
		final Activity a = Robolectric.buildActivity(TwicePayActivity.class, i).setup().get();
		dump(a.getWindow().getDecorView(), "");
	}
}
