/*
 * Hosts one screen of a five-button bottom tab bar and shows the fragment named by the launching
 * Intent inside R.id.content. onCreate runs in a fixed order: it binds the views, reads the "tab"
 * and "tag" extras, wires the buttons, highlights the selected icon, and posts the fragment swap
 * to run 100 ms later on a Handler. TAG holds the tag of the fragment on screen; both the swap and
 * the button guards read it. The cart badge is recounted from BaseApplication.products on each
 * resume and on each broadcast with the receiver's action. onDestroy cancels the pending swap and
 * unregisters that receiver.
 */
package com.quabelor.vecn.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.receiver.MyReceiver;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.BadgeView;
import com.quabelor.vecn.event.CartAddEvent;
import com.quabelor.vecn.fragment.BeautyMallFragment;
import com.quabelor.vecn.fragment.GroupBuyFramgment;
import com.quabelor.vecn.fragment.MineFragment;
import com.quabelor.vecn.fragment.SaleMallFragment;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.service.CacheService;
import com.umeng.analytics.MobclickAgent;

/**
 * 二级切换页面基础类
 */
public class BaseSecondTabActivity extends BaseFragmentActivity {


    /**
     * Bottom-bar buttons; btn1 to btn5 correspond to the tab values 1 to 5 carried in the "tab"
     * extra.
     */
    private ImageButton btn1, btn2, btn3, btn4, btn5;
    private View baseHeader;

    private FragmentManager fm;
    private FragmentTransaction tr;
    private BaseFragmentActivity activity = this;
    /**
     * Tag of the fragment on screen. It starts as GroupBuyFramgment.TAG, and each
     * changeFragmentAnOnResume call overwrites it, so until the delayed swap runs, the btn1 guard
     * still sees the group-buy tag.
     */
    private String TAG = GroupBuyFramgment.TAG;

    /**
     * Tab index from the Intent, 1 when absent. It decides which icon is highlighted, whether the
     * header is hidden, and which button's click is ignored.
     */
    private int selectTab = 1;
    /**
     * Fragment placed by the last swap, queued for removal at the start of the next one; null
     * before the first swap.
     */
    private Fragment fragment;
    private Handler handler = new Handler();
    private String selectTag;
    public BadgeView badgeView;
    /**
     * The whole extras bundle of the launching Intent, including its "tab" and "tag" keys, which
     * becomes the fragment's arguments; null when the Intent has no extras.
     */
    private Bundle exIntent;

    private MyReceiver myReceiver = new MyReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.pullActivity(this);
        setContentView(R.layout.activity_comm_tab);
        CacheService.getLoginUser(this);

        // init must come before getDate, which may hide baseHeader. getDate must come before
        // selectTab and addContext, which read the tab and tag it sets.
        init();
        getDate();
        initClickListener();
        selectTab();
        addContext();

        initReceiver();

    }

    public void getDate() {
        selectTab = getIntent().getIntExtra("tab", 1);
        // A missing "tag" extra falls back to TAG, which still holds its initial
        // GroupBuyFramgment.TAG at this point.
        selectTag = getIntent().getStringExtra("tag") == null ? TAG : getIntent().getStringExtra("tag");
        exIntent = getIntent().getExtras();

        if (selectTab == 5)
            baseHeader.setVisibility(View.GONE);
    }

    public void init() {
        btn1 = (ImageButton) findViewById(R.id.btn1);
        btn2 = (ImageButton) findViewById(R.id.btn2);
        btn3 = (ImageButton) findViewById(R.id.btn3);
        btn4 = (ImageButton) findViewById(R.id.btn4);
        btn5 = (ImageButton) findViewById(R.id.btn5);
        baseHeader = findViewById(R.id.base_header);

        //产品数量标签初始化
        badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
        badgeView.setBadgePosition(2);
    }

    /**
     * 页面显示
     */
    public void addContext() {
        // The swap runs 100 ms after onCreate instead of inside it. onDestroy removes this
        // callback, so it cannot fire once the activity is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFragmentAnOnResume(selectTag, exIntent);
            }
        }, 100);
    }

    /**
     * 选择Tab
     */
    public void selectTab() {
        // Only the selected button gets a highlighted drawable, and a tab outside 1 to 5 changes
        // none of them. For buttons 3, 4 and 5 the drawable numbers (05, 03, 04) do not match the
        // button numbers.
        switch (selectTab) {
            case 1:
                btn1.setImageResource(R.drawable.tab_01_1);
                break;
            case 2:
                btn2.setImageResource(R.drawable.tab_02_1);
                break;
            case 3:
                btn3.setImageResource(R.drawable.tab_05_1);
                break;
            case 4:
                btn4.setImageResource(R.drawable.tab_03_1);
                break;
            case 5:
                btn5.setImageResource(R.drawable.tab_04_1);
                break;
        }
    }

    /**
     * tab切换
     */
    public void initClickListener() {
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A button does nothing when its tab is already selected or its fragment tag is
                // already shown. Otherwise it opens that tab's activity with matching "tab" and
                // "tag" extras, fades across, and hands this activity to
                // BaseApplication.clearBackActivity. This Intent is the only one of the five
                // without FLAG_ACTIVITY_NEW_TASK.
                if (selectTab != 1 && !TAG.equals(GroupBuyFramgment.TAG)) {
                    Intent intent = new Intent(context, BaseSlideTabActivity.class);
                    intent.putExtra("tab", 1);
                    intent.putExtra("tag", GroupBuyFramgment.TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTab != 2 && !TAG.equals(SaleMallFragment.TAG)) {
                    // Tab 2 opens a new instance of this same class, with tab 2 and
                    // SaleMallFragment.TAG.
                    Intent intent = new Intent(context, BaseSecondTabActivity.class);
                    intent.putExtra("tab", 2);
                    intent.putExtra("tag", SaleMallFragment.TAG);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTab != 3 && !TAG.equals(BeautyMallFragment.TAG)) {
                    Intent intent = new Intent(context, BaseThirdTabActivity.class);
                    intent.putExtra("tab", 3);
                    intent.putExtra("tag", BeautyMallFragment.TAG);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTab != 4 && !TAG.equals(ShoppingCartFragment.TAG)) {
                    Intent intent = new Intent(context, BaseForthTabActivity.class);
                    intent.putExtra("tab", 4);
                    intent.putExtra("tag", ShoppingCartFragment.TAG);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTab != 5 && !TAG.equals(MineFragment.TAG)) {
                    // Tab 5 leads to BaseFifthTabActivity rather than to this class.
                    Intent intent = new Intent(context, BaseFifthTabActivity.class);
                    intent.putExtra("tab", 5);
                    intent.putExtra("tag", MineFragment.TAG);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
    }

    /**
     * Builds one transaction. It drops the last placed fragment, looks up the fragment for tag,
     * attaches args, and places it into R.id.content under tag. fragment and TAG are updated
     * before the commit.
     */
    public Fragment changeFragmentAnOnResume(String tag, Bundle args) {
        fm = getSupportFragmentManager();
        tr = fm.beginTransaction();

        if (fragment != null)
            tr.remove(fragment);

        // The one-argument lookup delegates to the two-argument overload with false.
        Fragment changeFragment = findFragment(tag);

        // If the looked-up instance is already attached, it is queued for removal and the lookup
        // is repeated with true; the transaction places whatever that second call returns.
        if (changeFragment.isAdded()) {
            tr.remove(changeFragment);
            changeFragment = findFragment(tag, true);
        }

        // With null args, the fragment keeps whatever arguments it already had.
        if (args != null)
            changeFragment.setArguments(args);

        tr.replace(R.id.content, changeFragment, tag);

        fragment = changeFragment;
        TAG = tag;

        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, which the delayed runnable can hit. A change committed that way can be lost
        // if the activity is restored from that state.
        tr.commitAllowingStateLoss();

        return changeFragment;
    }

    public Fragment findFragment(String tag) {

        return findFragment(tag, false);
    }


    @Override
    public void onClick(View view) {

    }

    public void initReceiver() {
        myReceiver.setOnReceive(new MyReceiver.Receive() {
            @Override
            public void callBack(Context context, Intent intent) {
                // Each matching broadcast reloads the login cache and recounts the cart badge.
                CacheService.getLoginUser(BaseSecondTabActivity.this);
                refreshBadge();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quabelor.service.receiver");
        // Unregistered in onDestroy. myReceiver is assigned at construction, so the null check
        // there always passes.
        registerReceiver(myReceiver, filter);
    }

    /**
     * 跳转到二级界面
     */
    public void startTabActivity(Activity activity, int tab, String tag) {
        // The activity argument serves only as the Intent's context. The launch goes through this
        // activity's startActivity and adds no flags.
        Intent intent = new Intent(activity, BaseSecondTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // IsCart is cleared right after CartAddEvent(true) is posted, so the event goes out
            // once each time the flag is set.
            if (BaseApplication.IsCart) {
                EventBusManager.getEventBust().post(new CartAddEvent(true));
                BaseApplication.IsCart = false;
            }


            // A back key-down finishes the activity and returns true, so the superclass never
            // handles it.
            finish();
        } else {
            stop = super.onKeyDown(keyCode, event);
        }
        return stop;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this Handler, including the
        // delayed fragment swap.
        handler.removeCallbacksAndMessages(null);
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        CacheService.getLoginUser(this);
        // Recounting on each resume picks up cart changes made while another screen was in front.
        refreshBadge();
    }

    private void refreshBadge() {
        int num = 0;
        // Sums getNum over every cart product, so counts of 2 and 3 give a badge of "5". A
        // non-empty list whose counts total 0 sets "0", shows the badge and hides it at once. An
        // empty list only hides it.
        if (BaseApplication.products.size() > 0) {
            for (CartProduct product : BaseApplication.products) {
                num += product.getNum();
            }

            badgeView.setText(String.valueOf(num));
            badgeView.show();
            if (num == 0)
                badgeView.hide();

        } else {
            badgeView.hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume; the login cache is also
        // reloaded on the way out.
        MobclickAgent.onPause(this);
        CacheService.getLoginUser(this);
    }

}
