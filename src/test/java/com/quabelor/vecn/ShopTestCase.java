package com.quabelor.vecn;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.stub.server.ShopServer;
import com.quabelor.vecn.activity.LoginActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.url.BaseUrl;

/**
 * Runs each test against a fresh replacement server, the app pointed at it through its own
 * BaseUrl setting. The app's statics outlive a test in Robolectric's sandbox, so the user and the
 * cart start empty each time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	/** The seed user of the replacement server's data file. */
	public static final String SEED_PHONE = "13800138000", SEED_PASSWORD = "123456";

	protected ShopServer server;

	@Before
	public void startServer() throws IOException {
		server = new ShopServer(0);
		BaseUrl.BASE_TEST_URL = server.getBaseUrl();
		BaseUrl.DEBUG = true;
		BaseUrl.toggleDebugMode();
		BaseApplication.setUser(null);
		BaseApplication.loginSource = null;
		BaseApplication.isNormal = true;
		BaseApplication.normal_products.clear();
		BaseApplication.sea_products.clear();
		BaseApplication.normal_goods.clear();
		BaseApplication.sea_goods.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The address of a server that has stopped, where a request gets no answer. */
	protected static String unansweredUrl() throws IOException {
		ShopServer gone = new ShopServer(0);
		gone.stop();
		return gone.getBaseUrl();
	}

	/** The event bus outlives a test too: a screen left registered by an earlier test would hear this one's events. */
	@Before
	public void freshEventBus() throws Exception {
		java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Logs the seed user in through the login screen, as a user would. */
	public static void login() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone)).setText(SEED_PHONE);
		((EditText) activity.findViewById(R.id.password)).setText(SEED_PASSWORD);
		activity.findViewById(R.id.login).performClick();
		waitUntil(() -> BaseApplication.getUser_2() != null);
	}

	/** Lets the main looper and the app's HTTP threads run until the condition holds (20 s at most, for a busy machine). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The texts of the TextViews that are shown in a view tree, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The first shown view with this id in a view tree (list rows repeat ids in their hidden parts), or null. */
	public static View shownView(View view, int id) {
		if (!view.isShown() || view.getId() == id) {
			return view.isShown() ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownView(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the next activity the app starts (often on a server's answer) and gives its intent. */
	public static android.content.Intent nextStartedActivity() throws Exception {
		final android.content.Intent[] next = new android.content.Intent[1];
		waitUntil(() -> (next[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
