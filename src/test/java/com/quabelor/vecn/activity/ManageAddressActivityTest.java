/*
 * Drives the address list screen and its edit form end to end against the test server. Each change
 * opens the form from the intent the list started for a result, fills it and saves. The form's
 * result is then fed back to the paused list before the list is resumed. The test adds an address,
 * edits one, edits the default, and changes only an ID number. It checks the saved data through
 * the server's getaddress call, deletes a row after a confirmation dialog, and rebuilds the list
 * to show the server kept every change. The helpers read a view's text and find a list row by its
 * visible text, failing when no row matches.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.kankan.wheel.widget.WheelView;

public class ManageAddressActivityTest extends ShopTestCase {

	@Test
	public void addEditAndDeleteAddresses() throws Exception {
		// The list loads the logged-in user's addresses, so the user must exist before the screen
		// is built.
		login();
		ActivityController<ManageAddressActivity> controller = Robolectric.buildActivity(ManageAddressActivity.class).setup();
		ManageAddressActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		// Addresses arrive from the server after setup, so the first check polls; once one row is
		// shown, the others can be asserted directly.
		waitUntil(() -> shownTexts(root).contains("东华门大街1号"));
		assertTrue(shownTexts(root).contains("北京-北京-东城区-东华门街道"));
		assertTrue(shownTexts(root).contains("上海-上海-浦东新区"));

		// add: the four-level picker, then the form
		activity.findViewById(R.id.address_manage_layout).performClick();
		// The tap starts the form for a result; keeping this record lets returnTo deliver the
		// form's answer under the same request.
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		// The list is paused while the form is in front, matching a device, and returnTo resumes
		// it afterwards.
		controller.pause();
		ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, add.intent).setup().get();
		form.findViewById(R.id.address_manage_province_text).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.id_town)).setCurrentItem(1);
		// Confirming with wheel indices 2, 1 and 1, and the fourth level left at its default,
		// gives the four-part region label asserted below. Idling the main looper first runs the
		// posted update so the text is set before it is read.
		picker.findViewById(R.id.city_choose).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("广东-深圳-南山区-粤海街道", text(form, R.id.address_manage_province_text));
		((EditText) form.findViewById(R.id.address_manage_street_text)).setText("科技园路1号");
		((EditText) form.findViewById(R.id.address_manage_people_text)).setText("李明");
		((EditText) form.findViewById(R.id.address_manage_phone_text)).setText("13900139000");
		// The title bar's right button saves the form.
		form.findViewById(R.id.titlebar_right).performClick();
		waitUntil(() -> "添加收货信息成功".equals(ShadowToast.getTextOfLatestToast()));
		// The form finishes itself after a successful save, which is what leaves a result for
		// returnTo to pass back.
		assertTrue(form.isFinishing());
		returnTo(controller, add, form);
		waitUntil(() -> shownTexts(root).contains("广东-深圳-南山区-粤海街道"));

		// edit: a tap opens the row in the form
		row(activity, "世纪大道100号").performClick();
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		ModifyAddressActivity editForm = Robolectric.buildActivity(ModifyAddressActivity.class, edit.intent).setup().get();
		// An edit form is filled from the tapped row's stored data, so the region label shows the
		// stored parts rather than picker output.
		assertEquals("上海-浦东新区-我不清楚", text(editForm, R.id.address_manage_province_text));
		((EditText) editForm.findViewById(R.id.address_manage_street_text)).setText("世纪大道200号");
		((EditText) editForm.findViewById(R.id.address_manage_phone_text)).setText("16612345678");
		editForm.findViewById(R.id.titlebar_right).performClick();
		waitUntil(() -> "修改地址成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(editForm.isFinishing());
		returnTo(controller, edit, editForm);
		waitUntil(() -> shownTexts(root).contains("世纪大道200号"));

		// the default address, edited without a touch on its default buttons, stays the default
		row(activity, "东华门大街1号").performClick();
		ShadowActivity.IntentForResult editDefault = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		ModifyAddressActivity defaultForm = Robolectric.buildActivity(ModifyAddressActivity.class, editDefault.intent).setup().get();
		// The default radio starts checked because the row is the default address, and it is left
		// untouched here.
		assertTrue(((RadioButton) defaultForm.findViewById(R.id.radio_defalut)).isChecked());
		((EditText) defaultForm.findViewById(R.id.address_manage_phone_text)).setText("13700137000");
		defaultForm.findViewById(R.id.titlebar_right).performClick();
		// Saving is detected by the form finishing, with no toast text checked.
		waitUntil(defaultForm::isFinishing);
		returnTo(controller, editDefault, defaultForm);

		// given its ID card only, on a new form whose town wheel holds another area, it keeps its town
		row(activity, "科技园路1号").performClick();
		ShadowActivity.IntentForResult keep = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		ModifyAddressActivity keepForm = Robolectric.buildActivity(ModifyAddressActivity.class, keep.intent).setup().get();
		((EditText) keepForm.findViewById(R.id.id_no_manage_phone_text)).setText("310115198803120022");
		keepForm.findViewById(R.id.titlebar_right).performClick();
		waitUntil(keepForm::isFinishing);
		returnTo(controller, keep, keepForm);
		// The server's copy is read directly with the user's access token, bypassing the screen,
		// to check what was stored.
		String saved = CartOrderActivityTest.fetch(server.getBaseUrl() + "?c=user&a=getaddress&accessToken=" + BaseApplication.getUser_2().getAccessToken());
		assertTrue(saved, saved.contains("\"town\":\"粤海街道\""));
		// The first address in the returned array must carry both the new phone number and the
		// default flag "1", so editing the phone did not clear the default.
		JsonObject first = JsonParser.parseString(saved).getAsJsonObject().getAsJsonArray("addresses").get(0).getAsJsonObject();
		assertEquals("13700137000", first.get("phone").getAsString());
		assertEquals("1", first.get("default").getAsString());

		// delete: a long press asks first
		row(activity, "科技园路1号").performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除此条地址？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除地址成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> !shownTexts(root).contains("科技园路1号"));

		// the server holds what the list shows
		controller.pause().stop().destroy();
		View again = Robolectric.buildActivity(ManageAddressActivity.class).setup().get().getWindow().getDecorView();
		waitUntil(() -> shownTexts(again).contains("世纪大道200号"));
		List<String> texts = shownTexts(again);
		assertFalse(texts.contains("科技园路1号"));
		assertTrue(texts.contains("东华门大街1号"));
	}

	/** The form's result goes back to the list, which comes back to the front. */
	static void returnTo(ActivityController<?> controller, ShadowActivity.IntentForResult started, android.app.Activity form) {
		// Hands the list the request's intent together with the result code and data the form set
		// before finishing, as the platform would on return.
		shadowOf((android.app.Activity) controller.get()).receiveResult(started.intent, shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
		// The list comes back to the front only after the result is delivered, the same order as
		// on a device.
		controller.resume();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only the ListView's current child views are searched, so a row that is not laid out counts
	 * as missing.
	 */
	static View row(android.app.Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.address_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test at the lookup rather than later at a click on null.
		throw new AssertionError("no row " + text);
	}
}
