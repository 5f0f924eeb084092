/*
 * A Robolectric test that opens the sale channel in BaseSecondTabActivity with a cleared cache and
 * waits for the server's banners and brand rows. brandImages reads each shown brand row's tag,
 * which holds its image URL. After the server data is changed, a pull-down refresh must reload the
 * list. The tall screen qualifier lets the list lay out every brand row at once, so counting
 * visible children counts all brands.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.base.BaseSecondTabActivity;
import com.quabelor.vecn.activity.base.BaseSlideTabActivityTest;
import com.quabelor.vecn.application.BaseApplication;

/** The older home's sale channel (a screen tall enough to lay out every row). */
@Config(qualifiers = "h2000dp")
public class SaleMallFragmentTest extends ShopTestCase {

	@Test
	public void theSalePageShowsTheServersBannersAndBrandsAndRefreshes() throws Exception {
		// These static lists live on the application and outlive a single activity; clearing them
		// makes the screen take its banners and brands from this test's server load.
		BaseApplication.second_mBanners.clear();
		BaseApplication.second_mSpecialSellings.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSecondTabActivity.class);
		intent.putExtra("tab", 2);
		intent.putExtra("tag", SaleMallFragment.TAG);
		final Activity activity = Robolectric.buildActivity(BaseSecondTabActivity.class, intent).setup().get();
		// Four shown brand rows mean the load has finished; the URLs are then compared in list
		// order.
		waitUntil(() -> brandImages(activity).size() == 4);
		String base = server.getBaseUrl() + "img/";
		assertEquals(Arrays.asList(base + "bb12.png", base + "bb13.png", base + "bb14.png", base + "bb15.png"),
				brandImages(activity));
		// The banner point strip holds three children after the load.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.sale_advertisement_point)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

		// An end_time of 0 on the fourth brand in the server's data makes the next load leave that
		// brand out, so the refresh is expected to drop the list from four rows to three.
		server.data().getAsJsonArray("brands").get(3).getAsJsonObject().addProperty("end_time", 0);
		BaseSlideTabActivityTest.pullDown(activity.findViewById(R.id.index_content_list));
		waitUntil(() -> brandImages(activity).size() == 3);
	}

	/** The pictures of the brand rows the list shows. */
	private static List<Object> brandImages(Activity activity) {
		List<Object> urls = new ArrayList<Object>();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.index_content_list);
		// The list may not be inflated yet while waitUntil is polling; a missing list yields an
		// empty result instead of a failure.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View group = list.getChildAt(i).findViewById(R.id.group);
			// Rows without a shown group view are skipped, so only brand rows add a URL.
			if (group != null && group.isShown()) {
				urls.add(group.getTag());
			}
		}
		return urls;
	}
}
