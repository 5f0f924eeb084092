/*
 * Drives the in-app upgrade flow for one Activity. It asks UpdateService for version info, shows a
 * forced, optional or up-to-date dialog, and downloads the new APK on an AsyncTask. downloadAPK
 * writes to the static NEW_APK_FILE and reports progress through one status-bar notification. It
 * installs the file only when the file's signatures match the installed app. NEW_APK_FILE must be
 * set by an update method before any download runs. A loading overlay covers the activity's
 * content frame while the version query is in flight.
 */
package com.quabelor.vecn.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.Version;
import com.quabelor.vecn.service.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVersion {
	/**
	 * Replaced on each showProgressDialog call; dissmissProgressDialog dismisses only the latest
	 * one.
	 */
	private ProgressDialog progDialog = null;
	private Activity activity;
	/**
	 * Each dialog is built on first use and cached, so later calls show the same instance with the
	 * text of the first Version passed in.
	 */
	private Dialog updateDialog;
	private Dialog newestDialog;
	private DownloadAPK taskApk;
	private Dialog forceUpdateDialog;

	private NotificationManager notificationMgr;
	/**
	 * Created by showNotify and changed in place by updateNotify, finishNotify and the error
	 * paths; each reposts it under NOTIFY_UPGRADE_ID, so one status-bar entry is replaced each
	 * time.
	 */
	private Notification notification;

	private static final int NOTIFY_UPGRADE_ID = 1234;
	/**
	 * Path <external storage>/vecn/<version>.apk, set by either update method when a newer version
	 * exists; downloadAPK uses it as its output file.
	 */
	private static String NEW_APK_FILE;
	/**
	 * Content-Length of the current download (-1 when the server omits it), shared by the progress
	 * math in downloadAPK and updateNotify.
	 */
	private long length;

	public UpdateVersion(Activity activity) {
		this.activity = activity;
		// Looked up by the literal service name, which is the value of
		// Context.NOTIFICATION_SERVICE.
		this.notificationMgr = ((NotificationManager) activity
				.getSystemService("notification"));
	}

	/**
	 * Only the third button is shown, so the sole action is to download; the dialog dismisses
	 * itself after starting the download.
	 */
	protected void forceUpdateDialog(final Version version) {
		if (this.forceUpdateDialog == null) {
			this.forceUpdateDialog = new Dialog(this.activity,
					R.style.dialog_loaing);

			View forceView = LayoutInflater.from(this.activity).inflate(
					R.layout.dialog_update, null);
			this.forceUpdateDialog.setContentView(forceView);

			TextView title = (TextView) forceView
					.findViewById(R.id.update_title);
			TextView details = (TextView) forceView
					.findViewById(R.id.update_details);

			title.setText("检测到新版本v" + version.getVersion());
			// addNewlines puts a line break after every full-width semicolon; only an ASCII ';' in
			// the raw description switches the text to left alignment.
			details.setText(addNewlines(version.getDesc().trim(), "；", "\n"));

			if (version.getDesc().contains(";")) {
				details.setGravity(Gravity.LEFT);
			}

			Button forceButton = (Button) forceView
					.findViewById(R.id.method_three);
			forceButton.setText("确定升级");

			forceView.findViewById(R.id.method_three).setVisibility(View.VISIBLE);
			forceView.findViewById(R.id.method_three).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							UpdateVersion.this.download(version.getApp_url());
							UpdateVersion.this.forceUpdateDialog.dismiss();
						}
					});
			forceView.findViewById(R.id.method_one).setVisibility(View.GONE);
			forceView.findViewById(R.id.method_two).setVisibility(View.GONE);
		}
		forceUpdateDialog.show();
	}

	/**
	 * Optional upgrade: the first button just dismisses and the second starts the download; the
	 * back key or a touch outside also cancels it.
	 */
	protected void updateDialog(final Version version) {
		if (this.updateDialog == null) {
			this.updateDialog = new Dialog(this.activity, R.style.dialog_loaing);

			View updateView = LayoutInflater.from(this.activity).inflate(
					R.layout.dialog_update, null);
			this.updateDialog.setContentView(updateView);
			this.updateDialog.setCancelable(true);
			this.updateDialog.setCanceledOnTouchOutside(true);

			TextView title = (TextView) updateView
					.findViewById(R.id.update_title);
			TextView details = (TextView) updateView
					.findViewById(R.id.update_details);

			title.setText("检测到新版本v" + version.getVersion());
			details.setText(addNewlines(version.getDesc().trim(), "；", "\n"));

			if (version.getDesc().contains(";")) {
				details.setGravity(Gravity.LEFT);
			}

			updateView.findViewById(R.id.method_one).setVisibility(
					View.VISIBLE);
			updateView.findViewById(R.id.method_two).setVisibility(
					View.VISIBLE);
			updateView.findViewById(R.id.method_one).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							UpdateVersion.this.updateDialog.dismiss();
						}
					});
			updateView.findViewById(R.id.method_two).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							UpdateVersion.this.download(version.getApp_url());
							UpdateVersion.this.updateDialog.dismiss();
						}
					});
			updateView.findViewById(R.id.method_three)
					.setVisibility(View.GONE);
		}

		updateDialog.show();
	}

	/**
	 * Shown when no upgrade is available: it displays the server's description under a generic
	 * title, with one button that dismisses it.
	 */
	public void newestDialog(Version version) {
		if (this.newestDialog == null) {
			this.newestDialog = new Dialog(this.activity, R.style.dialog_loaing);

			View updateView = LayoutInflater.from(this.activity).inflate(
					R.layout.dialog_update, null);

			TextView title = (TextView) updateView
					.findViewById(R.id.update_title);
			TextView details = (TextView) updateView
					.findViewById(R.id.update_details);

			title.setText("提示");

			details.setText(addNewlines(version.getDesc().trim(), "；", "\n"));

			if (version.getDesc().contains(";")) {
				details.setGravity(Gravity.LEFT);
			}

			Button forceButton = (Button) updateView
					.findViewById(R.id.method_three);
			forceButton.setText("确定");

			updateView.findViewById(R.id.method_three).setVisibility(
					View.VISIBLE);
			updateView.findViewById(R.id.method_three).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							UpdateVersion.this.newestDialog.dismiss();
						}
					});
			updateView.findViewById(R.id.method_one).setVisibility(View.GONE);
			updateView.findViewById(R.id.method_two).setVisibility(View.GONE);

			this.newestDialog.setContentView(updateView);
			this.newestDialog.setCancelable(true);
			this.newestDialog.setCanceledOnTouchOutside(true);
		}
		this.newestDialog.show();
	}

	/**
	 * Uses String.replaceAll, so oldline is treated as a regular expression; each match gets
	 * newline appended, e.g. "a；b" with "\n" becomes "a；\nb".
	 */
	protected static String addNewlines(String str, String oldline,
			String newline) {
		return str.replaceAll(oldline, oldline + newline);
	}

	/**
	 * Sends the installed version name to the server. In the reply, is_up "1" means a newer build
	 * exists and if_qzup "1" makes it mandatory; any other is_up shows the up-to-date dialog. The
	 * overlay is removed in both the success and error callbacks.
	 */
	public void update() {
		try {
			// Attaches the overlay with its cover hidden while the query runs.
			showLoading(false);
			Log.e("version", getVersionName());
			UpdateService.updateVersion(this.activity, getVersionName(),
					new UpdateService.VersionListener() {
						public void getVersion(final Version version) {
							if (version.getIs_up().equals("1")) {
								// Set before a dialog appears, so it is ready by the time a button
								// triggers the download.
								UpdateVersion.NEW_APK_FILE = Environment
										.getExternalStorageDirectory()
										+ "/vecn/"
										+ version.getVersion()
										+ ".apk";

								if (version.getIf_qzup().equals("1")) {
									UpdateVersion.this
											.forceUpdateDialog(version);
								} else
									UpdateVersion.this.updateDialog(version);
							} else {
								UpdateVersion.this.newestDialog(version);
							}

							UpdateVersion.this.hideLoading();
						}

						public void onError() {
							UpdateVersion.this.hideLoading();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same branching for a Version obtained elsewhere, with no network call or overlay. A forced
	 * upgrade also sets BaseApplication.is_qzsj to 1, and nothing is shown when no upgrade exists.
	 */
	public void update(Version version) {
		if (version.getIs_up().equals("1")) {
			NEW_APK_FILE = Environment.getExternalStorageDirectory() + "/vecn/"
					+ version.getVersion() + ".apk";

			if (version.getIf_qzup().equals("1")) {
				BaseApplication.is_qzsj = 1;
				forceUpdateDialog(version);
			} else {
				updateDialog(version);
			}
		}
	}

	protected void download(String apkUrl) {
		// A new task per call, because an AsyncTask instance can execute only once.
		taskApk = new DownloadAPK();
		taskApk.execute(new String[] { apkUrl });
	}

	/**
	 * versionName of the installed package; throws if the package lookup fails.
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = this.activity.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				this.activity.getPackageName(), 0);
		return packInfo.versionName;
	}

	public void showProgressDialog(String message) {
		progDialog = new ProgressDialog(this.activity);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage(message);
		progDialog.show();
	}

	public void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Runs on the DownloadAPK worker thread, so dialog changes are posted through runOnUiThread,
	 * while notifications are posted directly. showNotify comes first because the error branches
	 * below write into this.notification.
	 */
	protected void downloadAPK(String apkUrl) {
		showNotify();
		FileOutputStream fos = null;
		InputStream is = null;
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				UpdateVersion.this.showProgressDialog("正在下载中");
			}
		});
		try {
			// the target file is opened before the connection is made
			File file = new File(NEW_APK_FILE);
			// Creates missing parent directories such as the vecn folder; an existing file is
			// overwritten by the stream opened next.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			URL url = new URL(apkUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int flag = 0;
			if (conn.getResponseCode() == 200) {
				this.length = conn.getContentLength();
				Log.e("length", this.length + "");

				is = conn.getInputStream();
				long count = 0L;
				int i = 0;
				byte[] buffer = new byte[1024];

				while ((i = is.read(buffer)) != -1) {
					fos.write(buffer, 0, i);
					count += i;
					Log.e("loaded", count + "");
					Log.e("length", this.length + "");
					// Percentage read so far. flag is the next percentage to report and advances
					// by one on each read that reaches it. With length 200000, a read bringing
					// count to 2048 gives deci 1: flag 0 reports and becomes 1, and count 4096
					// then gives 2 and reports again. With length -1, deci is negative and nothing
					// is reported.
					int deci = (int) (count * 100L / this.length);
					Log.e("i = progress", flag * 100 + " = " + deci);
					if (deci >= flag) {
						flag++;
						updateNotify(count);
					}
					Log.e("len", i + "");
				}

				// After the stream ends: dismiss the spinner, mark the notification complete, then
				// install only an archive signed like this app and delete any other.
				fos.flush();
				this.activity.runOnUiThread(new Runnable() {
					public void run() {
						UpdateVersion.this.dissmissProgressDialog();
					}
				});
				finishNotify();
				if (isSignedLikeInstalledApp(file)) {
					openFile(file);
				} else {
					file.delete();
				}
			} else {
				// A non-200 status is reported only in the notification label; no body is read.
				this.notification.contentView.setTextViewText(
						R.id.update_logo_label, "连接服务器失败");
				this.notificationMgr.notify(NOTIFY_UPGRADE_ID, this.notification);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.notification.contentView.setTextViewText(
					R.id.update_logo_label, "下载失败");
			this.notificationMgr.notify(NOTIFY_UPGRADE_ID, this.notification);
		} catch (IOException e) {
			e.printStackTrace();
			this.notification.contentView.setTextViewText(
					R.id.update_logo_label, "下载失败");
			this.notificationMgr.notify(NOTIFY_UPGRADE_ID, this.notification);
		} finally {
			// Runs on every path so failures also clear the spinner; on success it follows the
			// earlier dismissal.
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					UpdateVersion.this.dissmissProgressDialog();
				}
			});
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
	}

	/**
	 * Builds the notification with the custom update layout and a PendingIntent over an empty
	 * Intent as its content intent, then posts it.
	 */
	protected void showNotify() {
		this.notification = new Notification(R.drawable.ic_launcher, "升级",
				System.currentTimeMillis());
		this.notification.contentView = new RemoteViews(this.activity
				.getPackageName(), R.layout.update);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this.activity, 0, new Intent(), 0);
		this.notification.contentIntent = pendingIntent;
		this.notificationMgr.notify(NOTIFY_UPGRADE_ID, this.notification);
	}

	/**
	 * Both progress values are cast to int and then divided by ten. For example, length 5000000
	 * and loaded 1250000 give max 500000, progress 125000 and the label 25%.
	 */
	protected void updateNotify(long loaded) {
		this.notification.contentView.setProgressBar(R.id.update_progressBar,
				(int) this.length / 10, (int) loaded / 10, false);
		this.notification.contentView.setTextViewText(R.id.update_logo_label,
				100L * loaded / this.length + "%");
		this.notificationMgr.notify(NOTIFY_UPGRADE_ID, this.notification);
	}

	/**
	 * Hides the progress bar and sets the completion label on the same notification.
	 */
	protected void finishNotify() {
		this.notification.contentView.setViewVisibility(R.id.update_progressBar,
				View.INVISIBLE);
		this.notification.contentView.setTextViewText(R.id.update_logo_label,
				"下载完成");
		this.notificationMgr.notify(NOTIFY_UPGRADE_ID, this.notification);
	}

	/**
	 * True only when the archive parses, declares this app's package name, and carries signatures
	 * equal as a set to the installed package's. Order is ignored, and any exception yields false.
	 */
	private boolean isSignedLikeInstalledApp(File file) {
		try {
			PackageManager pm = this.activity.getPackageManager();
			String packageName = this.activity.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Hands the APK to the system installer through a VIEW intent with the package-archive MIME
	 * type and a file URI; NEW_TASK lets it start in its own task.
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		this.activity.startActivity(intent);
	}

	/**
	 * The activity's content frame and the cached overlay, both created lazily by showLoading.
	 */
	protected FrameLayout root;
	protected View loadingView;

	public void showLoading(boolean flag) {
		if (this.root == null) {
			this.root = ((FrameLayout) this.activity.getWindow().getDecorView()
					.findViewById(android.R.id.content));
		}

		if (this.loadingView == null) {
			this.loadingView = LayoutInflater.from(this.activity).inflate(
					R.layout.loading, null);
		}

		this.loadingView.findViewById(R.id.cover).setVisibility(
				flag ? View.VISIBLE : View.GONE);

		// Removing before adding keeps the overlay attached once and on top, since addView throws
		// if the view already has a parent.
		this.root.removeView(this.loadingView);
		this.root.addView(this.loadingView);
	}

	/**
	 * Does nothing until showLoading has located the root frame.
	 */
	public void hideLoading() {
		if (this.root != null)
			this.root.removeView(this.loadingView);
	}

	protected class DownloadAPK extends AsyncTask<String, Void, Void> {
		protected DownloadAPK() {
		}

		/**
		 * Only the first URL is used, and the whole download runs synchronously inside this worker
		 * call.
		 */
		protected Void doInBackground(String[] url) {
			UpdateVersion.this.downloadAPK(url[0]);
			return null;
		}
	}
}
