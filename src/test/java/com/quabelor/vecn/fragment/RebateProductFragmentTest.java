/*
 * Robolectric tests that open the rebate-product list inside BaseSixthTabActivity and check what
 * it draws once the test server has answered. Both tests launch through open, which puts the tab,
 * the fragment tag, a category id and a title on the intent. They then poll with waitUntil until
 * the asynchronous load has filled the screen.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;

public class RebateProductFragmentTest extends ShopTestCase {

	@Test
	public void theRebateProductsOfACategoryShowWithTheirRebate() throws Exception {
		Activity activity = open("1", "纸尿裤");
		final View content = activity.findViewById(R.id.content);
		// The load is asynchronous, so the wait holds until the product row exists; the exact text
		// list asserted next comes from the server's data for category 1.
		waitUntil(() -> shownTexts(content).contains("婴儿纸尿裤"));
		assertEquals(Arrays.asList("纸尿裤", "6.0折", "婴儿纸尿裤", "59元", "返利2.95元"), shownTexts(content));
		assertFalse(activity.findViewById(R.id.loading).isShown());
	}

	@Test
	public void withoutACategoryEveryRebateProductShows() throws Exception {
		// A null id means no category is given, so the grid is expected to hold all three rebate
		// products the server has.
		final Activity activity = open(null, "返利精选");
		// The null check is needed because the grid may not be inflated yet on the first polls.
		waitUntil(() -> activity.findViewById(R.id.gridview) != null
				&& ((GridView) activity.findViewById(R.id.gridview)).getCount() == 3);
	}

	private Activity open(String id, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSixthTabActivity.class);
		intent.putExtra("tab", 3);
		intent.putExtra("tag", RebateProductFragment.TAG);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		return Robolectric.buildActivity(BaseSixthTabActivity.class, intent).setup().get();
	}
}
