/*
 * Opens the beauty-mall fragment in the third tab host and checks its brand grid and its rotating
 * banners. It waits for the four brand cells and for the last logo to load as a bitmap. After
 * that, it moves the main looper's clock forward in 4-second steps and follows which banner dot is
 * marked.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.base.BaseThirdTabActivity;

public class BeautyMallFragmentTest extends ShopTestCase {

	@Test
	public void theBeautyPageShowsTheServersBrandsAndTurnsItsBanners() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseThirdTabActivity.class);
		// Tab 3 and BeautyMallFragment.TAG pick the host's tab and the fragment that it shows.
		intent.putExtra("tab", 3);
		intent.putExtra("tag", BeautyMallFragment.TAG);
		final Activity activity = Robolectric.buildActivity(BaseThirdTabActivity.class, intent).setup().get();
		waitUntil(() -> activity.findViewById(R.id.gridview_special_selling) != null
				&& ((ViewGroup) activity.findViewById(R.id.gridview_special_selling)).getChildCount() == 4);
		final ViewGroup brands = (ViewGroup) activity.findViewById(R.id.gridview_special_selling);
		// Waiting on the fourth cell's logo means that every image request in the grid has had its
		// turn.
		waitUntil(() -> ((ImageView) brands.getChildAt(3).findViewById(R.id.special_button_logo))
				.getDrawable() instanceof BitmapDrawable);
		assertTrue(activity.findViewById(R.id.content).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.sale_advertisement_point);
		// Two dots means the server data gives two banners.
		assertEquals(2, dots.getChildCount());
		for (int banner : new int[] {1, 0}) {
			// idleFor runs the delayed tasks of the main looper that fall due within 4 seconds.
			// With two banners, one step moves the mark from dot 0 to dot 1 and the next step
			// wraps it back to 0; 1 - banner is the index of the other dot.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(R.drawable.point1, shadowOf(dots.getChildAt(banner).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.point0, shadowOf(dots.getChildAt(1 - banner).getBackground()).getCreatedFromResId());
		}
	}
}
