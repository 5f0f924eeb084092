/*
 * Drives the mother info screen reached through Nav page links. The first test lists a logged-in
 * user's babies, adds one dated today from the date dialog, and edits it. After each save it
 * checks a freshly started screen. The second test registers a new user through the server's SMS
 * and signup calls and logs in, then chooses the expecting state with a date and checks that the
 * home label and the cached user filter follow. Helpers read the application's next started
 * activity, wait for a screen's content, confirm the date dialog and find baby rows by name.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;

public class MotherInfoActivityTest extends ShopTestCase {

	/**
	 * Takes the next activity the application started and fails unless it targets the given class,
	 * so each step proves where navigation went.
	 */
	private static Intent next(Class<?> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static MotherInfoActivity openMotherInfo(Intent intent) throws Exception {
		MotherInfoActivity mother = Robolectric.buildActivity(MotherInfoActivity.class, intent).setup().get();
		// The wait ends when has_info_layout is shown, which the callers treat as the baby list
		// having arrived.
		waitUntil(() -> mother.findViewById(R.id.has_info_layout).isShown());
		return mother;
	}

	/** Picks the date the dialog opens on (today) and confirms it. */
	private static void confirmDate() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	private static void save(ModifyBabyInfoActivity form) throws Exception {
		form.findViewById(R.id.btn_baby_ok).performClick();
		// A saved form finishes itself, so finishing marks the server's acceptance.
		waitUntil(form::isFinishing);
	}

	private static View row(MotherInfoActivity mother, String name) {
		ViewGroup list = (ViewGroup) mother.findViewById(R.id.baby_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a baby_name view are skipped by the null check instead of causing a
			// failure.
			TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.baby_name);
			if (nameView != null && name.equals(nameView.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void babiesFromTheServerAreListedAddedAndEdited() throws Exception {
		// Today's date is formatted in the same pattern the form shows, so it can be compared with
		// the picked date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		login();
		// The page link is resolved through Nav; next then checks that it mapped to
		// MotherInfoActivity.
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.shop.example/mother-info.html");
		MotherInfoActivity mother = openMotherInfo(next(MotherInfoActivity.class));
		List<String> texts = shownTexts(mother.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("宝宝妈", "恭喜你当妈妈啦！", "小宝", "女宝", "生日：2023-03-15")));

		mother.findViewById(R.id.add_baby_layout).performClick();
		// Tapping add finishes this screen, so after saving, a new mother screen is opened from
		// the next started intent.
		assertTrue(mother.isFinishing());
		ModifyBabyInfoActivity form = Robolectric.buildActivity(ModifyBabyInfoActivity.class, next(ModifyBabyInfoActivity.class)).setup().get();
		assertTrue(shownTexts(form.findViewById(R.id.titlebar)).contains("宝宝信息"));
		((EditText) form.findViewById(R.id.baby_name)).setText("二宝");
		form.findViewById(R.id.baby_boy).performClick();
		form.findViewById(R.id.due_date).performClick();
		confirmDate();
		assertEquals(today, ((TextView) form.findViewById(R.id.due_date)).getText().toString());
		save(form);

		mother = openMotherInfo(next(MotherInfoActivity.class));
		assertEquals("男宝", ((TextView) row(mother, "二宝").findViewById(R.id.baby_type)).getText().toString());
		row(mother, "二宝").findViewById(R.id.baby_edit).performClick();
		form = Robolectric.buildActivity(ModifyBabyInfoActivity.class, next(ModifyBabyInfoActivity.class)).setup().get();
		assertTrue(shownTexts(form.findViewById(R.id.titlebar)).contains("修改信息"));
		// The edit form is prefilled with the baby's sex and date saved earlier.
		assertTrue(((RadioButton) form.findViewById(R.id.baby_boy)).isChecked());
		assertEquals(today, ((TextView) form.findViewById(R.id.due_date)).getText().toString());
		((EditText) form.findViewById(R.id.baby_name)).setText("二宝贝");
		form.findViewById(R.id.baby_girl).performClick();
		save(form);

		mother = openMotherInfo(next(MotherInfoActivity.class));
		assertEquals("女宝", ((TextView) row(mother, "二宝贝").findViewById(R.id.baby_type)).getText().toString());
		assertEquals("生日：" + today, ((TextView) row(mother, "二宝贝").findViewById(R.id.baby_birthday)).getText().toString());
		// The baby loaded from the server is still listed alongside the edited one.
		assertTrue(shownTexts(mother.getWindow().getDecorView()).contains("小宝"));
	}

	@Test
	public void aMotherWithoutBabiesChoosesExpectingWithADateAndTheHomePageFollows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = "13700137000";
		String base = server.getBaseUrl();
		// Requests a registration code for the new number; the test server records it so
		// server.smsCode can return it.
		read(base + "?c=sms&a=sendMsg&status=register&mobile=" + phone);
		// Signs up with the recorded code and the MD5 of the password, as the app sends it.
		read(base + "?c=user&a=signup&phone=" + phone + "&verify_code=" + server.smsCode(phone) + "&password=" + ApiEncryptService.MD5("abc123"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.login).performClick();
		waitUntil(login::isFinishing);

		// The home screen is built before the page is visited so the same label view can be
		// checked after the state choice.
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		TextView attr = (TextView) home.findViewById(R.id.tv_my_attr);
		assertEquals("我的定制", attr.getText().toString());
		Nav.from(app).toUri("http://h5.shop.example/mother-info.html");
		User loggedIn = BaseApplication.getUser_2();
		MotherInfoActivity mother = Robolectric.buildActivity(MotherInfoActivity.class, next(MotherInfoActivity.class)).setup().get();
		// The page has the server's answer when it has stored the user that came with it.
		waitUntil(() -> BaseApplication.getUser_2() != loggedIn);
		assertTrue(shownTexts(mother.getWindow().getDecorView()).contains("请选择您当前的状态"));
		// Choosing pregnant opens a date dialog that asks for the due date.
		mother.findViewById(R.id.pregnant_layout).performClick();
		assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("预产期"));
		confirmDate();

		waitUntil(() -> shownTexts(mother.getWindow().getDecorView()).contains("加油！马上就要做妈咪了！"));
		assertTrue(shownTexts(mother.getWindow().getDecorView()).contains("待产"));
		// The choice is stored as user filter 2 in the cache, and the already built home label
		// changes without being rebuilt.
		assertEquals(2, CacheService.getUserFilter(app));
		assertEquals("孕妈", attr.getText().toString());
	}

	/** Calls the server directly, as another device would. */
	private static void read(String url) throws Exception {
		// Opening the stream sends the request; the body is discarded.
		new URL(url).openStream().close();
	}
}
