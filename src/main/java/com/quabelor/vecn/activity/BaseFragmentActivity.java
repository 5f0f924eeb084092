/*
 * Base activity shared by the app's screens. On creation it builds a Gson instance that also
 * writes null fields, starts the analytics agents, and turns off swipe-back for a fixed set of
 * screens. It offers a loading overlay attached to the window's content frame, a progress dialog
 * made on demand, fragment lookup or creation by tag, WebView cookie syncing and a reusable share
 * dialog. The back key uses these pieces in order: an attached overlay is removed first, then an
 * open share dialog is closed, and if the current task's base and top activities come from
 * different packages the user is sent to the main tab screen.
 */
package com.quabelor.vecn.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.CustomProgressDialog;
import com.quabelor.vecn.custom.ShareDialog;
import com.quabelor.vecn.fragment.CouponFragment;
import com.quabelor.vecn.fragment.DiscoverFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.MainPageFragment;
import com.quabelor.vecn.fragment.MineFragment;
import com.quabelor.vecn.fragment.MyOrderFragment;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragmentActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Just this activity, kept as a field so subclasses and inner code can pass it where a Context
     * is needed.
     */
    public Context context = this;
    protected FrameLayout root;
    protected View loadingView;
    protected String currentTag;
    protected Gson gson;
    protected boolean DEBUG = true;
    protected Dialog dialog;
    private CustomProgressDialog progressDialog;
    protected ShareDialog shareDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built only when still null, so a subclass that assigned its own instance before calling
        // super keeps it.
        if (gson == null) {
            GsonBuilder gb = new GsonBuilder();
            gb.serializeNulls();                //如果值为null。则也会有key
            gson = gb.create();
        }
        TCAgent.LOG_ON = true;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
        MobclickAgent.updateOnlineConfig(this);
        // The check compares exact class names, so only these classes lose swipe-back; subclasses
        // of them keep it.
        if (this.getClass().getName().equals(BottomNavActivity.class.getName())
                || this.getClass().getName().equals(StartActivity.class.getName())
                || this.getClass().getName().equals(WelcomeActivity.class.getName())
                || this.getClass().getName().equals(PayStatusActivity.class.getName())
                || this.getClass().getName().equals(OrderDetailActivity.class.getName())
                || this.getClass().getName().equals(PersonSelectActivity.class.getName())) {
            setSwipeBackEnable(false);
        }

    }

    /**
     * Each call creates a new dialog that is not stored in the dialog field; touches outside it do
     * not close it.
     */
    public Dialog initDialog(int layout) {
        Dialog dialog = new Dialog(context, R.style.dialog_loaing);
        View viewToLoad = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(viewToLoad);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 显示加载遮罩
     *
     * @param isCover 是否需要盖住头部导航条
     */
    public void showLoading(boolean isCover) {
        // The content frame and the overlay view are looked up once and reused on later calls.
        if (root == null) {
            root = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading, null);
        }
        // isCover toggles only the inner cover view; the overlay itself is shown either way.
        loadingView.findViewById(R.id.cover).setVisibility(isCover ? View.VISIBLE : View.GONE);
        // Removing first keeps addView from failing on a view that already has a parent, and it
        // also moves the overlay to the top of the frame's children; removing a view that is not
        // attached does nothing.
        root.removeView(loadingView);
        root.addView(loadingView);
    }

    /**
     * 隐藏进度
     */
    public void hideLoading() {
        if (root != null) {
            root.removeView(loadingView);
        }
    }

    /**
     * 显示进度
     */
    public void showProgressDialog(String msg, boolean isCanceLable) {
        // The message and cancelable flag are applied only when the dialog is created; while it
        // exists, later calls just show it again, and hideProgressDialog drops the instance so the
        // next call builds one with the new settings.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(isCanceLable);
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * 设置头部标题
     */
    public void setTitle(String title) {
        // Expects the current layout to contain a TextView with id title.
        TextView title_ = (TextView) findViewById(R.id.title);
        title_.setText(title);
    }

    /**
     * 查找并创建远程碎片
     *
     * @param tag 鉴定碎片的tag
     */
    public Fragment findFragment(String tag, boolean isAlwaysNew) {
        // currentTag is updated even when the tag matches no fragment type below.
        currentTag = tag;
        FragmentManager fm = getSupportFragmentManager();
        Fragment foundFragMent = fm.findFragmentByTag(tag);

        //一律创建新的碎片实例
        if (isAlwaysNew) {
            // Ignoring the found fragment forces a new instance to be created below.
            foundFragMent = null;
        }
        //如果没有找到远程碎片或者需要创建新的，则根据tag生成相应的实例
        if (foundFragMent == null) {
            // A tag missing from this chain leaves the result null, so callers can get null for
            // unknown tags.
            if (tag.equals(MineFragment.TAG)) {
                foundFragMent = new MineFragment();
            } else if (tag.equals(ShoppingCartFragment.TAG)) {
                foundFragMent = new ShoppingCartFragment();
            } else if (tag.equals(GoodsListFragment.TAG)) {
                foundFragMent = new GoodsListFragment();
            } else if (tag.equals(MyOrderFragment.TAG)) {
                foundFragMent = new MyOrderFragment();
            } else if (tag.equals(CouponFragment.TAG)) {
                foundFragMent = new CouponFragment();

                // The coupon fragment created here is always given data type 0 in its arguments.
                Bundle bundle = new Bundle();
                bundle.putInt(CouponFragment.DATA_TYPE, 0);

                foundFragMent.setArguments(bundle);
            } else if (tag.equals(MainPageFragment.TAG)) {
                foundFragMent = new MainPageFragment();
            } else if (tag.equals(DiscoverFragment.TAG)) {
                foundFragMent = new DiscoverFragment();
            }

        }

        return foundFragMent;
    }

    /**
     * 同步cookie
     *
     * @param context 上下文
     * @param url     地址
     * @param cookies cookie对象
     */
    public static void synCookies(Context context, String url, String cookies) {
        // Session cookies are removed before the given cookie is set for the url, and the final
        // sync pushes the change to the WebView cookie store.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, cookies);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //当Loading存在时候则直接退出Loading
            if (root != null && -1 != root.indexOfChild(loadingView)) {
                hideLoading();
                return true;
            }
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                return true;
            }
            //如果是从其他app启动的，则直接进入首页
            if (isStartFromOther()) {
                goBackMain();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 归到首页
     */
    private void goBackMain() {
        // REORDER_TO_FRONT brings an existing main tab activity forward instead of stacking a new
        // one. The tabIndex extra of 0 is what BottomNavActivity reads for a non-VIEW intent, so
        // it selects the main page.
        Intent intent = new Intent(this, BottomNavActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("tab", 1);
        intent.putExtra("tabIndex", 0);
        intent.putExtra("tag", MainPageFragment.TAG);
        startActivity(intent);
        finish();
    }

    /**
     * 判断是否是从其他应用启动的当前APP
     */
    public boolean isStartFromOther() {
        // Only the most recent task is checked. If that task's base and top activities belong to
        // different packages, the app counts as started from another app.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            String topPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
            String basePackageName = runningTaskInfos.get(0).baseActivity.getPackageName();
            return !basePackageName.equals(topPackageName);
        } else {
            return false;
        }

    }

    /**
     * 创建分享
     *
     * @param title   标题
     * @param content 内容
     * @param url     分享链接
     * @param icon    图标
     */
    public void showShare(String title, String content, String url, String icon) {
        // The share dialog is created once and reused, and the back key handler closes it while it
        // is showing.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        //指定分享链接
        shareDialog.show(title, content, url, icon);
    }

    /**
     * 创建分享
     *
     * @param title        标题
     * @param content      内容
     * @param url          分享链接
     * @param icon         图标
     * @param sharePackage 指定分享的话初始化传入类似下面这串字符
     *                     "com.tencent.mm;com.tencent.mm.ui.tools.ShareToTimeLineUI;"
     */
    public void showShare(String title, String content, String url, String icon, String sharePackage) {
        // Same as the four-argument form, but sharePackage is passed on so the dialog can be
        // limited to the given target.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        //指定分享链接
        shareDialog.show(title, content, url, icon, sharePackage);
    }

    /**
     * Callback that reports which list position's buy button was pressed.
     */
    public interface BuyButtonClick {
        public void onClick(int position);
    }
}
