/*
 * Checks that picking a group on the attribute screen relabels the home page's tab and reloads its
 * content. The home screen is paused while the attribute screen is in front, and the server's home
 * data is changed in between. After resuming, the label shows the chosen group and the content
 * shows the changed icon name.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.nav.Nav;

public class MyAttrActivityTest extends ShopTestCase {

	@Test
	public void aChosenGroupRelabelsAndReloadsTheHomePage() throws Exception {
		ActivityController<BottomNavActivity> controller = Robolectric.buildActivity(BottomNavActivity.class).setup();
		BottomNavActivity home = controller.get();
		final View content = home.findViewById(R.id.content);
		// Home content arrives from the server, so the test polls until the first icon name shows.
		waitUntil(() -> shownTexts(content).contains("纸尿裤"));
		TextView label = (TextView) home.findViewById(R.id.tv_my_attr);
		assertEquals("我的定制", label.getText().toString());

		Nav.from(home).toUri("http://h5.shop.example/my-attr.html");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MyAttrActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		MyAttrActivity attr = Robolectric.buildActivity(MyAttrActivity.class, intent).setup().get();
		// Renaming the first icon in the server's data lets a reload be told apart from the first
		// load.
		server.data().getAsJsonObject("home").getAsJsonArray("icon").get(0).getAsJsonObject().addProperty("name", "纸尿裤专区");
		attr.findViewById(R.id.girl_layout).performClick();
		assertTrue(attr.isFinishing());
		// Choosing a group finishes the screen and navigates to the index page.
		assertEquals("http://h5.shop.example/index.html", shadowOf(attr).getNextStartedActivity().getDataString());
		// Resuming home is what makes it pick up the choice and reload.
		controller.resume();

		assertEquals("女童", label.getText().toString());
		waitUntil(() -> shownTexts(content).contains("纸尿裤专区"));
	}
}
