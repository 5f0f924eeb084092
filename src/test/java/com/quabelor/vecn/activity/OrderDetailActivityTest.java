/*
 * Exercises the order detail screen opened from rows of the my-orders tabs, using order numbers
 * and helpers shared from MyOrderFragmentTest. Each test checks which buttons the order's status
 * shows and where they lead. An unpaid order is cancelled and every tab updates; an invalid one is
 * deleted; paying again hands the order to the pay status screen. Shipped, returned and finished
 * orders open the logistics, return and tracking screens. The tall screen qualifier lets each list
 * lay out all its rows, so row lookups can find them.
 */
package com.quabelor.vecn.activity;

import static com.quabelor.vecn.fragment.MyOrderFragmentTest.DONE;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.INVALID;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.RETURNED;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.SEA_TO_SHIP;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.SHIPPED;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.TO_SHIP;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.UNPAID;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.nextStarted;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.open;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openDetail;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openMyOrders;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.orderNumbers;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.row;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.tab;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.fragment.OrderListFragment;
import com.quabelor.vecn.model.Order;

/** Order detail, opened from the rows of my orders (a screen tall enough to lay out every row). */
@Config(qualifiers = "h3000dp")
public class OrderDetailActivityTest extends ShopTestCase {

	@Test
	public void anUnpaidOrderShowsItsDetailAndIsCancelled() throws Exception {
		login();
		FragmentNavActivity orders = openMyOrders("my_order.html");
		OrderDetailActivity detail = openDetail(row(tab(orders, 0), UNPAID));
		List<String> shown = shownTexts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("待支付", UNPAID, "王丽", "13800138000", "北京东城区",
				"东华门街道-东华门大街1号", "婴儿纸尿裤", "L", "x  2", "￥59.00", "不需要", "免运费", "￥-0.00", "￥118.00",
				"取消订单", "立即支付")));
		// The countdown text is filled in after the screen opens, so the test polls for its start.
		waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_count_time).startsWith("请在14"));

		detail.findViewById(R.id.gray_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("订单取消后不能恢复，\n您确定要取消此订单？", text(dialog.getWindow().getDecorView(), R.id.pay_type_label));
		// method_two is the dialog's confirming choice.
		dialog.findViewById(R.id.method_two).performClick();
		waitUntil(() -> "无效单".equals(text(detail.getWindow().getDecorView(), R.id.status)));
		// Once the order is invalid, the cancel button, the main button and the countdown are all
		// hidden.
		for (int id : new int[]{R.id.gray_button, R.id.btn, R.id.tv_count_time}) {
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		}
		// The cancel reaches open lists too: tab 1 empties and the row in tab 0 shows the new
		// status, while tabs 2 and 3 keep their orders.
		waitUntil(() -> orderNumbers(tab(orders, 1)).isEmpty()
				&& "无效单".equals(text(row(tab(orders, 0), UNPAID), R.id.pay_status)));
		assertEquals(Arrays.asList(SEA_TO_SHIP, TO_SHIP, SHIPPED, RETURNED), orderNumbers(tab(orders, 2)));
		assertEquals(Arrays.asList(DONE), orderNumbers(tab(orders, 3)));

		// Back from the detail starts the my-orders page rather than simply closing.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("/my_order.html", nextStarted().getData().getPath());
	}

	@Test
	public void anInvalidOrderIsDeletedAndMyOrdersListItNoMore() throws Exception {
		login();
		FragmentNavActivity orders = openMyOrders("my_order.html");
		OrderDetailActivity detail = openDetail(row(tab(orders, 0), INVALID));
		assertEquals(View.GONE, detail.findViewById(R.id.gray_button).getVisibility());
		assertEquals("删除订单", text(detail.getWindow().getDecorView(), R.id.btn));

		detail.findViewById(R.id.btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("订单删除后不能恢复，\n您确定要删除此订单？", text(dialog.getWindow().getDecorView(), R.id.pay_type_label));
		dialog.findViewById(R.id.method_two).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After deletion the detail finishes and starts a fresh orders list, which no longer holds
		// the order.
		FragmentNavActivity again = open(nextStarted());
		assertFalse(orderNumbers(tab(again, 0)).contains(INVALID));
		// The list opened earlier drops the order as well, leaving six rows.
		waitUntil(() -> !orderNumbers(tab(orders, 0)).contains(INVALID));
		assertEquals(6, orderNumbers(tab(orders, 0)).size());
	}

	@Test
	public void payingAgainGoesToThePayStatusAndTheOrderStaysUnpaid() throws Exception {
		// Adding a payment app package to the package manager shadow makes the pay choice offer
		// its app option.
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		login();
		FragmentNavActivity orders = openMyOrders("my_order.html?from_repay=1");
		OrderDetailActivity detail = openDetail(row(tab(orders, 1), UNPAID));

		detail.findViewById(R.id.btn).performClick();
		// The pay options appear after the order is re-read, so the test polls until the app
		// option shows.
		waitUntil(() -> detail.findViewById(R.id.pay_alipay) != null && detail.findViewById(R.id.pay_alipay).isShown());
		assertTrue(detail.findViewById(R.id.pay_web).isShown());
		detail.findViewById(R.id.pay_alipay).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent pay = nextStarted();
		assertEquals(PayStatusActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(UNPAID, ((Order) pay.getSerializableExtra("order")).getOrder_sn());
		assertEquals(24, ((Order) pay.getSerializableExtra("order")).getPayType());
		// isTwice marks the hand-over as a repeat payment of an existing order.
		assertTrue(pay.getBooleanExtra("isTwice", false));

		PayStatusActivity status = Robolectric.buildActivity(PayStatusActivity.class, pay).setup().get();
		waitUntil(() -> status.findViewById(R.id.root).isShown());
		assertTrue(shownTexts(status.getWindow().getDecorView()).containsAll(Arrays.asList("支付失败", "重新支付")));
		status.findViewById(R.id.button_1).performClick();
		// Retrying from the failure screen returns to my orders with from_repay=1.
		assertEquals("1", nextStarted().getData().getQueryParameter("from_repay"));
		FragmentNavActivity unpaid = openMyOrders("my_order.html?from_repay=1");
		// The failed payment leaves the order unpaid.
		assertEquals("待支付", text(row(tab(unpaid, 1), UNPAID), R.id.pay_status));
	}

	@Test
	public void theButtonsFollowTheOrdersStatus() throws Exception {
		login();
		FragmentNavActivity orders = openMyOrders("my_order.html");
		OrderListFragment all = tab(orders, 0);

		OrderDetailActivity toShip = openDetail(row(all, TO_SHIP));
		assertEquals(View.GONE, toShip.findViewById(R.id.gray_button).getVisibility());
		assertEquals("查看物流", text(toShip.getWindow().getDecorView(), R.id.btn));
		toShip.findViewById(R.id.btn).performClick();
		Intent express = nextStarted();
		assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
		assertEquals(TO_SHIP, express.getStringExtra("order_sn"));
		assertEquals(TO_SHIP, ((Order) express.getSerializableExtra("order")).getOrder_sn());

		OrderDetailActivity shipped = openDetail(row(all, SHIPPED));
		assertEquals("申请退货", text(shipped.getWindow().getDecorView(), R.id.gray_button));
		shipped.findViewById(R.id.gray_button).performClick();
		Intent returnGood = nextStarted();
		assertEquals(ReturnGoodActivity.class.getName(), returnGood.getComponent().getClassName());
		assertEquals(SHIPPED, ((Order) returnGood.getSerializableExtra("order")).getOrder_sn());

		OrderDetailActivity returned = openDetail(row(all, RETURNED));
		assertTrue(shownTexts(returned.getWindow().getDecorView()).containsAll(Arrays.asList("追踪退货", "查看物流",
				"上海浦东新区", "世纪大道100号", "￥10.00", "￥89.00")));
		returned.findViewById(R.id.gray_button).performClick();
		Intent tracking = nextStarted();
		assertEquals(ReturnResultActivity.class.getName(), tracking.getComponent().getClassName());
		assertEquals(RETURNED, tracking.getStringExtra("order_sn"));

		OrderDetailActivity done = openDetail(row(all, DONE));
		assertEquals(View.GONE, done.findViewById(R.id.gray_button).getVisibility());
		assertTrue(shownTexts(done.getWindow().getDecorView()).containsAll(Arrays.asList("查看物流", "个人   日用品   王丽",
				"婴儿洗发沐浴露 300ml", "x  2", "婴儿纸尿裤", "M", "￥127.00")));

		// a link without a type shows the order without buttons
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.shop.example/order_detail.html?sn=" + DONE));
		// setClass makes the link target OrderDetailActivity directly instead of going through
		// Nav.
		OrderDetailActivity plain = Robolectric.buildActivity(OrderDetailActivity.class,
				link.setClass(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)).setup().get();
		waitUntil(() -> DONE.equals(text(plain.getWindow().getDecorView(), R.id.num)));
		// Without a type parameter, the detail still loads the order but hides the main button.
		assertEquals(View.GONE, plain.findViewById(R.id.btn).getVisibility());
	}
}
