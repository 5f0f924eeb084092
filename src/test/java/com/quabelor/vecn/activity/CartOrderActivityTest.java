/*
 * Drives checkout end to end against the test server from ShopTestCase, using Robolectric.
 * checkout() logs in when no user is kept, opens the cart from the home screen, picks a tab, taps
 * the pay button and builds CartOrderActivity from the intent that tap started. Each child screen
 * (coupons, address list, address form) is built by hand from the intent the checkout screen
 * started, while the checkout controller is paused. Its choice comes back either by resuming the
 * controller or through ManageAddressActivityTest.returnTo. Server answers arrive asynchronously,
 * so each step that needs one polls with waitUntil before asserting.
 */
package com.quabelor.vecn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.kankan.wheel.widget.WheelView;
import com.quabelor.vecn.model.Coupon;
import com.quabelor.vecn.model.Order;

public class CartOrderActivityTest extends ShopTestCase {

	@Test
	public void checkOutWithACoupon() throws Exception {
		// false keeps the normal-goods tab, whose single item gives the 68.00 total checked below.
		ActivityController<CartOrderActivity> controller = checkout(false);
		CartOrderActivity activity = controller.get();
		assertEquals("王丽      13800138000", text(activity, R.id.default_cart_contact));
		assertEquals("北京-北京-东城区-东华门街道", text(activity, R.id.default_cart_area));
		assertEquals("需付: ￥68.00", text(activity, R.id.price));

		// The express chooser must be opened before its working-day option can be clicked.
		activity.findViewById(R.id.express_type).performClick();
		activity.findViewById(R.id.express_type_work).performClick();
		assertEquals("工作日送货", text(activity, R.id.express_type));
		// Choosing a personal bill fills the bill title with the contact's name.
		activity.findViewById(R.id.bill).performClick();
		activity.findViewById(R.id.bill_type_person).performClick();
		assertEquals("王丽", text(activity, R.id.bill_title));

		// openCoupons leaves the checkout controller paused, so it has to be resumed before its
		// views show the choice.
		UseCouponActivity coupons = openCoupons(controller);
		pickCoupon(coupons, "VC20A001");
		assertTrue(coupons.isFinishing());
		// The coupon is not returned as an activity result: the checkout screen only shows it
		// after this resume.
		controller.resume();
		assertEquals("20元优惠券", text(activity, R.id.label_coupon_name));
		// Worked numbers: 58.00 goods + 10.00 freight = 68.00, and 68.00 - 20.00 coupon = 48.00
		// due.
		assertEquals("￥58.00总价 + ￥10.00运费 - ￥20.00优惠", text(activity, R.id.price_details));
		assertEquals("需付: ￥48.00", text(activity, R.id.price));

		assertEquals("支付宝网页支付", text(activity, R.id.pay_default));
		activity.findViewById(R.id.pay_default).performClick();
		// started() waits for the pay screen's intent and takes it off the queue.
		Intent pay = started(PayStatusActivity.class);
		assertTrue(pay.getBooleanExtra("toPay", false));
		// Only the paid tab's goods leave the cart: normal goods are gone, while the single
		// overseas item stays.
		assertTrue(BaseApplication.normal_goods.isEmpty());
		assertEquals(1, BaseApplication.sea_goods.size());
		// The page at html_url must carry both this order's number and the 48.00 due, so it is
		// fetched for real.
		String page = fetch(pay.getStringExtra("html_url"));
		assertTrue(page, page.contains(((Order) pay.getSerializableExtra("order")).getOrder_sn()) && page.contains("应付 ￥48.00"));
	}

	@Test
	public void aCouponNeedsItsAmountCondition() throws Exception {
		ActivityController<CartOrderActivity> controller = checkout(false);
		UseCouponActivity coupons = openCoupons(controller);
		// count_price carries the checkout total that the coupon screen judges each coupon
		// against.
		assertEquals("68.00", coupons.getIntent().getStringExtra("count_price"));
		// the header row (the code field) picks nothing
		((ListView) coupons.findViewById(R.id.coupon_list)).performItemClick(null, 0, 0);
		assertFalse(coupons.isFinishing());
		// The server's VC10A001 has an amount condition that a 68.00 total does not meet, so it is
		// refused and the screen stays open.
		pickCoupon(coupons, "VC10A001");
		assertEquals("抱歉，您购物的总金额不符合该优惠券要求", ShadowToast.getTextOfLatestToast());
		assertFalse(coupons.isFinishing());

		// a code activated here is checked the same way, and then listed
		((EditText) coupons.findViewById(R.id.coupon_code)).setText("NEW10001");
		coupons.findViewById(R.id.coupon_use).performClick();
		// Once the activated code is listed, the activation answer has arrived and its amount
		// check has already run.
		waitUntil(() -> couponRow(coupons, "NEW10001") >= 0);
		assertEquals("抱歉，您购物的总金额不符合该优惠券要求", ShadowToast.getTextOfLatestToast());
		assertFalse(coupons.isFinishing());

		((EditText) coupons.findViewById(R.id.coupon_code)).setText("NOSUCH01");
		coupons.findViewById(R.id.coupon_use).performClick();
		// An unknown code fails activation, and the failure clears the code field.
		waitUntil(() -> "优惠券激活失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) coupons.findViewById(R.id.coupon_code)).getText().toString());
	}

	@Test
	public void anOverseasOrderAsksForTheIdCardOfTheChosenAddress() throws Exception {
		// true switches to the overseas tab, whose default address already holds an ID card.
		ActivityController<CartOrderActivity> controller = checkout(true);
		CartOrderActivity activity = controller.get();
		assertEquals("身份证号：110101199003071233", text(activity, R.id.default_id_cart));

		// choose the address without a card
		activity.findViewById(R.id.address_layout).performClick();
		// The address screen is started for a result; its request code is kept so returnTo can
		// deliver the result.
		ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
		// The checkout is paused before the child is built, so the child screen's lifecycle runs
		// while the checkout waits behind it.
		controller.pause();
		ManageAddressActivity list = Robolectric.buildActivity(ManageAddressActivity.class, choose.intent).setup().get();
		// The list loads from the server; its title reads 地址选择 when it is opened for picking
		// rather than managing.
		waitUntil(() -> shownTexts(list.getWindow().getDecorView()).contains("世纪大道100号"));
		assertTrue(shownTexts(list.getWindow().getDecorView()).contains("地址选择"));
		ManageAddressActivityTest.row(list, "世纪大道100号").performClick();
		assertTrue(list.isFinishing());
		ManageAddressActivityTest.returnTo(controller, choose, list);
		assertEquals("上海-上海-浦东新区", text(activity, R.id.default_cart_area));
		// The chosen address has no card, so only the label's prefix is left.
		assertEquals("身份证号：", text(activity, R.id.default_id_cart));

		// paying asks for the card first
		activity.findViewById(R.id.pay_default).performClick();
		ShadowActivity.IntentForResult card = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 101 marks the card form; the form also finishes with result code 101.
		assertEquals(101, card.requestCode);
		controller.pause();
		ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, card.intent).setup().get();
		// A dialog is already showing when the card form opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((EditText) form.findViewById(R.id.id_no_manage_phone_text)).setText("310115198803120023");
		form.findViewById(R.id.titlebar_right).performClick();
		// This number differs from the accepted one only in its last digit, and it is refused.
		assertEquals("购买海淘商品请正确输入身份证号码", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.id_no_manage_phone_text)).setText("310115198803120022");
		form.findViewById(R.id.titlebar_right).performClick();
		waitUntil(form::isFinishing);
		assertEquals(101, shadowOf(form).getResultCode());
		ManageAddressActivityTest.returnTo(controller, card, form);
		// The number is masked as its first four digits, six asterisks and its last four:
		// 3101******0022.
		assertEquals("身份证号：3101******0022", text(activity, R.id.default_id_cart));

		activity.findViewById(R.id.pay_default).performClick();
		started(PayStatusActivity.class);
		// Paying the overseas tab empties sea_goods and leaves the normal item in place.
		assertTrue(BaseApplication.sea_goods.isEmpty());
		assertEquals(1, BaseApplication.normal_goods.size());
	}

	@Test
	public void withoutAnAddressOneIsAddedAtCheckoutAndThenGetsItsIdCard() throws Exception {
		login();
		// Deleting addresses 1 and 2 on the server is what makes checkout show the empty-address
		// view below.
		for (String id : new String[]{"1", "2"}) {
			fetch(server.getBaseUrl() + "?c=user&a=deladdress&id=" + id + "&accessToken=" + BaseApplication.getUser_2().getAccessToken());
		}
		ActivityController<CartOrderActivity> controller = checkout(true);
		CartOrderActivity activity = controller.get();
		assertTrue(activity.findViewById(R.id.null_address).isShown());
		assertFalse(activity.findViewById(R.id.address_layout).isShown());

		activity.findViewById(R.id.null_address).performClick();
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		ModifyAddressActivity form = Robolectric.buildActivity(ModifyAddressActivity.class, add.intent).setup().get();
		form.findViewById(R.id.address_manage_province_text).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.id_area)).setCurrentItem(1);
		picker.findViewById(R.id.city_choose).performClick();
		// The picker's choice reaches the form only after the main looper runs its posted work.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("上海-徐汇区-我不清楚", text(form, R.id.address_manage_province_text));
		((EditText) form.findViewById(R.id.address_manage_street_text)).setText("漕溪北路8号");
		((EditText) form.findViewById(R.id.address_manage_people_text)).setText("王丽");
		((EditText) form.findViewById(R.id.address_manage_phone_text)).setText("13800138000");
		form.findViewById(R.id.titlebar_right).performClick();
		waitUntil(form::isFinishing);
		ManageAddressActivityTest.returnTo(controller, add, form);
		assertTrue(activity.findViewById(R.id.address_layout).isShown());
		// The checkout shows the area as province-city-district, unlike the form's own text.
		assertEquals("上海-上海-徐汇区", text(activity, R.id.default_cart_area));
		assertEquals("漕溪北路8号", text(activity, R.id.default_cart_address));

		// The new address has no card, so paying first opens the card form.
		activity.findViewById(R.id.pay_default).performClick();
		ShadowActivity.IntentForResult card = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		ModifyAddressActivity cardForm = Robolectric.buildActivity(ModifyAddressActivity.class, card.intent).setup().get();
		((EditText) cardForm.findViewById(R.id.id_no_manage_phone_text)).setText("310115198803120022");
		cardForm.findViewById(R.id.titlebar_right).performClick();
		waitUntil(cardForm::isFinishing);
		ManageAddressActivityTest.returnTo(controller, card, cardForm);
		activity.findViewById(R.id.pay_default).performClick();
		started(PayStatusActivity.class);
		// The server's address list must now hold both the district and the card number typed in
		// the form.
		String saved = fetch(server.getBaseUrl() + "?c=user&a=getaddress&accessToken=" + BaseApplication.getUser_2().getAccessToken());
		assertTrue(saved, saved.contains("\"area\":\"徐汇区\"") && saved.contains("310115198803120022"));
	}

	/** Logs in, opens the cart, picks the tab of that kind and taps 结算: the checkout screen, loaded. */
	static ActivityController<CartOrderActivity> checkout(boolean overseas) throws Exception {
		// A user kept by an earlier login is reused rather than logged in again.
		if (BaseApplication.getUser_2() == null) {
			login();
		}
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		// btn3 opens the cart; the normal tab's label gains its count prefix only once the cart
		// has loaded.
		home.findViewById(R.id.btn3).performClick();
		waitUntil(() -> text(home, R.id.btn_normal).startsWith("普通商品（"));
		if (overseas) {
			home.findViewById(R.id.btn_oversea).performClick();
		}
		home.findViewById(R.id.btn_shopping_button_pay).performClick();
		// The pay tap starts the checkout screen; the test builds it from that intent itself.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<CartOrderActivity> controller = Robolectric.buildActivity(CartOrderActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listView);
		// The checkout counts as loaded only once its list holds more than two rows.
		waitUntil(() -> list.getCount() > 2);
		return controller;
	}

	/**
	 * Taps the coupon entry, pauses the checkout and builds the coupon screen; VC20A001 being
	 * listed is taken as the sign that the list has loaded.
	 */
	static UseCouponActivity openCoupons(ActivityController<CartOrderActivity> controller) throws Exception {
		controller.get().findViewById(R.id.use_coupon_content).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause();
		UseCouponActivity coupons = Robolectric.buildActivity(UseCouponActivity.class, intent).setup().get();
		waitUntil(() -> couponRow(coupons, "VC20A001") >= 0);
		return coupons;
	}

	/** Taps the row of the coupon with this code. */
	static void pickCoupon(UseCouponActivity coupons, String code) {
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		int position = couponRow(coupons, code);
		list.performItemClick(null, position, position);
	}

	/**
	 * Scans from the first position after the header rows and returns the position of the coupon
	 * with this code, or -1 when none is listed.
	 */
	private static int couponRow(UseCouponActivity coupons, String code) {
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (code.equals(((Coupon) list.getItemAtPosition(i)).getCoupondetail_code())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the screen of this class is the last one started, and takes its intent. */
	static Intent started(Class<?> screen) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Peeking leaves the queue untouched until the wanted screen is next; only then does
		// getNextStartedActivity remove it.
		waitUntil(() -> app.peekNextStartedActivity() != null
				&& screen.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
		return app.getNextStartedActivity();
	}

	/**
	 * The view with this id must be a TextView, or the cast throws.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// makes next() throw.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
