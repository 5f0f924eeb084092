/*
 * Drives the app's update check against the shop server: offer() edits the server's version record
 * to announce 1.1, starts BottomNavActivity and waits for the update dialog. Each test then
 * answers that dialog differently. The optional path checks the install intent, the saved archive
 * and one notification. The forced path and the failed download check that the progress dialog
 * closes and that no install activity starts. Only the first test primes the package manager with
 * matching signatures, and every test relies on offer() having set home.
 */
package com.quabelor.vecn.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quabelor.vecn.R;
import com.quabelor.vecn.ShopTestCase;
import com.quabelor.vecn.activity.BottomNavActivity;

public class UpdateVersionTest extends ShopTestCase {

	/**
	 * Set by offer(); the tests read its shadow for the activities the app starts.
	 */
	private BottomNavActivity home;

	/** The server offers version 1.1; the first home load asks for it and shows its dialog. */
	private Dialog offer(boolean force) throws Exception {
		// ShopServer.version() deep-copies this object on each request, so edits made here show in
		// the next version answer.
		JsonObject version = server.data().getAsJsonObject("version");
		version.addProperty("version", "1.1");
		version.addProperty("desc", "修复若干问题；提升速度");
		version.addProperty("is_up", "1");
		version.addProperty("if_qzup", force ? "1" : "0");
		// Clears the last dialog, so the wait below can't match one shown in an earlier test.
		ShadowDialog.reset();
		home = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		// The dialog appears only after the version request answers, so the test polls rather than
		// checking right after setup.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本v1.1", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
		// The served text "修复若干问题；提升速度" is expected to be shown with a line break after the
		// full-width semicolon.
		assertEquals("修复若干问题；\n提升速度", ((TextView) dialog.findViewById(R.id.update_details)).getText().toString());
		return dialog;
	}

	/**
	 * Reads the whole body by looping until read() reports the end of the stream.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void anOptionalUpdateDownloadsTheAppAndOpensItsInstall() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The location where the app is expected to save the 1.1 archive.
		File apk = new File(Environment.getExternalStorageDirectory() + "/vecn/1.1.apk");
		// the device: the installed app and the downloaded archive bear the same signature
		Signature signature = new Signature("0123456789abcdef");
		// The installed package and the downloaded archive get the same signature, which lets this
		// download go on to install.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[]{signature};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		Dialog dialog = offer(false);
		// In an optional offer the forced-upgrade button is hidden, and method_two starts the
		// download.
		assertEquals(View.GONE, dialog.findViewById(R.id.method_three).getVisibility());
		dialog.findViewById(R.id.method_two).performClick();
		assertFalse(dialog.isShowing());

		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The saved file must match, byte for byte, what the server serves at html/app.html.
		assertArrayEquals(fetch(server.getBaseUrl() + "html/app.html"), Files.readAllBytes(apk.toPath()));
		// Exactly one notification is expected, posted for the download.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aForcedUpdateOffersOnlyUpgradingAndAnUnsignedDownloadIsDropped() throws Exception {
		Dialog dialog = offer(true);
		// A forced offer hides both optional buttons and leaves only the upgrade button.
		assertEquals(View.GONE, dialog.findViewById(R.id.method_one).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.method_two).getVisibility());
		assertEquals("确定升级", ((TextView) dialog.findViewById(R.id.method_three)).getText().toString());
		dialog.findViewById(R.id.method_three).performClick();

		// No archive info is primed in this test, so the signatures can't match; the progress
		// dialog must close, the file must be deleted and no install intent may follow.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		final File apk = new File(Environment.getExternalStorageDirectory() + "/vecn/1.1.apk");
		waitUntil(() -> !apk.exists());
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
	}

	@Test
	public void aFailedDownloadClosesTheProgressDialog() throws Exception {
		// ShopServer.page() finds no page for this name and answers 404, which makes the download
		// fail.
		server.data().getAsJsonObject("version").addProperty("app_url", server.getBaseUrl() + "html/missing.html");
		offer(false).findViewById(R.id.method_two).performClick();

		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
	}
}
