/*
 * Requests a return for a shipped order. openForm logs in, uses the order-list helpers from
 * MyOrderFragmentTest to open the shipped order's detail, taps its gray button and builds
 * ReturnGoodActivity from the started intent. The detail is kept in a field, so the first test can
 * check its button after submitting. The second test finishes the form before the server answers
 * and checks that no confirmation dialog appears.
 */
package com.quabelor.vecn.activity;

import static com.quabelor.vecn.fragment.MyOrderFragmentTest.SHIPPED;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.nextStarted;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openDetail;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openMyOrders;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.row;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.tab;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

@Config(qualifiers = "h3000dp")
public class ReturnGoodActivityTest extends ShopTestCase {

	/**
	 * Set by openForm. The first test reads this detail's button label after the return is
	 * submitted.
	 */
	private OrderDetailActivity detail;

	/** Logs in and opens the return form from a shipped order's detail. */
	private ReturnGoodActivity openForm() throws Exception {
		login();
		detail = openDetail(row(tab(openMyOrders("my_order.html?from_repay=2"), 2), SHIPPED));
		detail.findViewById(R.id.gray_button).performClick();
		return Robolectric.buildActivity(ReturnGoodActivity.class, nextStarted()).setup().get();
	}

	@Test
	public void aReturnIsRequestedAndTheDetailOffersToTrackIt() throws Exception {
		final ReturnGoodActivity form = openForm();
		assertTrue(shownTexts(form.getWindow().getDecorView()).containsAll(Arrays.asList("轻便婴儿推车", "蓝色", "x  1")));

		((EditText) form.findViewById(R.id.reason)).setText("推车轮子有异响");
		form.findViewById(R.id.btn_submit).performClick();
		waitUntil(form::isFinishing);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirmation shows its message in pay_type_label, and tapping method_one dismisses
		// it.
		assertEquals("退货申请已提交，请等待审核", text(dialog.getWindow().getDecorView(), R.id.pay_type_label));
		dialog.findViewById(R.id.method_one).performClick();
		assertFalse(dialog.isShowing());
		// After the return, the detail's gray button offers to track it.
		assertEquals("追踪退货", text(detail.getWindow().getDecorView(), R.id.gray_button));
	}

	@Test
	public void anAnswerThatComesAfterTheFormIsLeftOpensNoDialog() throws Exception {
		final ReturnGoodActivity form = openForm();
		((EditText) form.findViewById(R.id.reason)).setText("推车轮子有异响");
		// The reset means any dialog found later was opened after the submit.
		ShadowDialog.reset();
		form.findViewById(R.id.btn_submit).performClick();
		form.finish();
		// The wait ends once the return request reaches the server. The sleep and the trivial wait
		// let its answer be handled.
		waitUntil(() -> server.accessLog().toString().contains("c=Returngoods&a=index"));
		Thread.sleep(300);
		waitUntil(() -> true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The test passes if there is no dialog or the dialog lacks the confirmation label.
		assertTrue(dialog == null || dialog.findViewById(R.id.pay_type_label) == null);
	}
}
