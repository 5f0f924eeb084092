/*
 * Hosts one screen of a five-button bottom tab bar. The content area shows a single fragment,
 * chosen by the launching intent. onCreate runs a fixed sequence: it binds the views, reads the
 * "tab" and "tag" extras, attaches the button listeners, highlights the selected button, schedules
 * the fragment swap for 100 ms later and registers a broadcast receiver. Tapping another tab
 * starts that tab's activity, then passes this activity to BaseApplication.clearBackActivity. The
 * cart badge is recounted from BaseApplication.products on resume and on each matching broadcast.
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

public class BaseFifthTabActivity extends BaseFragmentActivity {

    private ImageButton btn1, btn2, btn3, btn4, btn5;
    /**
     * Kept so the anonymous click listeners can hand this activity to
     * BaseApplication.clearBackActivity.
     */
    private BaseFragmentActivity activity = BaseFifthTabActivity.this;
    /**
     * Tag of the fragment currently shown. It starts as the group-buy tag, is the fallback when
     * the intent has no "tag" extra, and is overwritten by changeFragmentAnOnResume.
     */
    private String TAG = GroupBuyFramgment.TAG;

    private FragmentTransaction tr;
    private FragmentManager fm;
    /**
     * The fragment placed in R.id.content by the last swap; the next swap removes it first.
     */
    private Fragment fragment;

    /**
     * Overwritten in getDate from the "tab" extra; values 1 to 5 match btn1 to btn5 in selectTab
     * and in the click guards.
     */
    private int selectTab = 1; //默认第一个
    private String selectTag;
    private Handler handler = new Handler();
    /**
     * The whole extras bundle of the launching intent, later handed to the new fragment as its
     * arguments.
     */
    private Bundle exIntent;
    public BadgeView badgeView;
    private MyReceiver myReceiver = new MyReceiver();
    private View baseHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.pullActivity(BaseFifthTabActivity.this);

        setContentView(R.layout.activity_comm_tab_5);
        CacheService.getLoginUser(BaseFifthTabActivity.this) ;
        // init must run before getDate, because getDate may hide baseHeader, which only init looks
        // up.
        init();
        getDate();
        initClickListener();
        selectTab();
        addContext();
        initReceiver();

    }

    public void getDate() {
        selectTab = getIntent().getIntExtra("tab", 1);
        // A missing "tag" extra falls back to the field's initial value, so a bare launch shows
        // the group-buy fragment with selectTab defaulting to 1.
        selectTag = getIntent().getStringExtra("tag") == null ? TAG : getIntent().getStringExtra("tag");

        exIntent = getIntent().getExtras();
       // Tab 5 shows no shared header.
       if(selectTab==5){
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

        // The badge is anchored to the boundBadge view; only updateBadge later sets its text and
        // visibility.
        badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
        badgeView.setBadgePosition(2);
    }

    public void addContext() {
        // The swap runs 100 ms after onCreate on the handler; onDestroy removes it if it is still
        // pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFragmentAnOnResume(selectTag, exIntent);
            }
        }, 100);
    }

    public void selectTab() {
        // Only the selected tab's button gets a highlighted image, and any other value leaves
        // every button unchanged. The drawables are paired as they stand: button 3 uses tab_05_1,
        // button 4 tab_03_1, button 5 tab_04_1.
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
                // A tab opens only when it is neither this activity's tab nor the fragment already
                // shown. Example: launched with tab 5 and MineFragment.TAG, tapping btn1 starts
                // BaseSlideTabActivity with tab 1. Until the delayed swap runs, though, TAG still
                // holds the group-buy tag, so that tap does nothing.
                if (selectTab != 1 && !TAG.equals(GroupBuyFramgment.TAG)) {
                    Intent intent = new Intent(context, BaseSlideTabActivity.class);
                    intent.putExtra("tab", 1);
                    intent.putExtra("tag", GroupBuyFramgment.TAG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    // Every tab switch ends the same way: start the activity, fade transition,
                    // then clearBackActivity with this activity.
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
                    // btn5 targets this same class, with tab 5 and the mine-fragment tag.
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
     * Shows the fragment for tag in R.id.content and returns it. The previous fragment is removed,
     * and findFragment(tag) supplies a candidate. If that instance is already attached, it is
     * removed too and findFragment(tag, true) supplies another. The chosen fragment replaces the
     * container content and is stored in the fragment and TAG fields. The commit allows state
     * loss, so it can still run after the activity's state has been saved.
     */
    public Fragment changeFragmentAnOnResume(String tag, Bundle exIntent) {
        fm = getSupportFragmentManager();
        tr = fm.beginTransaction();


        //remove(fragment)防止Fragment没有移除出现包含的情况
        if (fragment != null) {
            tr.remove(fragment);
        }

        // This local shadows the field; the field keeps the previous fragment until the assignment
        // below.
        Fragment fragment = findFragment(tag);

        //防止fragment已经被add
        if (fragment.isAdded()) {
            tr.remove(fragment);
            fragment = findFragment(tag, true);
        }

        if (exIntent != null) {
            // The bundle still contains the "tab" and "tag" keys alongside any other extras.
            fragment.setArguments(exIntent);
        }


        tr.replace(R.id.content, fragment, tag);
        this.fragment = fragment;
        this.TAG = tag;
        tr.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Delegates to the base class's two-argument findFragment with false.
     */
    public Fragment findFragment(String tag) {
        return findFragment(tag, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadge();
    }

    private void updateBadge() {
        // Sums the quantity of every cart line. Example: lines with 2 and 3 show "5"; lines that
        // are all 0 show the badge and then hide it at once.
        int num = 0;
        if (BaseApplication.products.size() > 0) {
            for (CartProduct product : BaseApplication.products) {
                num += product.getNum();
            }
            badgeView.setText(String.valueOf(num));
            badgeView.show();

            if(num==0) {
                badgeView.hide();
            }
        } else {
            badgeView.hide();
        }
    }

    public void initReceiver() {
        myReceiver.setOnReceive(new MyReceiver.Receive() {
            @Override
            public void callBack(Context context, Intent intent) {
                // Every "com.quabelor.service.receiver" broadcast recounts the cart and refreshes
                // the badge.
                updateBadge();
            }
        });
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quabelor.service.receiver");
        registerReceiver(myReceiver, filter);
    }


    /**
     * The intent is built from the given activity but started from this one, using the same "tab"
     * and "tag" keys that getDate reads.
     */
    public void startTabActivity(Activity activity, int tab, String tag) {
        Intent intent = new Intent(activity, BaseFifthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key's down event is consumed here; other keys and actions go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A pending cart flag becomes a CartAddEvent(true) on the event bus and is cleared
            // before the activity finishes.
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
        // Drops the delayed fragment swap if it has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheService.getLoginUser(this) ;
    }

}
