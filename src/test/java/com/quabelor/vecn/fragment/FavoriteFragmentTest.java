/*
 * Checks the favourites list reached from the older home's wish-list entry: removal behind a
 * confirm dialog, adding to the cart, and the empty note. openFavourites logs in, taps the entry
 * and builds the sixth-tab host from the started intent, then waits for three rows. The helpers
 * read rows by their visible name text, and they read the first seeded user's favs and cart arrays
 * from server.data(). The server-side effect of each tap is checked there.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.quabelor.vecn.activity.base.BaseSlideTabActivity;

public class FavoriteFragmentTest extends ShopTestCase {

	/** The older home's 心愿单 lists the favourites; one is removed and another goes to the cart. */
	@Test
	public void favouritesAreListedRemovedAndAddedToTheCart() throws Exception {
		Activity favourites = openFavourites();
		final ListView list = (ListView) favourites.findViewById(R.id.list);
		// The three seeded favourites are expected in this order.
		assertEquals(Arrays.asList("进口纸尿裤", "婴儿配方奶粉 900g", "婴儿洗发沐浴露 300ml"), names(list));

		// The remove button only asks first; nothing changes until the positive button of the
		// confirm dialog is tapped.
		row(list, "婴儿配方奶粉 900g").findViewById(R.id.btn_cancle).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shownTexts(confirm.getWindow().getDecorView()).contains("确认删除该心愿单商品吗？"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> names(list).equals(Arrays.asList("进口纸尿裤", "婴儿洗发沐浴露 300ml")));
		// The server-side favs no longer hold the removed product, and the other two keep their
		// order: 2001 and 1006.
		assertEquals(Arrays.asList("2001", "1006"), ids(user().getAsJsonArray("favs")));

		row(list, "婴儿洗发沐浴露 300ml").findViewById(R.id.cart_into_logo).performClick();
		waitUntil(() -> ids(user().getAsJsonArray("cart")).contains("1006"));
	}

	/** A product with options goes to its detail page to choose them; the last one removed leaves the empty note. */
	@Test
	public void aProductWithOptionsOpensItsDetailAndAnEmptiedListSaysSo() throws Exception {
		Activity favourites = openFavourites();
		final ListView list = (ListView) favourites.findViewById(R.id.list);
		// 进口纸尿裤 is product 2001, which needs options chosen, so its cart button opens the detail
		// page instead of adding it.
		row(list, "进口纸尿裤").findViewById(R.id.cart_into_logo).performClick();
		Intent detail = nextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("productId"));
		// The cart keeps its seeded 1003 and 2002, which shows that nothing was added for 2001.
		assertEquals(Arrays.asList("1003", "2002"), ids(user().getAsJsonArray("cart")));

		// names() returns a new list, so removing rows while looping over it does not disturb the
		// loop.
		for (String name : names(list)) {
			row(list, name).findViewById(R.id.btn_cancle).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> !names(list).contains(name));
		}
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty).getVisibility());
	}

	private Activity openFavourites() throws Exception {
		login();
		Activity home = Robolectric.buildActivity(BaseSlideTabActivity.class).setup().get();
		final View homeView = home.getWindow().getDecorView();
		// The wish-list entry is looked up among shown views, and it appears only after the home
		// loads.
		waitUntil(() -> shownView(homeView, R.id.want_bill_layout) != null);
		shownView(homeView, R.id.want_bill_layout).performClick();
		Intent intent = nextStartedActivity();
		assertEquals(FavoriteFragment.TAG, intent.getStringExtra("tag"));
		final Activity favourites = Robolectric.buildActivity(BaseSixthTabActivity.class, intent).setup().get();
		waitUntil(() -> shownTexts(favourites.findViewById(R.id.content)).contains("我的收藏")
				&& names((ListView) favourites.findViewById(R.id.list)).size() == 3);
		return favourites;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the rows the ListView has laid out as children are read, so rows scrolled off
			// screen are not counted.
			names.addAll(shownTexts(list.getChildAt(i).findViewById(R.id.cart_text_name)));
		}
		return names;
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first row whose shown texts include the name is returned; if none matches, an
			// AssertionError names the missing row.
			if (shownTexts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private JsonObject user() {
		// The seed user is the first entry of "users", the one that login() is expected to sign
		// in.
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	private static List<String> ids(Iterable<JsonElement> items) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : items) {
			// An entry can be an object with a productid or a plain string id, so one helper reads
			// either form.
			ids.add(e.isJsonObject() ? e.getAsJsonObject().get("productid").getAsString() : e.getAsString());
		}
		return ids;
	}
}
