/*
 * Keeps process-wide state in static fields that screens read and write directly. This covers the
 * logged-in user, the cart lists and counters, order and share data, the home and sale-page
 * caches, and the open tab screens. On start it reads the version name and the channel from the
 * package. It copies the region database into place if it is missing. It also starts a main-thread
 * loop that posts an UnpayTimerTickEvent every second while anything is subscribed.
 */
package com.quabelor.vecn.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.quabelor.vecn.custom.MyList;
import com.quabelor.vecn.event.UnpayTimerTickEvent;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.model.CartInfo;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Cate;
import com.quabelor.vecn.model.IndexGroup;
import com.quabelor.vecn.model.NewCartProducts;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.model.UserBaby;
import com.quabelor.vecn.service.DbService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 应用全局状态。静态成员在任何界面之前就可能被读到，所以集合都在声明处创建。
 * onCreate 设置版本号和渠道，第一次启动时放好地区数据库，并开始每秒一次的待支付倒计时事件。
 */
public class BaseApplication extends Application {

    /**
     * 当前登录的用户，未登录为 null；与 getUser_2() 是同一个
     */
    public static User mUser;

    /**
     * 应用版本（versionName），请求参数 v
     */
    public static String version = "";

    /**
     * 渠道（manifest 的 UMENG_CHANNEL），请求参数 source
     */
    public static String appChanle = "";

    /**
     * 强制更新：1 为强制
     */
    public static int is_qzsj;

    /**
     * 商品详情是从购物车打开的
     */
    public static boolean IsCart;

    /**
     * 购物车当前显示的是普通商品（true）还是海淘商品（false）
     */
    public static boolean isNormal = true;

    /**
     * 登录成功后要打开的地址
     */
    public static String loginSource;

    /**
     * Cart state is split into normal and overseas goods. cart_info starts as a
     * default-constructed CartInfo, so readers need no null check before the first cart load.
     */
    public static List<CartProduct> normal_products = new ArrayList<CartProduct>();
    public static List<CartProduct> sea_products = new ArrayList<CartProduct>();
    public static MyList normal_goods = new MyList();
    public static MyList sea_goods = new MyList();
    public static List<CartProduct> products = new ArrayList<CartProduct>();
    public static List<NewCartProducts> newProducts = new ArrayList<NewCartProducts>();
    public static CartInfo cart_info = new CartInfo();

    public static Order order;
    public static String order_id;
    public static String order_date;

    public static Bitmap brandBitmap;
    public static Bitmap shareBitmap;
    public static Product shareProduct;

    public static List<UserBaby> userBabys = new ArrayList<UserBaby>();

    /**
     * 首页缓存
     */
    public static List<Banner> first_banners = new ArrayList<Banner>();
    public static List<Cate> first_cates = new ArrayList<Cate>();
    public static List<IndexGroup> first_indexGroups = new ArrayList<IndexGroup>();
    public static List<Product> first_productBanners = new ArrayList<Product>();

    /**
     * 特卖页缓存
     */
    public static List<Banner> second_mBanners = new ArrayList<Banner>();
    public static List<IndexGroup> second_mSpecialSellings = new ArrayList<IndexGroup>();

    /**
     * 打开着的底部标签界面
     */
    private static List<Activity> tabActivities = new ArrayList<Activity>();

    private static final long TICK = 1000;

    /**
     * The handler is bound to the main looper, so every tick is posted from the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 每秒一次发出待支付倒计时事件（有订阅者时）
     */
    private final Runnable unpayTimer = new Runnable() {
        @Override
        public void run() {
            // The event is skipped when nothing subscribes, but the loop keeps rescheduling itself
            // for the life of the process.
            if (EventBus.getDefault().hasSubscriberForEvent(UnpayTimerTickEvent.class)) {
                EventBus.getDefault().post(new UnpayTimerTickEvent());
            }
            handler.postDelayed(this, TICK);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the package lookup fails, the exception is only logged, and version and channel
            // keep their declared defaults.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The channel is overwritten only when the meta-data key is present.
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                appChanle = info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        importRegionDb();
        // The first tick comes one second after start. Each run then schedules the next one.
        handler.postDelayed(unpayTimer, TICK);
    }

    /**
     * 第一次启动时把随应用发布的地区数据库（res/raw/vecn）放到 RegionDbHelper 打开的 vecn.db。
     */
    private void importRegionDb() {
        File dbFile = getDatabasePath("vecn.db");
        // The database is copied only when the file is missing, so later launches keep the
        // existing one. mkdirs creates the databases folder, which may not exist yet on a fresh
        // install.
        if (!dbFile.exists()) {
            dbFile.getParentFile().mkdirs();
            DbService.putDB(this, dbFile);
        }
    }

    public static User getUser_2() {
        return mUser;
    }

    public static void setUser(User user) {
        mUser = user;
    }

    /**
     * 记下一个打开的标签界面
     */
    public static void pullActivity(Activity activity) {
        // Duplicates are not checked. An activity added twice is simply finished twice.
        tabActivities.add(activity);
    }

    /**
     * 切换到别的标签后，关闭之前所有的标签界面（含 activity 自己）
     */
    public static void clearBackActivity(Activity activity) {
        // Finishes every recorded tab screen, then empties the list so the finished activities are
        // no longer referenced. The given activity is finished last, whether or not it was
        // recorded.
        for (Activity a : tabActivities) {
            a.finish();
        }
        tabActivities.clear();
        activity.finish();
    }
}
