package com.quabelor.vecn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start example: launches the manifest's LAUNCHER activity against the replacement server. A first run
 * shows the identity picker: it prints its texts and writes target/start-first-run.png, then chooses 跳过 as a
 * user would, lets the home page load, prints its texts and writes target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("[StartApp] server " + server.getBaseUrl() + ", launching " + launch.getComponent().getClassName());
		start(launch);
		Activity picker = show(nextStartedActivity(), "target/start-first-run.png");
		System.out.println("[StartApp] choosing 跳过");
		picker.findViewById(R.id.tv_out).performClick();
		show(nextStartedActivity(), "target/start.png");
	}

	private static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Starts the activity, lets it load, prints the texts it shows and writes its screenshot. */
	private static Activity show(Intent intent, String png) throws Exception {
		Activity activity = start(intent);
		System.out.println("[StartApp] started " + intent.getComponent().getClassName());
		final View screen = activity.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			waitUntil(() -> true);
		}
		System.out.println("[StartApp] the screen shows:");
		for (String text : shownTexts(screen)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[StartApp] screenshot: " + png);
		return activity;
	}
}
