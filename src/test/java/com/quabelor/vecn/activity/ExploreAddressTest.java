package com.quabelor.vecn.activity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.custom.kankan.wheel.widget.WheelView;

public class ExploreAddressTest extends ShopTestCase {
	@Test
	public void explore() throws Exception {
		login();
		ActivityController<ManageAddressActivity> c = Robolectric.buildActivity(ManageAddressActivity.class).setup();
		ManageAddressActivity a = c.get();
		final View root = a.getWindow().getDecorView();
		waitUntil(() -> shownTexts(root).contains("东华门大街1号"));
		System.out.println("LIST " + shownTexts(root));
		a.findViewById(R.id.address_manage_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		c.pause();
		ActivityController<ModifyAddressActivity> mc = Robolectric.buildActivity(ModifyAddressActivity.class, next).setup();
		ModifyAddressActivity m = mc.get();
		m.findViewById(R.id.address_manage_province_text).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d.isShowing() + " " + shownTexts(d.getWindow().getDecorView()));
		((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) d.findViewById(R.id.id_area)).setCurrentItem(0);
		((WheelView) d.findViewById(R.id.id_town)).setCurrentItem(1);
		d.findViewById(R.id.city_choose).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) m.findViewById(R.id.address_manage_street_text)).setText("科技园路1号");
		((EditText) m.findViewById(R.id.address_manage_people_text)).setText("李明");
		((EditText) m.findViewById(R.id.address_manage_phone_text)).setText("13900139000");
		System.out.println("FORM " + shownTexts(m.getWindow().getDecorView()));
		m.findViewById(R.id.titlebar_right).performClick();
		waitUntil(() -> m.isFinishing());
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(m).getResultIntent();
		System.out.println("RESULT " + shadowOf(m).getResultCode() + " " + result);
		shadowOf(a).receiveResult(next, shadowOf(m).getResultCode(), result);
		c.resume();
		waitUntil(() -> shownTexts(root).contains("科技园路1号"));
		System.out.println("LIST2 " + shownTexts(root));
		ListView list = (ListView) a.findViewById(R.id.address_list);
		list.getChildAt(1).performLongClick();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除地址成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("LIST3 " + shownTexts(root));
	}
}
