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
 * The start example: launches the manifest's LAUNCHER activity against the replacement server,
 * lets it load, prints the texts the screen shows and writes a screenshot to target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("[StartApp] server " + server.getBaseUrl() + ", launching " + launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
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
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[StartApp] screenshot: target/start.png");
	}
}
