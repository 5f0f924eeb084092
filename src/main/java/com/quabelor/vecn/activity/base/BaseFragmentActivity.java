/*
 * Base activity that gives app screens a shared set of helpers: a blocking loading dialog, a top
 * progress bar that hides only after a counted number of completions, a share popup, fragment
 * lookup by tag, and an in-app upgrade flow. The upgrade path starts in update(), which asks
 * UpdateService about the installed version name and opens one of three dialogs. Confirming a
 * download starts a DownloadAPK task, which calls downloadAPK on a worker thread. downloadAPK
 * saves the APK to external storage and reports progress through a notification and a spinner
 * dialog. It then opens the system installer only if the file's package name and signatures match
 * this app. The update callback sets NEW_APK_FILE before any download can be started. downloadAPK
 * and updateNotify share length and the notification object, so showNotify must run before the
 * other notify methods.
 */
package com.quabelor.vecn.activity.base;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.quabelor.vecn.R;
import com.quabelor.vecn.fragment.BeautyMallFragment;
import com.quabelor.vecn.fragment.FavoriteFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.GroupBuyFramgment;
import com.quabelor.vecn.fragment.MineFragment;
import com.quabelor.vecn.fragment.MyCouponListFragment;
import com.quabelor.vecn.fragment.MyOrderFragment;
import com.quabelor.vecn.fragment.RebateProductFragment;
import com.quabelor.vecn.fragment.RepayFragment;
import com.quabelor.vecn.fragment.RepayMineFragment;
import com.quabelor.vecn.fragment.SaleMallFragment;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.fragment.SupRebateFragment;
import com.quabelor.vecn.model.Version;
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
import java.util.Arrays;

/**
 * Declared abstract and implementing View.OnClickListener without defining onClick, so every
 * concrete subclass must supply the click handler.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The activity itself, kept under a separate name so anonymous listeners below can use it as a
     * Context.
     */
    public Context context = this;

    protected Gson gson;

    /**
     * The one blocking loading dialog; showHoldLoading replaces it and hideHoldLoading and
     * setHoloadLoadingCancelListener act on whichever instance is current.
     */
    protected Dialog dialog;

    private Dialog updateDialog, forceUpdateDialog, newestDialog;

    private PopupWindow sharePop;

    /**
     * Holds the most recently started download task; each call to download replaces it with a new
     * one.
     */
    private DownloadAPK taskApk;

    private NotificationManager notificationMgr;

    private Notification notification;

    /**
     * A single fixed ID, so every notify call below replaces the same upgrade notification instead
     * of stacking new ones.
     */
    private static final int NOTIFY_UPGRADE_ID = 1234;

    /**
     * Target path of the downloaded APK, set in the update() callback; downloadAPK reads it, so a
     * download must not start before that callback has run.
     */
    private String NEW_APK_FILE;

    /**
     * Byte count reported by the server for the current download, shared with updateNotify for the
     * progress math.
     */
    private long length;

    /**
     * Count of hideLoading calls since the top progress bar was last hidden, compared against
     * totalLoading.
     */
    private int nowFinish;

    private AssetFileDescriptor afd = null;

    /**
     * Content view of the share popup, kept so showPopWindow can reattach the same view.
     */
    private View viewToLoad;

    protected String currentTag;

    /**
     * Number of hideLoading calls needed before the top progress bar disappears; defaults to 1 so
     * a single call hides it.
     */
    private int totalLoading = 1;

    protected boolean DEBUG = true;

    /**
     * Created once and reused by showProgressDialog; only the message and flags change between
     * uses.
     */
    private ProgressDialog progDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serializeNulls makes subclasses' JSON output include null fields as explicit nulls
        // instead of dropping them.
        gson = new GsonBuilder().serializeNulls().create();

        // Must be set before any of the notify helpers run, because they all post through this
        // manager.
        notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Asks the Umeng analytics SDK to refresh its online configuration each time an activity
        // of this type is created.
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * 按指定布局初始化对话框
     */
    public Dialog initDialog(int layout) {
        Dialog dialog;
        // Builds a new dialog on every call and does not store it in a field, so the caller owns
        // it and must show and dismiss it.
        dialog = new Dialog(context, R.style.dialog_loaing);
        View viewToLoad;
        viewToLoad = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(viewToLoad);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    } // End of method initDialog

    /**
     * 弹出分享 Popupwindow
     */
    public PopupWindow initShareDialog(final ShareOnClickListener listener) {
        // The popup is built only once. The listener passed on the first call stays wired to the
        // buttons, and later calls return the same popup with the original listener.
        if (sharePop == null) {
            sharePop = new PopupWindow(context);
            sharePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePop.setBackgroundDrawable(null);
            sharePop.setAnimationStyle(R.style.DialogAnimation);
            viewToLoad = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
            TextView sina = (TextView) viewToLoad.findViewById(R.id.button_sina);
            sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Platform plat_sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                    // When the Weibo platform already holds a valid authorization, the choice goes
                    // to the listener. Otherwise authorization is started and the popup is closed,
                    // so the user has to tap share again afterwards.
                    if (plat_sina.isValid()) {
                        listener.onShareClick(QuickLoginService.Type.SINA);
                    } else {
                        ShareSDK.getPlatform(context, SinaWeibo.NAME).authorize();
                        hidePopWindow();
                    }

                }
            });
            TextView wechat_text = (TextView) viewToLoad.findViewById(R.id.button_wechat);
            wechat_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onShareClick(QuickLoginService.Type.WEIXIN);
                }
            });
            TextView wechat_friend = (TextView) viewToLoad.findViewById(R.id.button_wetchat_m);
            wechat_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onShareClick(QuickLoginService.Type.WXMOMENT);
                }
            });
            TextView cancle = (TextView) viewToLoad.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hidePopWindow();
                }
            });

            // Clicks on the popup's root view, outside the buttons, also close it.
            viewToLoad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hidePopWindow();
                }
            });
            sharePop.setContentView(viewToLoad);
        }
        return sharePop;

    }

    public void showPopWindow() {
        // Requires initShareDialog to have run first, since both sharePop and viewToLoad are
        // created there; the popup is anchored to the bottom of the window's decor view.
        sharePop.setContentView(viewToLoad);
        sharePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        sharePop.update();
    }

    public void hidePopWindow() {
        sharePop.dismiss();
    }

    /**
     * 全局的进度条dialog
     */
    public void showHoldLoading() {
        // Dismisses any earlier loading dialog first, so only one is on screen and the field
        // always points at the visible one.
        hideHoldLoading();
        dialog = new Dialog(context, R.style.dialog_loaing);
        View viewToLoad = null;
        viewToLoad = LayoutInflater.from(context).inflate(R.layout.global_loading_dialog, null);
        dialog.setContentView(viewToLoad);
        // Not cancelable by default, so the back key cannot close it until
        // setHoloadLoadingCancelListener opts in.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    } // End of method showHoldLoading

    public void setTotalLoading(int num) {
        totalLoading = num;
    }

    /**
     * 取消按钮监听
     */
    public void setHoloadLoadingCancelListener(DialogInterface.OnCancelListener ocl) {
        // Works on the current loading dialog, so showHoldLoading must have been called first; it
        // makes that dialog cancelable and runs the listener when the user cancels it.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(ocl);
    }

    /**
     * 隐藏进度条dialog
     */
    public void hideHoldLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }

    } // End of method hideHoldLoading

    /**
     * 全局的顶部进度条
     */
    public void showLoading() {
        ProgressBar part = (ProgressBar) findViewById(R.id.loading);
        if (part != null) {
            part.setVisibility(View.VISIBLE);
        }
    } // End of method showLoading

    /**
     * 隐藏顶部进度条
     */
    public void hideLoading() {
        // Counts completions and hides the bar only when the count equals totalLoading, then
        // resets it. For example, after setTotalLoading(3), the first two calls only raise
        // nowFinish to 1 and 2, and the third hides the bar and sets nowFinish back to 0.
        nowFinish++;
        ProgressBar part = (ProgressBar) findViewById(R.id.loading);

        if (part != null && nowFinish == totalLoading) {
            part.setVisibility(View.GONE);
            nowFinish = 0;
        }
    }

    /**
     * A call with a String argument picks this overload over Activity.setTitle(CharSequence) and
     * writes into the layout's title TextView, so the current layout must contain R.id.title.
     */
    public void setTitle(String title) {
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(title);

    }

    /**
     * Records the requested tag in currentTag, then returns the fragment already registered under
     * that tag in the support FragmentManager, or a new instance when none is registered; the
     * caller is responsible for adding or showing it.
     */
    public Fragment findFragment(String tag, boolean isAlwaysNewGoodsList) {
        currentTag = tag;
        FragmentManager fm = getSupportFragmentManager();
        Fragment foundFragMent = fm.findFragmentByTag(tag);

        // When true, the registered fragment is ignored and a fresh instance is built for any
        // known tag, not only the goods list.
        if (isAlwaysNewGoodsList) {
            foundFragMent = null;
        }
        // A tag matching none of the branches below, with no registered fragment, makes this
        // method return null.
        if (foundFragMent == null) {
            if (tag.equals(MineFragment.TAG)) {
                foundFragMent = new MineFragment();
            } else if (tag.equals(SaleMallFragment.TAG)) {
                foundFragMent = new SaleMallFragment();
            } else if (tag.equals(ShoppingCartFragment.TAG)) {
                foundFragMent = new ShoppingCartFragment();
            } else if (tag.equals(GroupBuyFramgment.TAG)) {
                foundFragMent = new GroupBuyFramgment();
            } else if (tag.equals(GoodsListFragment.TAG)) {
                foundFragMent = new GoodsListFragment();
            }
            else if (tag.equals(RepayFragment.TAG)) {
                foundFragMent = new RepayFragment();
            }
            else if (tag.equals(RepayMineFragment.TAG)) {
                foundFragMent = new RepayMineFragment();
            }
            else if (tag.equals(SupRebateFragment.TAG)) {
                foundFragMent = new SupRebateFragment();
            }
            else if (tag.equals(RebateProductFragment.TAG)) {
                foundFragMent = new RebateProductFragment();
            }else if (tag.equals(MyOrderFragment.TAG)) {
                foundFragMent = new MyOrderFragment();
            }else if (tag.equals(BeautyMallFragment.TAG)) {
                foundFragMent = new BeautyMallFragment();
            } else if (tag.equals(FavoriteFragment.TAG)) {
                foundFragMent = new FavoriteFragment();
            } else if (tag.equals(MyCouponListFragment.TAG)) {
                foundFragMent = new MyCouponListFragment();
            }
        }

        return foundFragMent;
    }


    /**
     * 检测强制更新的对话框
     */
    protected void forceUpdateDialog(final Version version) {
        // Built only on the first call, so the version number, description and download URL come
        // from the first Version passed in; later calls just reshow that dialog.
        if (forceUpdateDialog == null) {
            forceUpdateDialog = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            forceUpdateDialog.setContentView(viewToLoad);
            TextView title = (TextView) viewToLoad.findViewById(R.id.update_title);
            TextView details = (TextView) viewToLoad.findViewById(R.id.update_details);

            title.setText("检测到新版本v" + version.getVersion());
            details.setText(addNewlines(version.getDesc(), "；", "\n"));
            ((Button) viewToLoad.findViewById(R.id.method_one)).setText("确定升级");
            viewToLoad.findViewById(R.id.method_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    download(version.getApp_url());
                    forceUpdateDialog.dismiss();
                }
            });
            // The forced variant keeps only the upgrade button; the second button is hidden so the
            // dialog offers no way to decline.
            viewToLoad.findViewById(R.id.method_two).setVisibility(View.GONE);
        }
        forceUpdateDialog.show();
    }

    /**
     * 检测升级的对话框
     */
    protected void updateDialog(final Version version) {
        if (updateDialog == null) {
            updateDialog = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            updateDialog.setContentView(viewToLoad);
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
            TextView title = (TextView) viewToLoad.findViewById(R.id.update_title);
            TextView details = (TextView) viewToLoad.findViewById(R.id.update_details);

            title.setText("检测到新版本v" + version.getVersion());
            details.setText(addNewlines(version.getDesc(), "；", "\n"));
            // In the optional-upgrade layout, the first button only closes the dialog and the
            // second one starts the download.
            viewToLoad.findViewById(R.id.method_one).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    updateDialog.dismiss();
                }
            });
            viewToLoad.findViewById(R.id.method_two).setOnClickListener(new View.OnClickListener() {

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
     * 已是最新的对话框
     */
    protected void newestDialog(final Version version) {
        if (newestDialog == null) {
            newestDialog = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            newestDialog.setContentView(viewToLoad);
            newestDialog.setCancelable(true);
            newestDialog.setCanceledOnTouchOutside(true);
            TextView title = (TextView) viewToLoad.findViewById(R.id.update_title);
            TextView details = (TextView) viewToLoad.findViewById(R.id.update_details);

            title.setText("提示");
            details.setText(addNewlines(version.getDesc(), "；", "\n"));
            ((Button) viewToLoad.findViewById(R.id.method_one)).setText("确定");
            viewToLoad.findViewById(R.id.method_one).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    newestDialog.dismiss();
                }
            });
            viewToLoad.findViewById(R.id.method_two).setVisibility(View.GONE);
        }
        newestDialog.show();
    }

    /**
     * 在指定字符后加入换行符
     */
    protected String addNewlines(String str, String oldline, String newline) {
        // replaceAll treats oldline as a regular expression, so it must be escaped if it holds
        // regex metacharacters. With the full-width semicolon used by the callers, "a；b" becomes
        // "a；\nb". str must be non-null.
        str = str.replaceAll(oldline, oldline + newline);
        return str;
    }


    public interface ShareOnClickListener {
        public void onShareClick(QuickLoginService.Type type);
    }

    public interface BuyButtonClick {
        public void onClick(int productId);
    }

    /**
     * 升级软件
     */
    protected void update() {
        try {
            // The loading dialog stays up until the version callback reports a result or an error.
            showHoldLoading();
            Log.e("version", getVersionName());
            UpdateService.updateVersion(context, getVersionName(), new UpdateService.VersionListener() {

                @Override
                public void getVersion(final Version version) {
                    // An is_up value of "1" means a newer version exists. Only in this branch is
                    // NEW_APK_FILE set, and only the dialogs opened here can start a download.
                    if (version.getIs_up().equals("1")) {
                        File apkDir = new File(Environment.getExternalStorageDirectory(), "vecn");
                        // Taking getName of a File built from the version string keeps only its
                        // last path segment, so for version "2.1" the target is <external
                        // storage>/vecn/2.1.apk.
                        String apkName = new File(version.getVersion() + ".apk").getName();
                        NEW_APK_FILE = new File(apkDir, apkName).getPath();
                        // An if_qzup value of "1" selects the dialog that has no decline button;
                        // any other value gets the dialog the user can dismiss.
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
     * 执行异步下载
     */
    protected void download(String url) {
        // A new AsyncTask is created each time because an AsyncTask instance can be executed only
        // once.
        taskApk = new DownloadAPK();
        taskApk.execute(url);
    }

    /**
     * 下载最新版本的APK
     */

    protected class DownloadAPK extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Only the first argument is used as the download URL; downloadAPK runs here on the
            // task's worker thread.
            downloadAPK(params[0]);
            return null;
        }

    }

    /**
     * 获取软件本地的版本号
     */
    protected String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0表示不获取额外信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String message) {
        // Touches views, so it must run on the UI thread; downloadAPK reaches it through
        // runOnUiThread.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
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
     * 下载最新版本的APK
     */
    protected void downloadAPK(String apkUrl) {
        // The notification must exist before the loop below, because updateNotify and the error
        // branches write into its content view.
        showNotify();
        InputStream is = null;
        FileOutputStream fos = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在下载中");
            }
        });

        try {
            File apkFile = new File(NEW_APK_FILE);
            // Creates the vecn folder on external storage when the target file is not there yet,
            // so the FileOutputStream below can open it.
            if (!apkFile.exists()) {
                apkFile.getParentFile().mkdirs();
            }
            // The output file is opened, and any previous file at that path truncated, before the
            // server is contacted, so a failed request still leaves an empty file behind.
            fos = new FileOutputStream(apkFile);
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getResponseCode opens the connection; any status other than 200 skips the download
            // and reports a connection failure in the notification.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // Stored in the shared field so updateNotify can compute the percentage and the
                // progress bar size from it.
                length = conn.getContentLength();
                Log.e("length", length + "");
                // 获取连接服务的网络输入数据
                is = conn.getInputStream();
                byte buf[] = new byte[1024];
                int len = -1;
                long loaded = 0;
                // i is the next whole percentage that triggers a notification update; it advances
                // by one per update, so the notification is redrawn about once per percent instead
                // of after every 1 KB read.
                for (int i = 0; (len = is.read(buf)) != -1; ) {
                    fos.write(buf, 0, len);
                    loaded += len;
                    Log.e("loaded", loaded + "");
                    Log.e("length", length + "");
                    Log.e("i = progress", (i * 100) + " = " + (int) (loaded * 100 / length));
                    // Example with length 204800: after the first 1024-byte read, loaded is 1024
                    // and the percentage is 0, which is at least i = 0, so an update fires and i
                    // becomes 1. After the next read, loaded is 2048, which gives 1 percent and
                    // fires again.
                    if ((int) (loaded * 100 / length) >= i * 1) {
                        i++;
                        updateNotify(loaded);
                    }
                    Log.e("len", len + "");
                }
                fos.flush();
                // The spinner dialog belongs to the UI thread, so it is dismissed there while this
                // worker thread continues.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dissmissProgressDialog();
                    }
                });
                finishNotify();
                // The installer opens only for an archive that passes the package and signature
                // check; any other downloaded file is deleted.
                if (isUpdateForThisApp(apkFile)) {
                    openFile(apkFile);
                } else {
                    apkFile.delete();
                }
            } else {
                // A non-200 status only changes the notification label to a failure text; the file
                // opened above is kept.
                notification.contentView.setTextViewText(R.id.update_logo_label, "连接服务器失败");
                notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notification.contentView.setTextViewText(R.id.update_logo_label, "下载失败");
            notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
        } catch (IOException e) {
            e.printStackTrace();
            notification.contentView.setTextViewText(R.id.update_logo_label, "下载失败");
            notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
        } finally {
            // 失败时也关闭不可取消的进度对话框
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmissProgressDialog();
                }
            });
            // 记得释放资源
            try {
                // Runs after success or failure. Each stream is closed in its own try, so an error
                // closing the input stream still lets the output file be closed.
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    protected void showNotify() {
        // Creates a fresh notification with the custom update layout on every download. The empty
        // Intent gives it a content action that opens nothing specific.
        notification = new Notification(R.drawable.ic_launcher, "升级", System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(), R.layout.update);
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
    }

    protected void updateNotify(long loaded) {
        // Sizes are divided by 10 before going into the progress bar. The cast applies to length
        // before the division. With length 204800 and loaded 102400, the bar gets max 20480 and
        // progress 10240, and the label reads 100*102400/204800 = 50%.
        notification.contentView.setProgressBar(R.id.update_progressBar, (int) length / (10), (int) loaded / (10),
                false);
        notification.contentView.setTextViewText(R.id.update_logo_label, 100 * loaded / length + "%");
        notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
    }

    protected void finishNotify() {
        // The bar is hidden rather than filled, leaving only the completion text visible.
        notification.contentView.setViewVisibility(R.id.update_progressBar, View.INVISIBLE);
        notification.contentView.setTextViewText(R.id.update_logo_label, "下载完成");
        notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
    }

    private boolean isUpdateForThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects a file the package manager cannot parse as an APK, or one whose package name
        // differs from this app's.
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        // An archive that reports no signatures is accepted on the matching package name alone.
        if (archive.signatures == null || archive.signatures.length == 0) {
            return true;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so the
            // installed app and the archive must list the same signatures in the same order.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        // Hands the file to the system package installer as a file URI with the standard APK MIME
        // type.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
