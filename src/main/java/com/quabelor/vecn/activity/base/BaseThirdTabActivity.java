/*
 * Shows one content fragment, chosen by the launching intent's extras, under a bar of five image
 * buttons, and keeps a cart-count badge up to date. onCreate runs init, getDate,
 * initClickListener, selectTab, addContext and initReceiver in that order. The views must be found
 * before getDate can hide the header and before the listeners attach. getDate must also fill
 * selectTab and selectTag before selectTab() and the delayed fragment swap read them. Tapping a
 * different tab starts that tab's activity, and the badge total is recomputed on every resume and
 * on every broadcast with the registered action.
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

public class BaseThirdTabActivity extends BaseFragmentActivity {

    /**
     * Keeps a reference to the outer activity so the anonymous click listeners can pass it to
     * BaseApplication.clearBackActivity.
     */
    private BaseFragmentActivity activity = this;
    private ImageButton btn1, btn2, btn3, btn4, btn5;
    /**
     * Starts as GroupBuyFramgment.TAG and is then replaced by the tag of each fragment that
     * changeFragmentAnOnResume installs. The tab listeners compare against it, and getDate uses it
     * as the fallback tag.
     */
    private String TAG = GroupBuyFramgment.TAG;
    /**
     * A value of 1 to 5 picks btn1 to btn5. It stays 1 when the intent has no "tab" extra.
     */
    private int selectTab = 1;
    /**
     * The fragment currently shown; the next swap removes it.
     */
    private Fragment fragment;
    private FragmentTransaction tr;
    private FragmentManager fm;
    public BadgeView badgeView;
    private View baseHeader;
    /**
     * Runs the 100 ms delayed fragment swap; onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler();
    private MyReceiver myReceiver = new MyReceiver();
    /**
     * Holds all extras of the launching intent, "tab" and "tag" included, and hands them on as the
     * new fragment's arguments.
     */
    private Bundle exIntent;
    private String selectTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.pullActivity(this);
        setContentView(R.layout.activity_comm_tab);
        CacheService.getLoginUser(this);
        // init must run first, because getDate, initClickListener and selectTab all use the views
        // it finds.
        init();
        getDate();
        initClickListener();
        selectTab();
        addContext();
        initReceiver();
    }

    public void getDate() {
        selectTab = getIntent().getIntExtra("tab", 1);
        // When the intent has no "tag" extra, this falls back to TAG, which at this point still
        // equals GroupBuyFramgment.TAG.
        selectTag = getIntent().getStringExtra("tag")==null ? TAG :  getIntent().getStringExtra("tag");
        exIntent = getIntent().getExtras();
        // Tab 5 hides the shared header; this depends on init having already set baseHeader.
        if (selectTab == 5){
            baseHeader.setVisibility(View.GONE);
        }
    }

    public void init() {
        btn1 = (ImageButton) findViewById(R.id.btn1);
        btn2 = (ImageButton) findViewById(R.id.btn2);
        btn3 = (ImageButton) findViewById(R.id.btn3);
        btn4 = (ImageButton) findViewById(R.id.btn4);
        btn5 = (ImageButton) findViewById(R.id.btn5);
        baseHeader  = findViewById(R.id.base_header);
        badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
        badgeView.setBadgePosition(2);
    }

    public void addContext() {
        // The swap runs on the main thread 100 ms after this call, not inside onCreate. onDestroy
        // removes the pending runnable, so a destroyed activity never runs it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFragmentAnOnResume(selectTag, exIntent);
            }
        }, 100);
    }

    public void selectTab() {
        // Only the selected button gets its highlighted drawable. Tab numbers do not match
        // drawable numbers: btn3 gets tab_05_1, btn4 gets tab_03_1 and btn5 gets tab_04_1. Any
        // value outside 1 to 5 changes nothing.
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
            default:
                break;
        }
    }

    /**
     * Each listener acts only when its tab is not selectTab and TAG differs from that tab's
     * fragment tag; otherwise the tap is ignored. Example: after a launch with tab=3 and
     * BeautyMallFragment's tag, tapping btn3 does nothing, while tapping btn4 opens
     * BaseForthTabActivity with tab 4 and ShoppingCartFragment's tag.
     */
    public void initClickListener() {
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                if (selectTab != 2 && !TAG.equals(SaleMallFragment.TAG)) {
                    Intent intent = new Intent(context, BaseSecondTabActivity.class);
                    intent.putExtra("tab", 2);
                    intent.putExtra("tag", SaleMallFragment.TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTab != 3 && !TAG.equals(BeautyMallFragment.TAG)) {
                    // The third tab opens a new instance of this same class instead of swapping
                    // the fragment in place.
                    Intent intent = new Intent(context, BaseThirdTabActivity.class);
                    intent.putExtra("tab", 3);
                    intent.putExtra("tag", BeautyMallFragment.TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTab != 4 && !TAG.equals(ShoppingCartFragment.TAG)) {
                    Intent intent = new Intent(context, BaseForthTabActivity.class);
                    intent.putExtra("tab", 4);
                    intent.putExtra("tag", ShoppingCartFragment.TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTab != 5 && !TAG.equals(MineFragment.TAG)) {
                    Intent intent = new Intent(context, BaseFifthTabActivity.class);
                    intent.putExtra("tab", 5);
                    intent.putExtra("tag", MineFragment.TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BaseApplication.clearBackActivity(activity);
                }
            }
        });
    }

    /**
     * 恢复当前view的时候
     *
     * @return 返回当前的fragment
     */
    public Fragment changeFragmentAnOnResume(String tag, Bundle bundle) {
        // The old fragment's removal and the new fragment's replace both go into one transaction.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, where a plain commit would throw.
        fm = getSupportFragmentManager();
        tr = fm.beginTransaction();
        if (fragment != null) {
            tr.remove(fragment);
        }
        Fragment changeFragment = findFragment(tag);

        //判断是否从后台带回来的
        if(changeFragment.isAdded()){
            tr.remove(changeFragment);
            changeFragment = findFragment(tag, true);
        }
        if (bundle != null) {
            changeFragment.setArguments(bundle);
        }
        // The fragment is placed in R.id.content under the same tag that was used to look it up.
        tr.replace(R.id.content, changeFragment, tag);

        fragment = changeFragment;
        // TAG now names the displayed fragment, so the tab listeners compare against what is
        // actually on screen.
        TAG = tag;
        tr.commitAllowingStateLoss();
        return changeFragment;
    }

    public Fragment findFragment(String tag) {
        // Delegates to the two-argument overload, passing false.
        return findFragment(tag, false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Registered once in onCreate and unregistered in onDestroy, so the registration lasts for the
     * activity's whole life.
     */
    public void initReceiver() {
        myReceiver.setOnReceive(new MyReceiver.Receive() {
            @Override
            public void callBack(Context context, Intent intent) {
                // Any broadcast with this action reloads the login user and recounts the cart badge.
                refreshLoginAndBadge();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quabelor.service.receiver");
        registerReceiver(myReceiver, filter);
    }

    /**
     * activity跳转
     */

    public void startTabActivity(Activity activity, int tab, String tag) {
        // Always targets BaseThirdTabActivity, whatever tab is passed. The activity argument only
        // serves as the intent's context; the start itself goes through this activity.
        Intent intent = new Intent(activity, BaseThirdTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealt = true;
        // A back-key press finishes this activity and returns true. If BaseApplication.IsCart is
        // set, it first posts CartAddEvent(true) and clears the flag, so that event is sent only
        // once. All other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (BaseApplication.IsCart) {
                EventBusManager.getEventBust().post(new CartAddEvent(true));
                BaseApplication.IsCart = false;
            }
            finish();
        } else {
            dealt = super.onKeyDown(keyCode, event);
        }
        return dealt;
    }

    @Override
    protected void onDestroy() {
        // Dropping the handler's callbacks keeps the delayed fragment swap from running after
        // destroy; unregisterReceiver matches the registration made in initReceiver.
        handler.removeCallbacksAndMessages(null);
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLoginAndBadge();
    }

    /**
     * Sums getNum over BaseApplication.products. Example: items with quantities 2 and 3 show "5".
     * A total of 0 hides the badge right after showing it, and an empty list hides it directly.
     */
    private void refreshLoginAndBadge() {
        CacheService.getLoginUser(this);
        int num = 0;
        if (BaseApplication.products.size() > 0) {
            for (CartProduct cartProduct : BaseApplication.products) {
                num = num + cartProduct.getNum();
            }
            badgeView.setText(String.valueOf(num));
            badgeView.show();
            if (num == 0) {
                badgeView.hide();
            }
        } else {
            badgeView.hide();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloads the cached login user whenever the activity leaves the foreground, just as
        // onResume and the receiver do.
        CacheService.getLoginUser(this);
    }


}
