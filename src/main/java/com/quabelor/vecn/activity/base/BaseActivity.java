/*
 * Abstract Activity base that gives subclasses shared UI helpers and an in-app update flow.
 * onCreate sets up a null-serializing Gson and the notification manager that the download steps
 * use later. The share popup and the three update dialogs are each built once, on first use, and
 * then reused; the popup helpers need initShareDialog to have run first. update() asks
 * UpdateService for the latest Version, picks the forced, optional or up-to-date dialog, and
 * stores the target APK path in NEW_APK_FILE. Choosing to download starts a DownloadAPK task whose
 * downloadAPK writes the file, drives a progress notification and dialog, and then opens the
 * package for install.
 */
package com.quabelor.vecn.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.MarqueeTextView;
import com.quabelor.vecn.model.Version;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.QuickLoginService;
import com.quabelor.vecn.service.UpdateService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Also declares itself an OnClickListener, so each concrete subclass must supply onClick(View).
 */
public abstract class BaseActivity extends Activity implements OnClickListener {

	/**
	 * Holds the activity itself, so the anonymous listeners below can pass it where a Context is
	 * needed.
	 */
	public Context context = this;
	private View viewToLoad;
	protected Gson gson;
	/**
	 * nowFinish counts hideLoading calls against totalLoading, so the shared progress bar hides
	 * only after every expected load has finished.
	 */
	private int nowFinish;
	private int totalLoading = 1;
	protected boolean DEBUG = true;
	private ProgressDialog progDialog = null;
	private PopupWindow sharePop;

	private NotificationManager notificationMgr;

	public interface BuyButtonClick {
		void onClick(int position);
	}

	/**
	 * Callback for the share popup, given the target chosen by the user as a
	 * QuickLoginService.Type.
	 */
	public interface ShareOnClickListener {
		void onShareClick(QuickLoginService.Type type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// serializeNulls makes the subclasses' JSON output keep null fields instead of dropping
		// them.
		gson = new GsonBuilder().serializeNulls().create();

		// Kept in a field because showNotify, updateNotify, finishNotify and the download error
		// paths all post through it.
		notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CacheService.getLoginUser(this);

		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * Built once and cached in sharePop, so the listener passed on the first call is the one every
	 * later call keeps.
	 */
	public PopupWindow initShareDialog(final ShareOnClickListener listener) {
		if (sharePop == null) {
			sharePop = new PopupWindow(context);

			sharePop.setWidth(LayoutParams.MATCH_PARENT);
			sharePop.setHeight(LayoutParams.WRAP_CONTENT);
			sharePop.setBackgroundDrawable(null);
			sharePop.setAnimationStyle(R.style.DialogAnimation);
			viewToLoad = LayoutInflater.from(context).inflate(
					R.layout.pop_share, null);

			TextView sina = (TextView) viewToLoad.findViewById(R.id.button_sina);

			sina.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Forwards to the listener only when the Weibo platform is already valid;
					// otherwise it starts authorization and closes the popup without notifying the
					// listener.
					if (ShareSDK.getPlatform(context, SinaWeibo.NAME).isValid()) {
						listener.onShareClick(QuickLoginService.Type.SINA);
					} else {
						ShareSDK.getPlatform(context, SinaWeibo.NAME).authorize();
						hidePopWindow();
					}
				}
			});

			TextView wechat = (TextView) viewToLoad.findViewById(R.id.button_wechat);
			wechat.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					listener.onShareClick(QuickLoginService.Type.WEIXIN);
				}
			});

			TextView wechatF = (TextView) viewToLoad.findViewById(R.id.button_wetchat_m);
			wechatF.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					listener.onShareClick(QuickLoginService.Type.WXMOMENT);
				}
			});

			TextView cancle = (TextView) viewToLoad.findViewById(R.id.cancle);
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePopWindow();
				}
			});

			// A click on the popup's root view, outside its buttons, also dismisses it.
			viewToLoad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hidePopWindow();
				}
			});

			sharePop.setContentView(viewToLoad);
		}

		return sharePop;
	}

	/**
	 * Needs initShareDialog to have run first, because sharePop and viewToLoad are null until
	 * then; the popup is anchored to the bottom of the window's decor view.
	 */
	public void showPopWindow() {
		sharePop.setContentView(viewToLoad);
		sharePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		sharePop.update();
	}

	public void hidePopWindow() {
		sharePop.dismiss();
	}


	/**
	 * Returns a new dialog on every call, so each caller owns and shows its own instance.
	 */
	public Dialog initDialog(int layout) {
		Dialog dialog = new Dialog(context, R.style.dialog_loaing);
		View viewToLoad = LayoutInflater.from(context).inflate(layout, null);
		dialog.setContentView(viewToLoad);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private AssetFileDescriptor afd = null;


	protected Dialog holdDialog;

	/**
	 * Replaces holdDialog on every call, so a later hideHoldLoading only dismisses the most recent
	 * one.
	 */
	public void showHoldLoading() {

		holdDialog = new Dialog(context, R.style.dialog_loaing);
		View viewToLoad = LayoutInflater.from(context).inflate(R.layout.global_loading_dialog, null);
		holdDialog.setContentView(viewToLoad);
		holdDialog.setCancelable(true);
		holdDialog.setCanceledOnTouchOutside(false);
		holdDialog.show();
	}

	public void setTotalLoading(int totalLoading) {
		this.totalLoading = totalLoading;
	}

	/**
	 * Must follow showHoldLoading, since holdDialog is null before the first call.
	 */
	public void setHoloadLoadingCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		holdDialog.setCancelable(true);
		holdDialog.setOnCancelListener(onCancelListener);
	}

	public void hideHoldLoading() {
		if (holdDialog != null && holdDialog.isShowing()) {
			holdDialog.dismiss();
		}
	}

	public void showLoading() {
		final ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the bar only on the call that makes nowFinish equal totalLoading and then resets the
	 * count; for example, with totalLoading 3 the third call hides it and the fourth starts a new
	 * round.
	 */
	public void hideLoading() {
		nowFinish++;
		final ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
		if (loading != null && nowFinish == totalLoading) {
			loading.setVisibility(View.GONE);
			nowFinish = 0;
		}

	}

	/**
	 * Needs the current layout to hold a TextView with id title.
	 */
	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

	}

	public void setMarqueeTitle(String title) {
		MarqueeTextView titleView = (MarqueeTextView) findViewById(R.id.title);
		titleView.setText(title);

	}

	/**
	 * createInstance must run before CookieSyncManager.getInstance below; session cookies are
	 * cleared before the given cookie string is stored for the URL, and sync pushes the change to
	 * storage.
	 */
	public static void synCookies(Context context, String url, String cookies) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * The forced version hides the second button, so the only action left is to download.
	 */
	protected void forceUpdateDialog(final Version version) {
		// Built only on the first call, so it keeps the text and download URL of the first Version
		// it was given.
		if (forceUpdateDialog == null) {
			forceUpdateDialog = new Dialog(context, R.style.dialog_loaing);
			View viewToLoad = LayoutInflater.from(context).inflate(
					R.layout.dialog_update, null);
			forceUpdateDialog.setContentView(viewToLoad);
			TextView title = (TextView) viewToLoad
					.findViewById(R.id.update_title);
			TextView details = (TextView) viewToLoad
					.findViewById(R.id.update_details);

			title.setText("检测到新版本v" + version.getVersion());
			details.setText(addNewlines(version.getDesc(), "；", "\n"));
			((Button) viewToLoad.findViewById(R.id.method_one))
					.setText("确定升级");

			viewToLoad.findViewById(R.id.method_one).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						    download(version.getApp_url());

							forceUpdateDialog.dismiss();
						}
					});

			viewToLoad.findViewById(R.id.method_two).setVisibility(View.GONE);
		}
		forceUpdateDialog.show();

	}

	/**
	 * Optional update: the first button only dismisses, the second downloads, and a touch outside
	 * cancels.
	 */
	protected void updateDialog(final Version version){

		if (updateDialog == null) {
			updateDialog = new Dialog(context, R.style.dialog_loaing);
			View viewToLoad = LayoutInflater.from(context).inflate(
					R.layout.dialog_update, null);
			updateDialog.setContentView(viewToLoad);
			updateDialog.setCancelable(true);
			updateDialog.setCanceledOnTouchOutside(true);

			TextView title = (TextView) viewToLoad.findViewById(R.id.update_title);
			TextView details = (TextView) viewToLoad.findViewById(R.id.update_details);

			title.setText("检测到新版本v"+version.getVersion());
			details.setText(addNewlines(version.getDesc(), "；", "\n"));

			viewToLoad.findViewById(R.id.method_one).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							updateDialog.dismiss();
						}
					});

			viewToLoad.findViewById(R.id.method_two).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						    download(version.getApp_url());
							updateDialog.dismiss();
						}
					});

		}
		updateDialog.show();

	}

	/**
	 * Shown when no update is available; it has a fixed title, one confirm button and the server's
	 * description.
	 */
	protected void newestDialog(final Version version) {
	    if(newestDialog == null){
            newestDialog  = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(
                    R.layout.dialog_update, null);
            newestDialog.setContentView(viewToLoad);
            newestDialog.setCancelable(true);
            newestDialog.setCanceledOnTouchOutside(true);
            TextView title = (TextView) viewToLoad
                    .findViewById(R.id.update_title);
            TextView details = (TextView) viewToLoad
                    .findViewById(R.id.update_details);

            title.setText("提示");
            details.setText(addNewlines(version.getDesc(), "；", "\n"));
            ((Button) viewToLoad.findViewById(R.id.method_one))
                    .setText("确定");

            viewToLoad.findViewById(R.id.method_one).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newestDialog.dismiss();
                       }
                    });

            viewToLoad.findViewById(R.id.method_two).setVisibility(View.GONE);
        }
		newestDialog.show();

	}

	private Dialog forceUpdateDialog;
	private Dialog updateDialog;
	private Dialog newestDialog;

	/**
	 * replaceAll treats oldline as a regular expression; with oldline "；" and newline "\n", "a；b"
	 * becomes "a；\nb", so each item ends its line.
	 */
	protected String addNewlines(String curent, String oldline, String newline) {
		return curent.replaceAll(oldline, oldline + newline);
	}

	/**
	 * Shows the hold loading dialog while the version check runs; both the result and error
	 * callbacks hide it again.
	 */
	protected void update() {
		try {
			showHoldLoading();
			Log.e("version", getVersionName());
			UpdateService.updateVersion(context, getVersionName(),
					new UpdateService.VersionListener() {
						@Override
						public void getVersion(Version version) {
							// The APK path is set before any dialog opens, because downloadAPK
							// reads NEW_APK_FILE once the user picks download; the file is named
							// after the version, for example a version of 2.1 gives the path
							// /vecn/2.1.apk under external storage.
							if (version.getIs_up().equals("1")) {
								NEW_APK_FILE = Environment
										.getExternalStorageDirectory()
										+ "/vecn/" + version.getVersion()
										+ ".apk";

								if (version.getIf_qzup().equals("1")) {

									forceUpdateDialog(version);
								} else {

									updateDialog(version);
								}
							} else {

								newestDialog(version);
							}
							hideHoldLoading();
						}

						@Override
						public void onError() {
							hideHoldLoading();
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a new AsyncTask and keeps only the latest one in taskApk.
	 */
	protected void download(String apkUrl) {
		taskApk = new DownloadAPK();
		taskApk.execute(apkUrl);
	}

	protected String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	public void showProgressDialog(String msg) {
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage(msg);
		progDialog.show();
	}

	public void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Runs on the DownloadAPK background thread, which is why every dialog change is posted
	 * through runOnUiThread.
	 */
	protected void downloadAPK(String apkUrl) {

	
		{
			InputStream is = null;
			FileOutputStream fos = null;
			showNotify();
			runOnUiThread(new Runnable() {
				public void run() {
					showProgressDialog("正在下载中");
				}
			});
			try {
				File apkFile = new File(NEW_APK_FILE);

				// Creates the missing parent folders so that FileOutputStream can create the file.
				if (!apkFile.exists()) {
					apkFile.getParentFile().mkdirs();
				}
				fos = new FileOutputStream(apkFile);
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Any status other than 200 puts the failure text into the notification, closes
				// the progress dialog and returns; the finally block still closes fos.
				if (conn.getResponseCode() != 200) {
					notification.contentView.setTextViewText(R.id.update_logo_label, "连接服务器失败");
					notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
					runOnUiThread(new Runnable() {
						public void run() {
							dissmissProgressDialog();
						}
					});
					return;
				}
				// Stored in the length field because updateNotify reads it to scale the progress
				// bar and the percentage.
				length = conn.getContentLength();
				Log.e("length", length + "");

				is = conn.getInputStream();

				int len = 0;
				byte[] buff = new byte[1024];
				long loaded = 0;
				int i = 0;
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
					loaded += len;

					Log.e("loaded", loaded + "");
					Log.e("length", length + "");
					// i is the next whole percent that will trigger a notification update; with
					// length 1,000,000 and 1024-byte reads, the first read gives progress 0 and
					// raises i to 1, and the next update waits until about 10,000 bytes have
					// loaded, for about 101 updates in all.
					int progress = (int) (loaded * 100 / length);
					Log.e("i = progress", i * 100 + " = " + progress);
					if (progress >= i) {
						i++;
						updateNotify(loaded);
					}
					Log.e("len", len + "");
					
				}
				fos.flush();
				runOnUiThread(new Runnable() {
					public void run() {
						dissmissProgressDialog();
					}
				});
				finishNotify();
				// Opening the installer only after flush means the install screen sees the
				// complete file.
				openFile(apkFile);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {

				e.printStackTrace();
				notificationMgr.cancel(NOTIFY_UPGRADE_ID);
				runOnUiThread(new Runnable() {
					public void run() {
						dissmissProgressDialog();
					}
				});
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} 

	}

	/**
	 * A fixed id, so each notify call replaces the same single upgrade notification.
	 */
	private static final int NOTIFY_UPGRADE_ID = 1234;
	private Notification notification;
	private long length;

	/**
	 * Must run before updateNotify and finishNotify, which change this notification's RemoteViews
	 * in place and post it again.
	 */
	protected void showNotify() {
		notification = new Notification(R.drawable.ic_launcher, "升级",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.update);
		notification.contentIntent = PendingIntent
				.getActivity(this, 0, new Intent(), 0);
		notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
	}

	/**
	 * Progress values are divided by 10 before being passed in; for example length 2,000,000 and
	 * 500,000 bytes loaded show a label of 25%.
	 */
	protected void updateNotify(long buff) {
		notification.contentView.setProgressBar(R.id.update_progressBar,
				(int) length / 10, (int) buff / 10, false);
		notification.contentView.setTextViewText(R.id.update_logo_label,
				buff * 100 / length + "%");
		notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
	}

	protected void finishNotify() {
		notification.contentView.setViewVisibility(R.id.update_progressBar,
				View.INVISIBLE);
		notification.contentView
				.setTextViewText(R.id.update_logo_label, "下载完成");
		notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the installer start as its own task; the package-archive MIME
	 * type sends the file to the system package installer.
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Runs the blocking download off the main thread, using only the first URL argument.
	 */
	protected class DownloadAPK extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			downloadAPK(params[0]);

			return null;
		}
	}

	private DownloadAPK taskApk;
	private String NEW_APK_FILE;


}
