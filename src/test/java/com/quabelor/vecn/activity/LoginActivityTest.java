/*
 * Tests the login screen. A login from the mine tab must store the user, reload the cart, set the
 * push alias and close with no other screen started. Empty fields, an unusable account and a wrong
 * password each get their own message. The platform buttons fail authorisation here, and the
 * Alipay button opens a web page in the app's browser.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.service.CacheService;

public class LoginActivityTest extends ShopTestCase {

	/**
	 * Fills both fields and taps login on the same screen, so one controller serves several
	 * attempts.
	 */
	private static LoginActivity open(ActivityController<LoginActivity> controller, String phone, String password) {
		LoginActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void loggingInFromMineStoresTheUserReloadsTheCartSetsThePushAliasAndCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		home.findViewById(R.id.btn4).performClick();
		// The mine tab shows its login button only after it has loaded.
		waitUntil(() -> home.findViewById(R.id.login_button).isShown());
		home.findViewById(R.id.login_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		LoginActivity activity = open(controller, SEED_PHONE, SEED_PASSWORD);
		waitUntil(activity::isFinishing);
		// The cart reload after login is done once the two goods lists hold two items in all.
		waitUntil(() -> BaseApplication.normal_goods.size() + BaseApplication.sea_goods.size() == 2);
		controller.pause().stop().destroy();

		// Closing after a login from mine starts no other screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Clearing the in-memory user and reading it back from the cache shows that the login was
		// stored.
		BaseApplication.setUser(null);
		CacheService.getLoginUser(app);
		assertEquals("10001", BaseApplication.getUser_2().getUserId());
		assertEquals("宝宝妈", BaseApplication.getUser_2().getNickName());
		// The push alias is the user id, and registering it must have logged code 0.
		assertTrue(ShadowLog.getLogsForTag("JPushUtil").stream().anyMatch(log -> log.msg.equals("setAlias 10001 code: 0")));
		// the password goes in the request's body, out of the addresses that logs keep
		assertFalse(server.accessLog().toString().contains("password"));
	}

	@Test
	public void emptyFieldsABadAccountAndAWrongPasswordGiveTheirMessages() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		open(controller, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		open(controller, SEED_PHONE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Checked before any request: 12345 is refused as an account.
		open(controller, "12345", "123456");
		assertEquals("请正确输入用户账号", ShadowToast.getTextOfLatestToast());

		// This account passes the format check but is refused by the server, so no user is kept
		// and the screen stays open.
		LoginActivity activity = open(controller, "mama@shop.example", "654321");
		waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(BaseApplication.getUser_2());
		controller.pause().stop().destroy();
	}

	@Test
	public void platformSignInIsRefusedByItsStandIns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(View.GONE, Robolectric.buildActivity(LoginActivity.class).setup().get()
				.findViewById(R.id.weixin_login).getVisibility());

		// Registers a package under the name used for the weixin sign-in before building the
		// screen.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weixin);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		for (int id : new int[] {R.id.qq_login, R.id.weixin_login, R.id.weibo_login}) {
			// Toasts are reset so each wait sees only the toast from its own click.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			waitUntil(() -> "授权失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		}

		// Alipay's quick sign-in is a web page of Alipay's: it opens in the app's browser, and a
		// WebView under Robolectric fetches nothing.
		activity.findViewById(R.id.alipay_login).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		String loaded = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
		// The browser's last loaded address must begin with the payment gateway's prefix.
		assertTrue(loaded.startsWith("https://mapi.alipay.com/gateway.do?"));
		assertFalse(activity.isFinishing());
		// No platform sign-in leaves a user behind.
		assertNull(BaseApplication.getUser_2());
		controller.pause().stop().destroy();
	}
}
