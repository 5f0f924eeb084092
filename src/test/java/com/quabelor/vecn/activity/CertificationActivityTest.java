/*
 * Tests real-name certification against the test server, reached from the mine tab, from the
 * my-orders page and by direct intent. open() builds the form and waits for its loading cover to
 * go. fill() types a name and a card number and saves, then waits for the form to finish.
 * Reopening with the same intent shows what the server stored. The my-orders page prompts until
 * certification is done.
 */
package com.quabelor.vecn.activity;

import static com.quabelor.vecn.fragment.MyOrderFragmentTest.nextStarted;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.openMyOrders;
import static com.quabelor.vecn.fragment.MyOrderFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;

/** Real-name certification: ?c=user&a=check_Real_Name, add_Real_Name and edit_Real_Name. */
public class CertificationActivityTest extends ShopTestCase {

	/**
	 * The same number is typed into the form and compared with what the server returns.
	 */
	private static final String ID_CARD = "110101199003071233";

	@Test
	public void realNameIsCertifiedFromMine() throws Exception {
		login();
		final BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		home.findViewById(R.id.btn4).performClick();
		// The mine tab builds its views after loading, so the certification entry may not exist
		// right away.
		waitUntil(() -> home.findViewById(R.id.mine_true_name) != null);
		home.findViewById(R.id.mine_true_name).performClick();
		Intent fromMine = nextStarted();
		CertificationActivity form = open(fromMine);
		// A user without certification gets an empty form.
		assertEquals("", text(form.getWindow().getDecorView(), R.id.real_name));
		fill(form, "王丽", ID_CARD);
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

		// Reopening with the same intent loads the stored details; saving again with a new name
		// edits them.
		final CertificationActivity again = open(fromMine);
		waitUntil(() -> ID_CARD.equals(text(again.getWindow().getDecorView(), R.id.id_card)));
		assertEquals("王丽", text(again.getWindow().getDecorView(), R.id.real_name));
		fill(again, "王小丽", ID_CARD);
		final CertificationActivity edited = open(fromMine);
		waitUntil(() -> "王小丽".equals(text(edited.getWindow().getDecorView(), R.id.real_name)));
	}

	@Test
	public void myOrdersAskForItWhileASeaOrderWaitsUntilItIsDone() throws Exception {
		login();
		openMyOrders("my_order.html");
		// Opening my orders before certification shows a prompt; method_one only closes it.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.method_one).performClick();
		assertFalse(prompt.isShowing());

		openMyOrders("my_order.html");
		Dialog again = ShadowDialog.getLatestDialog();
		// A second visit builds a new prompt, and method_two starts the certification form.
		assertNotSame(prompt, again);
		again.findViewById(R.id.method_two).performClick();
		assertFalse(again.isShowing());
		fill(open(nextStarted()), "王丽", ID_CARD);

		openMyOrders("my_order.html");
		// After certification no new prompt is built: the latest dialog is still the earlier one.
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theFormRefusesAMissingNameOrAWrongIdCard() throws Exception {
		login();
		CertificationActivity form = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CertificationActivity.class));
		((EditText) form.findViewById(R.id.id_card)).setText(ID_CARD);
		form.findViewById(R.id.titlebar_right).performClick();
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.real_name)).setText("王丽");
		((EditText) form.findViewById(R.id.id_card)).setText("110101199003071234");
		form.findViewById(R.id.titlebar_right).performClick();
		assertEquals("请正确输入身份证号码", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	private static CertificationActivity open(Intent intent) throws Exception {
		// Fails unless the intent targets the certification form.
		assertEquals(CertificationActivity.class.getName(), intent.getComponent().getClassName());
		CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
		// The form counts as loaded once its cover view has been removed.
		waitUntil(() -> form.findViewById(R.id.cover) == null);
		return form;
	}

	/** Types a name and an id card number and saves them with the title bar's button. */
	private static void fill(final CertificationActivity form, String name, String idCard) throws Exception {
		((EditText) form.findViewById(R.id.real_name)).setText(name);
		((EditText) form.findViewById(R.id.id_card)).setText(idCard);
		form.findViewById(R.id.titlebar_right).performClick();
		// The form finishes only after the server accepts the save.
		waitUntil(form::isFinishing);
	}
}
