/*
 * Covers sign-up: going from the login screen to RegisterActivity, requesting an SMS code, and
 * registering with the code the test server issued. The new user is then read back through
 * CacheService. The second test checks the input messages, the send button disabled during
 * requests, its seconds countdown, and rejected codes. Each test destroys its activity through the
 * controller at the end.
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
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.service.CacheService;

public class RegisterActivityTest extends ShopTestCase {

	/**
	 * This number must not be seeded on the server, so it can register; SEED_PHONE is the one
	 * already taken.
	 */
	private static final String NEW_PHONE = "13900139000";

	private static void fill(RegisterActivity activity, String phone, String code, String password) {
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		((EditText) activity.findViewById(R.id.sms_text)).setText(code);
		((EditText) activity.findViewById(R.id.password)).setText(password);
	}

	/**
	 * Strips every non-digit, so "剩余57S" gives 57. It throws NumberFormatException when no digit
	 * is left.
	 */
	private static int seconds(TextView countdown) {
		return Integer.parseInt(countdown.getText().toString().replaceAll("\\D", ""));
	}

	@Test
	public void signingUpWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		assertTrue(login.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
		RegisterActivity activity = controller.get();
		fill(activity, NEW_PHONE, "", "");
		activity.findViewById(R.id.send_msg).performClick();
		waitUntil(() -> "手机验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// server.smsCode gives the code issued for this phone, so the send step has to come first.
		fill(activity, NEW_PHONE, server.smsCode(NEW_PHONE), "abc123");
		activity.findViewById(R.id.regist).performClick();
		waitUntil(activity::isFinishing);
		// The activity is destroyed before the user is read, so the login must outlive the screen.
		controller.pause().stop().destroy();

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Clearing the in-memory user and then reading CacheService reloads the user from storage,
		// which shows the login was saved.
		BaseApplication.setUser(null);
		CacheService.getLoginUser(app);
		assertEquals(NEW_PHONE, BaseApplication.getUser_2().getPhone());
		// No logged request may contain "password", so the password is not sent under that name.
		assertFalse(server.accessLog().toString().contains("password"));
	}

	@Test
	public void theSmsCodeCountsDownAndAWrongOrMissingCodeGivesTheMessage() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity activity = controller.get();
		TextView send = (TextView) activity.findViewById(R.id.send_msg);
		fill(activity, "1390013", "", "");
		// A seven-digit number is rejected with a toast at once, before any request is sent.
		send.performClick();
		assertEquals("请正确输入手机号码", ShadowToast.getTextOfLatestToast());

		fill(activity, SEED_PHONE, "", "");
		send.performClick();
		// The button is disabled while the request runs. Once the server reports the number as
		// taken, the button is enabled again with its label restored.
		assertFalse(send.isClickable());
		waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isClickable());
		assertEquals("获取验证码", send.getText().toString());

		fill(activity, NEW_PHONE, "", "abc123");
		send.performClick();
		// The label reads 剩余 plus the seconds plus S. The test waits for the label to appear, then
		// for a lower number.
		waitUntil(() -> send.getText().toString().matches("剩余\\d+S"));
		int first = seconds(send);
		waitUntil(() -> seconds(send) < first);
		assertTrue(first <= 100);
		assertFalse(send.isClickable());

		// An empty code gives the missing-details message, and a five-character password gives the
		// length message; both are checked before the server is asked.
		activity.findViewById(R.id.regist).performClick();
		assertEquals("请正确输入注册信息", ShadowToast.getTextOfLatestToast());
		fill(activity, NEW_PHONE, server.smsCode(NEW_PHONE), "abc12");
		activity.findViewById(R.id.regist).performClick();
		assertEquals("请输入6至16位的字母与数字的密码", ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code that differs from the issued one, whatever the issued code is.
		String wrong = server.smsCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
		fill(activity, NEW_PHONE, wrong, "abc123");
		activity.findViewById(R.id.regist).performClick();
		waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(BaseApplication.getUser_2());
		controller.pause().stop().destroy();
	}
}
