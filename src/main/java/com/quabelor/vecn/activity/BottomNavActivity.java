/*
 * Main screen that hosts four tab fragments (main page, discover, cart, mine) in one container and
 * switches between them by hiding all of them and then showing or adding the chosen one. The
 * starting tab comes from the launching intent: for a VIEW intent the URI path is matched against
 * page names, and otherwise the tabIndex extra is read, defaulting to 0; onNewIntent runs this
 * again. On resume it adds up item counts from both cart lists held by the application to set the
 * cart badge. Back on the main tab needs a second press within two seconds to exit. On other tabs,
 * back returns to the main tab, or goes back to a product detail page if the cart was opened from
 * one.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.fragment.DiscoverFragment;
import com.quabelor.vecn.fragment.MainPageFragment;
import com.quabelor.vecn.fragment.MineFragment;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.jpush.JPushUtil;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.splash.SplashControler;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/***
 *
 * @className BottomNavActivity
 * @description app的底部导航条
 *
 **/
public class BottomNavActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageButton btn1, btn2, btn3, btn4;          //底部导航上的按钮
    private Intent exIntent;                             //外部启动的Intent
    /**
     * Static, so it is shared across instances and reassigned each time init runs.
     */
    private static FragmentManager fMgr;               //FragmentManager
    private MainPageFragment mainPageFragment;          //首页
    private DiscoverFragment discoverFragment;          //发现
    private ShoppingCartFragment shoppingCartFragment;  //购物袋
    private MineFragment mineFragment;                  //我的
    public static final int MAINPAGE = 0;               //索引：首页
    public static final int DISCOVER = 1;               //索引：发现
    public static final int SHOPPING = 2;               //索引：购物袋
    public static final int MINE = 3;                   //索引：我的
    /**
     * True between onResume and onPause; being static, other classes can read it without an
     * instance.
     */
    public static boolean isForeground = false;

    // 判断哪一个页面
    private int pageIndex = MAINPAGE;

    private long exitTime = 0;     //退出时间,用来判断 两次退出应用的事件间隔

    public TextView cartHot;//购物车图标热点

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_tab);

        // init must run before initData, because initData calls setTabSelection, which uses the
        // buttons and fragment manager that init sets up.
        init();
        initData();

        // 友盟
        MobclickAgent.updateOnlineConfig(this);
        CacheService.getLoginUser(this);

        // 初始化JPush
        JPushInterface.init(this);

        // 设置推送别名, 未登陆时使用 "_1"
        JPushUtil.setAlias(this, BaseApplication.getUser_2() != null ? BaseApplication.getUser_2().getUserId() : "_1");

        // 初始化闪屏
        SplashControler.getInstance().init(this);
        SplashControler.getInstance().toGetDataFormServer();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 点击 底部 组件
            case R.id.btn1:
                setTabSelection(0);
                break;
            case R.id.btn2:
                setTabSelection(1);
                break;
            case R.id.btn3:
                setTabSelection(2);
                break;
            case R.id.btn4:
                setTabSelection(3);
                break;
            default:
                break;
        }

    }

    public void init() {
        btn1 = (ImageButton) findViewById(R.id.btn1);
        btn2 = (ImageButton) findViewById(R.id.btn2);
        btn3 = (ImageButton) findViewById(R.id.btn3);
        btn4 = (ImageButton) findViewById(R.id.btn4);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);

        cartHot = (TextView) findViewById(R.id.shopping_cart_hot);
        fMgr = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager may already hold the tab
        // fragments, so they are found again by tag instead of being added a second time.
        mainPageFragment = (MainPageFragment) fMgr.findFragmentByTag(MainPageFragment.TAG);
        discoverFragment = (DiscoverFragment) fMgr.findFragmentByTag(DiscoverFragment.TAG);
        shoppingCartFragment = (ShoppingCartFragment) fMgr.findFragmentByTag(ShoppingCartFragment.TAG);
        mineFragment = (MineFragment) fMgr.findFragmentByTag(MineFragment.TAG);
        exIntent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so initData and the back key read its extras
        // from now on.
        exIntent = intent;
        clearAllStatus();
        initData();
    }

    private void initData() {
        if (exIntent != null) {
            String action = exIntent.getAction();
            // Example: a VIEW URI with path /cart.html gives pageIndex 2. A path that matches none
            // of the four names keeps the previous pageIndex.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = exIntent.getData();
                Log.e("VECN", "BottomNav uri: " + uri + " tabName: " + (uri != null ? uri.getPath() : null));
                if (uri != null) {
                    String tabName = uri.getPath();

                    if (tabName.contains("index.html")) {
                        pageIndex = 0;
                    } else if (tabName.contains("discover.html")) {
                        pageIndex = 1;
                    } else if (tabName.contains("cart.html")) {
                        pageIndex = 2;
                    } else if (tabName.contains("myve.html")) {
                        pageIndex = 3;
                    }
                }
            } else {
                // 如果没有 pageIndex 默认显示 index 页面
                pageIndex = exIntent.getIntExtra("tabIndex", 0);
            }

        }
        setTabSelection(pageIndex);
    }

    public Intent getExIntent() {
        return exIntent;
    }


    /**
     * Resets all button icons and queues hides for every fragment created so far, then shows the
     * chosen fragment or adds a new one under its tag. If the chosen fragment is already visible,
     * the method returns before commit, so none of the queued hides run and only the icons change.
     */
    public void setTabSelection(int index) {
        clearAllStatus();
        FragmentTransaction transaction = fMgr.beginTransaction();
        hideFragments(transaction);
        pageIndex = index;
        // An index outside 0 to 3 matches no case, so the transaction hides every tab and shows
        // none.
        switch (index) {
            case MAINPAGE:
                btn1.setImageResource(R.drawable.tab_01_1);
                // The chosen fragment is reused only when both the field and the manager's tag
                // lookup are non-null; otherwise a new one is added and stored in the field.
                if (mainPageFragment != null && fMgr.findFragmentByTag(MainPageFragment.TAG) != null) {
                    if (!fMgr.findFragmentByTag(MainPageFragment.TAG).isVisible()) {
                        transaction.show(mainPageFragment);
                    } else {
                        return;
                    }
                } else {
                    mainPageFragment = new MainPageFragment();
                    transaction.add(R.id.content, mainPageFragment, MainPageFragment.TAG);
                }

                break;
            case DISCOVER:
                btn2.setImageResource(R.drawable.tab_02_1);
                if (discoverFragment != null && fMgr.findFragmentByTag(DiscoverFragment.TAG) != null) {
                    if (!fMgr.findFragmentByTag(DiscoverFragment.TAG).isVisible()) {
                        transaction.show(discoverFragment);
                        // Discover and cart reload their data each time they are shown again; the
                        // main page and mine tabs do not.
                        discoverFragment.initData();
                    } else {
                        return;
                    }
                } else {
                    discoverFragment = new DiscoverFragment();
                    transaction.add(R.id.content, discoverFragment, DiscoverFragment.TAG);
                }
                break;
            case SHOPPING:
                btn3.setImageResource(R.drawable.tab_03_1);
                if (shoppingCartFragment != null && fMgr.findFragmentByTag(ShoppingCartFragment.TAG) != null) {
                    if (!fMgr.findFragmentByTag(ShoppingCartFragment.TAG).isVisible()) {
                        transaction.show(shoppingCartFragment);
                        shoppingCartFragment.initNewData();
                    } else {
                        return;
                    }
                } else {
                    shoppingCartFragment = new ShoppingCartFragment();
                    transaction.add(R.id.content, shoppingCartFragment, ShoppingCartFragment.TAG);
                }
                break;
            case MINE:
                btn4.setImageResource(R.drawable.tab_04_1);
                if (mineFragment != null && fMgr.findFragmentByTag(MineFragment.TAG) != null) {
                    if (!fMgr.findFragmentByTag(MineFragment.TAG).isVisible()) {
                        transaction.show(mineFragment);
                    } else {
                        return;
                    }
                } else {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.content, mineFragment, MineFragment.TAG);
                }
                break;
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the switch go through even after state has been saved, for
        // example when onNewIntent runs while the activity is stopped; the change may then be
        // missing from saved state.
        transaction.commitAllowingStateLoss();

    }

    // 将 底部 所有组件 改回未选择状态
    private void clearAllStatus() {
        btn1.setImageResource(R.drawable.tab_01_0);
        btn2.setImageResource(R.drawable.tab_02_0);
        btn3.setImageResource(R.drawable.tab_03_0);
        btn4.setImageResource(R.drawable.tab_04_0);
    }

    // 隐藏
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; null fields are skipped.
        if (mainPageFragment != null) {
            transaction.hide(mainPageFragment);
        }
        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }
        if (shoppingCartFragment != null) {
            transaction.hide(shoppingCartFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        CacheService.getLoginUser(this);
        isForeground = true;
        //刷新购物袋数量
        if (BaseApplication.normal_goods.size() <= 0 && BaseApplication.sea_goods.size() <= 0) {
            cartHot.setVisibility(View.GONE);
        } else {
            Log.e("VECN", "get shopping cart success and update badgeView");
            int num = 0;
            if (BaseApplication.normal_goods.size() > 0) {
                for (CartGood product : BaseApplication.normal_goods) {
                    num += product.getNum();
                }
            }
            if (BaseApplication.sea_goods.size() > 0) {
                for (CartGood product : BaseApplication.sea_goods) {
                    num += product.getNum();
                }
            }
            cartHot.setText(String.valueOf(num));
            cartHot.setVisibility(View.VISIBLE);
            // The lists can be non-empty but sum to 0, so the badge is hidden again in that case.
            if (num == 0) {
                cartHot.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        CacheService.getLoginUser(this);
        isForeground = false;
    }

    /**
     * 监听返回按钮退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are always handled here and never passed to the base class, so its overlay,
        // share dialog and started-from-other handling does not run on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When is_qzsj is 1, back returns false without running any tab logic.
            if (BaseApplication.is_qzsj == 1) {
                return false;
            } else {
                if (pageIndex == MAINPAGE) {
                    // Exit happens only when goBack() returns true. The first press shows a toast
                    // and records the time, and a second press within 2000 ms finishes the
                    // activity and clears the splash controller. Example: presses at t=0 and
                    // t=1500 exit; presses at t=0 and t=2500 show the toast again.
                    if (mainPageFragment != null && mainPageFragment.goBack()) {
                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                            Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                            exitTime = System.currentTimeMillis();
                        } else {
                            // 统计活动支付
                            TalkingDataAppCpa.onCustEvent2();
                            TCAgent.onEvent(this, "button_activityPay");
                            finish();
                            SplashControler.getInstance().clear();
                        }
                    }
                } else if (pageIndex == SHOPPING && exIntent != null && exIntent.getBooleanExtra("isFromDetail", false)) {
                    // The flag is cleared before opening the detail page by productId, so a later
                    // back press on the cart tab falls through to the main tab instead.
                    exIntent.putExtra("isFromDetail", false);
                    Nav.from(context).toUri("http://h5.shop.example/detail.html?productId=" + exIntent.getStringExtra("productId"));
                } else {
                    setTabSelection(MAINPAGE);
                }
                return true;
            }

        } else {
            // Other keys and key-up events go to the base class.
            return super.onKeyDown(keyCode, event);
        }

    }


}
