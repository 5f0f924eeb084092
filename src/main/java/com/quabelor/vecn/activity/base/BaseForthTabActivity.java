/*
 * Hosts one screen of the five-button bottom tab bar, defaulting to tab 4 and the shopping-cart
 * fragment when the intent gives no "tab" or "tag". onCreate binds the views, reads the extras,
 * attaches the listeners, highlights the selected button, schedules the fragment swap after 100 ms
 * and registers a broadcast receiver, in that order. Switching tabs starts the target tab's
 * activity and then calls BaseApplication.clearBackActivity. onResume, onPause and each matching
 * broadcast call CacheService.getLoginUser.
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
import com.quabelor.vecn.service.CacheService;

public class BaseForthTabActivity extends BaseFragmentActivity {

    private ImageButton btn1, btn2, btn3, btn4, btn5;
    private BaseFragmentActivity activity = BaseForthTabActivity.this;
    /**
     * Tag of the fragment shown. It starts as the shopping-cart tag, is the fallback for a missing
     * "tag" extra, and is replaced on every swap.
     */
    private String TAG = ShoppingCartFragment.TAG;

    private FragmentTransaction tr;
    private FragmentManager fm;
    /**
     * Last fragment placed in R.id.content; it is removed at the start of the next swap.
     */
    private Fragment fragment;

    /**
     * getDate overwrites this with the "tab" extra, defaulting to 4 here, so the initial 1 is
     * never used for display.
     */
    private int selectTab = 1; //默认第一个
    private String selectTag;
    private Handler handler = new Handler();
    /**
     * Extras of the launching intent, set as the new fragment's arguments.
     */
    private Bundle exIntent;
    public BadgeView badgeView;
    private MyReceiver myReceiver = new MyReceiver();
    private View baseHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.pullActivity(BaseForthTabActivity.this);

        setContentView(R.layout.activity_comm_tab);
        CacheService.getLoginUser(BaseForthTabActivity.this) ;
        // init must come first, since getDate touches baseHeader.
        init();
        getDate();
        initClickListener();
        selectTab();
        addContext();
        initReceiver();

    }

    public void getDate() {
        selectTab = getIntent().getIntExtra("tab", 4);
        selectTag = getIntent().getStringExtra("tag") == null ? TAG : getIntent().getStringExtra("tag");

        exIntent = getIntent().getExtras();
        // A tab value of 5 hides the header even in this class.
        if (selectTab == 5) {
           baseHeader.setVisibility(View.GONE);
        }
    }

    public void init() {
        btn1 = (ImageButton) findViewById(R.id.btn1);
        btn2 = (ImageButton) findViewById(R.id.btn2);
        btn3 = (ImageButton) findViewById(R.id.btn3);
        btn4 = (ImageButton) findViewById(R.id.btn4);
        btn5 = (ImageButton) findViewById(R.id.btn5);
        baseHeader=findViewById(R.id.base_header);
        // The badge gets only its color and position here; nothing later in this class changes its
        // text.
        badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
        badgeView.setBadgePosition(2);
    }

    public void addContext() {
        // Deferred by 100 ms through the handler; onDestroy cancels it if still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFragmentAnOnResume(selectTag, exIntent);
            }
        }, 100);
    }

    public void selectTab() {
        // Highlights only the button matching selectTab, using the same drawable pairing as the
        // other tab activities.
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

    public void initClickListener() {
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bare launch shows tab 4 with the cart tag, so btn4 does nothing, while btn1
                // starts BaseSlideTabActivity with tab 1 and the group-buy tag.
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
                    // btn2 to btn4 add FLAG_ACTIVITY_NEW_TASK to their intents; btn1 and btn5 do
                    // not.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                if (selectTab != 5 && !TAG.equals(MineFragment.TAG)) {
                    // Opens BaseFifthTabActivity with tab 5, which makes that screen hide its
                    // header.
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
     * Swaps the content area to the fragment for tag and returns that fragment. The old fragment
     * is removed first. An already-attached candidate is replaced by a fresh one from
     * findFragment(tag, true), and the result is stored in the fragment and TAG fields before the
     * commit.
     */
    public Fragment changeFragmentAnOnResume(String tag, Bundle exIntent) {
        fm = getSupportFragmentManager();
        tr = fm.beginTransaction();


        //remove(fragment)防止Fragment没有移除出现包含的情况
        if (fragment != null) {
            tr.remove(fragment);
        }

        // Local variable shadowing the field, which still refers to the outgoing fragment here.
        Fragment fragment = findFragment(tag);

        //防止fragment已经被add
        if (fragment.isAdded()) {
            // Removing the attached instance and fetching another keeps one instance from being
            // added twice.
            tr.remove(fragment);
            fragment = findFragment(tag, true);
        }

        if (exIntent != null) {
            fragment.setArguments(exIntent);
        }


        tr.replace(R.id.content, fragment, tag);
        this.fragment = fragment;
        this.TAG = tag;
        // Commits even after state has been saved, so the delayed swap does not throw late in the
        // lifecycle.
        tr.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Uses the base class lookup with false.
     */
    public Fragment findFragment(String tag) {
        return findFragment(tag, false);
    }

    @Override
    public void onClick(View v) {

    }


    public void initReceiver() {
        myReceiver.setOnReceive(new MyReceiver.Receive() {
            @Override
            public void callBack(Context context, Intent intent) {
                // Every broadcast repeats the login-user lookup that onResume does, since nothing
                // in this class sets the badge text.
                CacheService.getLoginUser(BaseForthTabActivity.this);
            }
        });
        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quabelor.service.receiver");
        registerReceiver(myReceiver, filter);
    }


    /**
     * Starts this class from the current activity with the given "tab" and "tag" extras.
     */
    public void startTabActivity(Activity activity, int tab, String tag) {
        Intent intent = new Intent(activity, BaseForthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed and ends the activity; everything else goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Posts CartAddEvent(true) once and resets the shared flag before finishing.
            if (BaseApplication.IsCart) {
                EventBusManager.getEventBust().post(new CartAddEvent(true));
                BaseApplication.IsCart = false;
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the delayed fragment swap if the activity is destroyed before it runs.
        handler.removeCallbacksAndMessages(null);
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        CacheService.getLoginUser(this) ;
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheService.getLoginUser(this) ;
    }
}
