/*
 * Adds twenty copies of the second seeded review, under new names and dates, to the server data.
 * It then opens the all-reviews list from product 1001's page and checks the positive share, the
 * star average, paging on an upward drag at the list's end, row reuse for avatars, and the picture
 * dialog. touch() sends raw motion events at the list's middle, so loading more is driven as a
 * finger would drive it.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

public class ReputationActivityTest extends ShopTestCase {

	@Test
	public void allReviewsShowTheirShareAndAverageAndPageOnScroll() throws Exception {
		JsonObject seed = server.data().getAsJsonArray("reviews").get(1).getAsJsonObject();
		// The copies differ only in user_name and time_create, dated the 10th to the 29th.
		// Together with the seeded reviews, the list holds 26 rows once both pages load.
		for (int i = 10; i < 30; i++) {
			JsonObject review = seed.deepCopy();
			review.addProperty("user_name", "新妈妈" + i);
			review.addProperty("time_create", "2024-06-" + i + " 10:00:00");
			server.data().getAsJsonArray("reviews").add(review);
		}
		ProductDetailActivity detail = ProductDetailActivityTest.open("1001");
		detail.findViewById(R.id.allkoubei).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		final ReputationActivity activity = Robolectric.buildActivity(ReputationActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_reputation);
		// The first page holds 20 rows.
		waitUntil(() -> list.getAdapter().getCount() == 20);
		assertEquals("96%", ((TextView) activity.findViewById(R.id.tv_reputation_percent)).getText().toString());
		ImageView star5 = (ImageView) activity.findViewById(R.id.star_image5);
		assertEquals(R.drawable.starbar_full, shadowOf(star5.getDrawable()).getCreatedFromResId());

		// at the end of the list a finger drags it and stays down while the next page comes
		list.setSelection(19);
		// The test waits for layout to show the last row before dragging.
		waitUntil(() -> list.getLastVisiblePosition() == 19);
		touch(list, MotionEvent.ACTION_DOWN, 0);
		// Moving up 60 pixels from the down point drags the list past its end.
		touch(list, MotionEvent.ACTION_MOVE, -60);
		// The finger stays down until the second page has arrived, and only then lifts.
		waitUntil(() -> list.getAdapter().getCount() == 26);
		touch(list, MotionEvent.ACTION_UP, -60);
		// A second drag at the new end must load nothing more. The sleep and the trivial wait give
		// any late answer time to land before the count is checked.
		list.setSelection(25);
		waitUntil(() -> list.getLastVisiblePosition() == 25);
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, -60);
		touch(list, MotionEvent.ACTION_UP, -60);
		Thread.sleep(300);
		waitUntil(() -> true);
		assertEquals(26, list.getAdapter().getCount());

		// The last child row is the oldest review.
		View oldest = list.getChildAt(list.getChildCount() - 1);
		assertEquals("小雨妈妈", ((TextView) oldest.findViewById(R.id.reputation_user_name)).getText().toString());
		// a reused row of a reviewer without a picture shows the placeholder, not someone's avatar
		View noPicture = list.getChildAt(list.getChildCount() - 3);
		assertEquals("阿宝爸", ((TextView) noPicture.findViewById(R.id.reputation_user_name)).getText().toString());
		ImageView photo = (ImageView) noPicture.findViewById(R.id.reputation_photo);
		assertEquals(R.drawable.place_160x160, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// Tapping the second picture opens a pager of two pictures at index 1.
		oldest.findViewById(R.id.image2).performClick();
		Dialog pictures = ShadowDialog.getLatestDialog();
		assertTrue(pictures.isShowing());
		ViewPager pager = (ViewPager) ((ViewGroup) pictures.findViewById(R.id.banner)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	/** A finger on the list's middle, dy pixels off where it went down. */
	private static void touch(View view, int action, int dy) {
		// The current uptime serves as both the down time and the event time, with no meta state.
		// x is the view's horizontal middle.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f + dy, 0));
	}
}
