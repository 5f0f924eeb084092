/*
 * Tests password recovery. An SMS code is requested for the seeded phone, and the code the test
 * server issued is read back. Saving a new password then finishes the screen and starts the login
 * screen, where the old password fails and the new one logs in. The second test covers the
 * client-side checks, the server's refusals and the back key.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;

public class ForgetPasswordActivityTest extends ShopTestCase {

	/**
	 * Fills all three fields every time, so an empty string clears a field.
	 */
	private static void fill(ForgetPasswordActivity activity, String phone, String code, String password) {
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		((EditText) activity.findViewById(R.id.sms_text)).setText(code);
		((EditText) activity.findViewById(R.id.password)).setText(password);
	}

	/**
	 * Builds a login screen from the given intent and logs in as SEED_PHONE with this password.
	 */
	private static LoginActivity logIn(Intent intent, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(SEED_PHONE);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void aNewPasswordSetWithTheSmsCodeLogsIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<ForgetPasswordActivity> controller = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup();
		ForgetPasswordActivity activity = controller.get();
		// Only the phone is needed to send the SMS code.
		fill(activity, SEED_PHONE, "", "");
		activity.findViewById(R.id.send_msg).performClick();
		waitUntil(() -> "手机验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// smsCode returns the code the test server issued for this phone.
		fill(activity, SEED_PHONE, server.smsCode(SEED_PHONE), "newpass8");
		activity.findViewById(R.id.save).performClick();
		waitUntil(activity::isFinishing);
		// The screen is torn down first; the success toast must still be the latest one.
		controller.pause().stop().destroy();
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The new password is not kept in any logged request address.
		assertFalse(server.accessLog().toString().contains("password"));

		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// After the change, the old password is refused by the server.
		logIn(back, SEED_PASSWORD);
		waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivity renewed = logIn(back, "newpass8");
		waitUntil(renewed::isFinishing);
		assertEquals("10001", BaseApplication.getUser_2().getUserId());
	}

	@Test
	public void emptyFieldsAShortPasswordAWrongCodeAndBackGiveTheirAnswers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// An unregistered number gets the server's refusal, and the send button stays clickable.
		fill(activity, "13900139000", "", "");
		activity.findViewById(R.id.send_msg).performClick();
		waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.findViewById(R.id.send_msg).isClickable());

		// The code and password are still empty, so saving is refused before any request.
		activity.findViewById(R.id.save).performClick();
		assertEquals("请正确输入信息", ShadowToast.getTextOfLatestToast());
		// Five characters are refused as too short; six pass the length check below.
		fill(activity, SEED_PHONE, "123456", "abc12");
		activity.findViewById(R.id.save).performClick();
		assertEquals("密码长度有误", ShadowToast.getTextOfLatestToast());
		fill(activity, SEED_PHONE, "123456", "abc123");
		activity.findViewById(R.id.save).performClick();
		// 123456 is not the issued code, so the server refuses it.
		waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

		// The back key both finishes the screen and starts the login screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
