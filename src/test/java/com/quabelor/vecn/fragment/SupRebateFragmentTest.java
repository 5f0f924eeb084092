/*
 * A Robolectric test that opens the rebate home in BaseSixthTabActivity on tab 3 with
 * SupRebateFragment's tag. It waits until the server's category names show, then checks the banner
 * point strip and that the loading view is gone.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;

public class SupRebateFragmentTest extends ShopTestCase {

	@Test
	public void theRebatePageShowsTheServersBannerAndCategories() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSixthTabActivity.class);
		intent.putExtra("tab", 3);
		intent.putExtra("tag", SupRebateFragment.TAG);
		Activity activity = Robolectric.buildActivity(BaseSixthTabActivity.class, intent).setup().get();
		final View content = activity.findViewById(R.id.content);
		// All three category names must show before the banner and loading checks, since both are
		// set by the same asynchronous load.
		waitUntil(() -> shownTexts(content).containsAll(Arrays.asList("纸尿裤", "奶粉", "玩具")));
		// The banner point strip holds one child after the load.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rebate_advertisement_point)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
	}
}
