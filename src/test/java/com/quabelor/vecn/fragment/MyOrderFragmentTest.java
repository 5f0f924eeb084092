/*
 * Checks my orders, a FragmentNavActivity with a ViewPager of four OrderListFragment tabs: all,
 * unpaid, to receive and done. Tests reach it through the Mine tab, which passes a login gate, or
 * through h5 links via Nav. Each time, open() waits until all four tabs have loaded before any
 * assertion. The static helpers find a tab by its pager tag, read rows by order number, open an
 * order's detail and drag a list up. They are public so other tests can reuse them. Several tests
 * change the server's state through the ShopTestCase server or BaseUrl, then wait for the lists to
 * catch up.
 */
package com.quabelor.vecn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.uikit.component.refresh.PullToRefreshListView;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.BottomNavActivity;
import com.quabelor.vecn.activity.ExpressActivity;
import com.quabelor.vecn.activity.FragmentNavActivity;
import com.quabelor.vecn.activity.LoginActivity;
import com.quabelor.vecn.activity.OrderDetailActivity;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.url.BaseUrl;

/** My orders: the four tabs of the seed user's orders (a screen tall enough to lay out every row). */
@Config(qualifiers = "h3000dp")
public class MyOrderFragmentTest extends ShopTestCase {

	/** The seed user's orders by status; the all-orders tab lists them newest first, as here. */
	public static final String UNPAID = "2024060110000001", SEA_TO_SHIP = "2024060110000008", TO_SHIP = "2024060110000002",
			SHIPPED = "2024060110000003", RETURNED = "2024060110000004", DONE = "2024060110000005", INVALID = "2024060110000006";

	@Test
	public void myOrdersOpenFromMineThroughTheLoginGate() throws Exception {
		// The home is built before login(), so its Mine tab starts out logged out.
		ActivityController<BottomNavActivity> home = Robolectric.buildActivity(BottomNavActivity.class).setup();
		final View content = home.get().findViewById(R.id.content);
		home.get().findViewById(R.id.btn4).performClick();
		waitUntil(() -> shownTexts(content).contains("我的订单"));
		home.get().findViewById(R.id.rl_unpay).performClick();
		// While logged out, the unpaid entry leads to LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The home is paused, and the next queued start is then expected to be my orders on the
		// unpaid tab.
		home.pause();
		login();
		FragmentNavActivity unpaid = open(nextStarted());
		assertEquals(1, pager(unpaid).getCurrentItem());
		assertEquals(Arrays.asList(UNPAID), orderNumbers(tab(unpaid, 1)));
		// The unpaid row carries a countdown of the time left to pay.
		String left = ((TextView) row(tab(unpaid, 1), UNPAID).findViewById(R.id.tv_count_time)).getText().toString();
		assertTrue(left, left.startsWith("还剩14"));

		// The paused home is resumed so that its other entries can be tapped.
		home.resume();
		home.get().findViewById(R.id.mine_all_order_text).performClick();
		FragmentNavActivity all = open(nextStarted());
		assertEquals(0, pager(all).getCurrentItem());
		// The all tab lists each of the seven seeded orders, newest first.
		assertEquals(Arrays.asList(UNPAID, SEA_TO_SHIP, TO_SHIP, SHIPPED, RETURNED, DONE, INVALID), orderNumbers(tab(all, 0)));
		home.get().findViewById(R.id.rl_undelivery).performClick();
		FragmentNavActivity toReceive = open(nextStarted());
		assertEquals(2, pager(toReceive).getCurrentItem());
		// The to-receive tab holds orders waiting for shipping as well as shipped and returned
		// ones, and the done tab holds only DONE.
		assertEquals(Arrays.asList(SEA_TO_SHIP, TO_SHIP, SHIPPED, RETURNED), orderNumbers(tab(toReceive, 2)));
		assertEquals(Arrays.asList(DONE), orderNumbers(tab(toReceive, 3)));
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void theUnpaidCountdownRunsOutAndTheOrderTurnsInvalid() throws Exception {
		// The method-level qualifier overrides the class's h3000dp for this test.
		login();
		// Forty seconds left keeps the countdown under a minute, so it starts with zero minutes.
		server.setPaySecondsLeft(UNPAID, 40);
		FragmentNavActivity orders = openMyOrders("my_order.html?from_repay=1");
		OrderDetailActivity detail = openDetail(row(tab(orders, 1), UNPAID));
		final TextView status = (TextView) detail.findViewById(R.id.status);
		final TextView countdown = (TextView) detail.findViewById(R.id.tv_count_time);
		waitUntil(() -> countdown.getText().toString().startsWith("请在00分"));

		// The forty seconds pass, at the shop and on the device's once-a-second ticks.
		server.setPaySecondsLeft(UNPAID, 0);
		// idleFor moves the main looper 40 seconds on, running every once-a-second tick due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		waitUntil(() -> "无效单".equals(status.getText().toString()));
		assertEquals(View.GONE, countdown.getVisibility());
		// An invalid order shows neither the pay button nor the gray button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.gray_button).getVisibility());
		// The order list is expected to update too: the unpaid tab empties, and the all tab marks
		// the row as invalid.
		waitUntil(() -> orderNumbers(tab(orders, 1)).isEmpty()
				&& "无效单".equals(text(row(tab(orders, 0), UNPAID), R.id.pay_status)));
		assertTrue(shownTexts(tab(orders, 1).getView()).contains("暂无相关订单"));
		assertEquals(View.GONE, row(tab(orders, 0), UNPAID).findViewById(R.id.btn).getVisibility());
	}

	@Test
	public void eachRowOffersTheButtonOfItsStatus() throws Exception {
		login();
		FragmentNavActivity orders = openMyOrders("my_order.html");
		OrderListFragment all = tab(orders, 0);

		assertEquals("去支付", text(row(all, UNPAID), R.id.btn));
		// The pay button opens the order detail link, and that link carries sn, type, the row's
		// position (0 as the first row), the status text and the order_list flag.
		row(all, UNPAID).findViewById(R.id.btn).performClick();
		Uri detail = nextStarted().getData();
		assertEquals("/order_detail.html", detail.getPath());
		assertEquals(Arrays.asList(UNPAID, "1", "0", "待支付", "1"), Arrays.asList(detail.getQueryParameter("sn"),
				detail.getQueryParameter("type"), detail.getQueryParameter("position"), detail.getQueryParameter("status"),
				detail.getQueryParameter("order_list")));

		// Each shipped-or-later status with a tracking button opens ExpressActivity with that
		// order's number.
		for (String sn : new String[]{SEA_TO_SHIP, SHIPPED, DONE}) {
			View button = row(all, sn).findViewById(R.id.btn);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals("查看物流", ((TextView) button).getText().toString());
			button.performClick();
			Intent express = nextStarted();
			assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
			assertEquals(sn, express.getStringExtra("order_sn"));
		}
		assertEquals(View.GONE, row(all, INVALID).findViewById(R.id.btn).getVisibility());
		assertEquals("无效单", text(row(all, INVALID), R.id.pay_status));
	}

	@Test
	public void pullingUpAsksForTheNextPageUntilThereIsNoMore() throws Exception {
		login();
		FragmentNavActivity orders = openMyOrders("my_order.html");
		final OrderListFragment all = tab(orders, 0);
		// a pull-up that gets no answer leaves its page to the next one
		BaseUrl.BASE_BILL_URL = unansweredUrl();
		pullUp(all);
		// The loading flag must clear even when no answer comes, or later pull-ups would be
		// blocked.
		waitUntil(() -> !all.isListLoading);
		BaseUrl.toggleDebugMode();
		pullUp(all);
		// Once the URL is changed back, the pull-up starts loading synchronously, before any
		// answer.
		assertTrue(all.isListLoading);
		waitUntil(() -> !all.isListLoading);
		assertEquals(7, orderNumbers(all).size());
		List<String> log = server.accessLog();
		// The last request asks for page 2, so the failed attempt did not move the page counter
		// on; all seven orders fit on page 1.
		assertTrue(log.get(log.size() - 1), log.get(log.size() - 1).contains("a=orderlist&status=0&page=2&"));
		ShadowToast.reset();
		pullUp(all);
		// After page 2 comes back with no rows, a further pull-up only shows this toast, at once.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theListsStayWhenTheScreenIsRecreated() throws Exception {
		login();
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.shop.example/my_order.html");
		ActivityController<FragmentNavActivity> orders = Robolectric.buildActivity(FragmentNavActivity.class, nextStarted()).setup();
		waitUntil(() -> orderNumbers(tab(orders.get(), 3)).size() == 1);
		// recreate() destroys the activity and builds a new one, and the done tab must again show
		// DONE.
		orders.recreate();
		waitUntil(() -> Arrays.asList(DONE).equals(orderNumbers(tab(orders.get(), 3))));
	}

	// ---- driving my orders ------------------------------------------------------------------

	public static Intent nextStarted() {
		// Takes and removes the next queued started intent, so each call returns a different one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens an h5 page of the app, as the app's links do, e.g. "my_order.html?from_repay=2". */
	public static FragmentNavActivity openMyOrders(String page) throws Exception {
		// Links are resolved against the h5 host, so page is the path plus its query.
		Nav.from(RuntimeEnvironment.getApplication()).toUri("http://h5.shop.example/" + page);
		return open(nextStarted());
	}

	/** Starts my orders from the intent the app sent and waits until its four lists are loaded. */
	public static FragmentNavActivity open(Intent intent) throws Exception {
		assertEquals(FragmentNavActivity.class.getName(), intent.getComponent().getClassName());
		final FragmentNavActivity activity = Robolectric.buildActivity(FragmentNavActivity.class, intent).setup().get();
		// Each of the four tabs must exist and be done loading. It must also have rows laid out,
		// unless its list is empty. By Java precedence the last test reads as "no laid-out rows
		// and a non-empty list".
		waitUntil(() -> {
			for (int i = 0; i < 4; i++) {
				OrderListFragment tab = tab(activity, i);
				if (tab == null || tab.isLoading || rows(tab).getChildCount() == 0 && !tab.mList.isEmpty()) {
					return false;
				}
			}
			return true;
		});
		return activity;
	}

	public static android.support.v4.view.ViewPager pager(FragmentNavActivity activity) {
		return (android.support.v4.view.ViewPager) activity.findViewById(R.id.order_moretab_viewPager);
	}

	/** The list of tab 0 (all), 1 (unpaid), 2 (to receive) or 3 (done). */
	public static OrderListFragment tab(FragmentNavActivity activity, int tab) {
		return (OrderListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.order_moretab_viewPager + ":" + tab);
	}

	private static ListView rows(OrderListFragment tab) {
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
	}

	/** The order numbers of the rows a tab shows. */
	public static List<String> orderNumbers(OrderListFragment tab) {
		List<String> numbers = new ArrayList<String>();
		ListView list = rows(tab);
		// When the list itself is not shown, for example when the empty note replaces it, the
		// result is empty.
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			numbers.add(text(list.getChildAt(i), R.id.order_num));
		}
		return numbers;
	}

	public static View row(OrderListFragment tab, String orderSn) {
		ListView list = rows(tab);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (orderSn.equals(text(list.getChildAt(i), R.id.order_num))) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists the order numbers shown, to make a missing row easy to trace.
		throw new AssertionError("no row " + orderSn + " in " + orderNumbers(tab));
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the first product of an order's row and opens the order detail the app asks for. */
	public static OrderDetailActivity openDetail(View row) throws Exception {
		((ViewGroup) row.findViewById(R.id.list)).getChildAt(0).performClick();
		Intent intent = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The order number field fills in only once the detail data arrives.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.num)).length() > 0);
		return detail;
	}

	/** Drags the list up from its end, as a finger would. */
	private static void pullUp(OrderListFragment tab) {
		View list = tab.getView().findViewById(R.id.list);
		// The drag goes to the pull-to-refresh wrapper: a down 10 px above the bottom, a 20 px
		// move, then a move 600 px up, and an up there.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
