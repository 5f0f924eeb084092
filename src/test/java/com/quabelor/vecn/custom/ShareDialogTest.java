/*
 * Checks the share dialog from a product detail page and from a goods list, and the text and link
 * that each channel receives. The tests open the dialog from the title bar's right button and tap
 * a channel. Then they read what was shared from the log lines tagged "ShareSDK". Those lines pile
 * up in call order during one test, so the first share is index 0, the second is index 1 and so
 * on. The Weibo channel runs through its own activity, whose send button produces the log line.
 */
package com.quabelor.vecn.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.FragmentNavActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.activity.ProductDetailActivityTest;
import com.quabelor.vecn.activity.SinaShareActivity;
import com.quabelor.vecn.nav.Nav;

public class ShareDialogTest extends ShopTestCase {

	/** What the share stand-in was given, one line a share. */
	private static List<String> shared() {
		// Each log item's message becomes one entry, so the list index equals the order of the
		// shares.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
			lines.add(item.msg);
		}
		return lines;
	}

	private static Dialog openShare(Activity activity) {
		activity.findViewById(R.id.titlebar_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The check is made right after the tap, so the dialog must be shown synchronously by the
		// click.
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		return dialog;
	}

	/** Opens a goods list by its link and waits for its share button. */
	private static FragmentNavActivity openList(String url) throws Exception {
		// Nav turns the h5 link into an activity start, and the started intent is then used to
		// build the list screen.
		Nav.from(RuntimeEnvironment.getApplication()).toUri(url);
		final FragmentNavActivity list = Robolectric.buildActivity(FragmentNavActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// The share button only appears once the list has loaded, so waiting for it also waits for
		// the data.
		waitUntil(() -> list.findViewById(R.id.titlebar_right).isShown());
		return list;
	}

	@Test
	public void aProductGoesToWeChatAndWeiboAndAListToMoments() throws Exception {
		ProductDetailActivity detail = ProductDetailActivityTest.open("1001");
		Dialog share = openShare(detail);
		share.findViewById(R.id.button_wechat).performClick();
		assertFalse(share.isShowing());
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The product's price, 59.0, and its name are written into the share text, and the first
		// argument makes a failure print the whole line.
		assertTrue(shared().get(0), shared().get(0).startsWith("share to Wechat: title=商品详情, text=我在示例商城发现了一件好宝贝，只要¥59.0：婴儿纸尿裤,"));
		// Each channel marks the link with its own utm_medium: weixin here, pengyouquan for
		// Moments and weibo for Weibo.
		assertTrue(shared().get(0).contains("url=http://h5.shop.example/detail.html?productId=1001&utm_medium=weixin"));

		FragmentNavActivity list = openList("http://h5.shop.example/list.html?brandId=12&title=贝贝安");
		// The success toast from the first share is still the latest one, so toasts are cleared
		// before the next share is waited on.
		ShadowToast.reset();
		openShare(list).findViewById(R.id.button_wetchat_m).performClick();
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shared().get(1).startsWith("share to WechatMoments: title=品牌专场列表, text=品牌专场列表， @示例商城 超低折扣热卖中 !"));
		// The shared list link keeps brandId and adds utm_medium, and the title parameter of the
		// opened link is not part of it.
		assertTrue(shared().get(1).contains("url=http://h5.shop.example/list.html?brandId=12&utm_medium=pengyouquan"));

		openShare(detail).findViewById(R.id.button_sina).performClick();
		// peek waits without consuming the intent, and the intent is then taken once for the Weibo
		// screen.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent weibo = shadowOf(detail).getNextStartedActivity();
		assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
		final SinaShareActivity sina = Robolectric.buildActivity(SinaShareActivity.class, weibo).setup().get();
		// For Weibo, the text and the link are joined with no separator into one editable field.
		String text = "我在示例商城发现了一件好宝贝，只要¥59.0：婴儿纸尿裤http://h5.shop.example/detail.html?productId=1001&utm_medium=weibo";
		assertEquals(text, ((TextView) sina.findViewById(R.id.content)).getText().toString());
		sina.findViewById(R.id.titlebar_right).performClick();
		waitUntil(() -> sina.isFinishing());
		// The log line is written only when the Weibo screen's send button is tapped, so that
		// share is the third entry.
		assertTrue(shared().get(2).startsWith("share to SinaWeibo: text=" + text));
	}

	@Test
	public void aListWhoseFirstGoodHasNoPictureIsListedAndShared() throws Exception {
		// Clearing product 1001's images checks that a list whose first good has no picture still
		// shows and shares.
		for (JsonElement e : server.data().getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("productid").getAsString().equals("1001")) {
				e.getAsJsonObject().add("images", new JsonArray());
			}
		}
		FragmentNavActivity list = openList("http://h5.shop.example/list.html?brandId=12");
		assertTrue(shownTexts(list.getWindow().getDecorView()).contains("婴儿纸尿裤"));
		openShare(list).findViewById(R.id.button_wechat).performClick();
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shared().get(0).startsWith("share to Wechat: title=品牌专场列表"));
	}
}
