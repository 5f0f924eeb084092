/*
 * Drives the person-select screen twice in one test and checks what CacheService stores and which
 * page is started next. The first run skips the choice; the second picks a boy with a birth date
 * seven years back. The intent started by the second run is fed into a fresh BottomNavActivity, so
 * the stored identity can be seen on the home page.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.service.CacheService;

public class PersonSelectActivityTest extends ShopTestCase {

	@Test
	public void theChosenIdentityIsStoredAndTheHomePageFollowsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Skipping through tv_out must finish the screen, start BottomNavActivity and leave sex
		// "0" in the cache.
		PersonSelectActivity skipped = Robolectric.buildActivity(PersonSelectActivity.class).setup().get();
		skipped.findViewById(R.id.tv_out).performClick();
		assertTrue(skipped.isFinishing());
		assertEquals(BottomNavActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", CacheService.getUserAge(app).getSex());

		PersonSelectActivity activity = Robolectric.buildActivity(PersonSelectActivity.class).setup().get();
		// Tapping person_boy opens a dialog with a date picker. The shown-texts check confirms it
		// is the birth-date dialog before the picker is set.
		activity.findViewById(R.id.person_boy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("出生日期"));
		// Birth is today minus seven years: on day D of month M in year Y the picker gets Y-7, M,
		// D. Calendar and DatePicker both count months from zero, so the month is passed
		// unchanged.
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -7);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());

		assertEquals("1", CacheService.getUserAge(app).getSex());
		// The cache keeps the birth date as yyyy-MM-dd, so the expected value is formatted from
		// the same Calendar.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime()), CacheService.getUserAge(app).getBirth());
		Intent index = shadowOf(app).getNextStartedActivity();
		assertEquals("http://h5.shop.example/index.html", index.getDataString());
		// The home page is built from the very intent that was started, which checks that it reads
		// the stored identity and shows the boy label.
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class, index).setup().get();
		assertEquals("男童", ((TextView) home.findViewById(R.id.tv_my_attr)).getText().toString());
	}
}
