/*
 * Checks the baby form's validation order and the server's refusal of an unknown baby. An add form
 * opened from a page link shows one error toast per missing field: the name, then the due date,
 * then the birth date once the girl option is picked. An update form for an unknown baby id shows
 * the server's message and stays open.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

public class ModifyBabyInfoActivityTest extends ShopTestCase {

	@Test
	public void aBabyNeedsANameAndADateAndAnUnknownBabyIsRefused() throws Exception {
		login();
		Intent add = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.shop.example/modify-baby.html?type=add"));
		ModifyBabyInfoActivity form = Robolectric.buildActivity(ModifyBabyInfoActivity.class, add).setup().get();
		// With every field empty, the name error comes first.
		form.findViewById(R.id.btn_baby_ok).performClick();
		assertEquals("宝宝姓名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.baby_name)).setText("三宝");
		form.findViewById(R.id.btn_baby_ok).performClick();
		assertEquals("预产期不能为空！", ShadowToast.getTextOfLatestToast());
		// Choosing the girl option switches the required date from the due date to the birth date,
		// as the next toast shows.
		form.findViewById(R.id.baby_girl).performClick();
		form.findViewById(R.id.btn_baby_ok).performClick();
		assertEquals("出生日期不能为空！", ShadowToast.getTextOfLatestToast());

		Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"http://h5.shop.example/modify-baby.html?type=update&name=%E4%B8%89%E5%AE%9D&birth=2024-05-01&babyId=999&sex=2"));
		form = Robolectric.buildActivity(ModifyBabyInfoActivity.class, update).setup().get();
		form.findViewById(R.id.btn_baby_ok).performClick();
		waitUntil(() -> "宝宝信息不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused update leaves the form open instead of finishing it.
		assertFalse(form.isFinishing());
	}
}
