/*
 * Hosts a single list fragment in R.id.fragmentLayout, chosen once in onCreate. A VIEW intent
 * picks the fragment by matching its URI path, and any other intent picks it from the int extra
 * "tab". Opening the order page through a URI sets isBackToMe, which makes the back key navigate
 * through Nav to a fixed web page instead of closing the activity.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.BadgeView;
import com.quabelor.vecn.fragment.CouponFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.MyOrderFragment;
import com.quabelor.vecn.nav.Nav;

public class FragmentNavActivity extends BaseFragmentActivity {

    public final static int GOODSLIST = 0;
    public final static int MYORDER = 1;
    public final static int COUPON = 2;

    public BadgeView badgeView;
    /**
     * Kept so the back-key handler can pass this activity to Nav.
     */
    private BaseFragmentActivity activity = this;
    /**
     * Set only when the order list was opened from a URI.
     */
    private boolean isBackToMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: the page is added afresh below, and restored order tabs would hide its lists.
        super.onCreate(null);
        this.setContentView(R.layout.activity_list);

        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra defaults to 0, which is GOODSLIST.
            int tab = intent.getIntExtra("tab", 0);
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                Log.e("VECN", "FragmentNav uri: " + uri + " tabName: " + (uri != null ? uri.getPath() : null));
                if (uri != null) {
                    // Paths are tested in this order and by substring, so the first file name
                    // found decides; a path that matches none adds no fragment.
                    if(uri.getPath().contains("my_order.html")) {
                        MyOrderFragment myOrderFragment = new MyOrderFragment();
                        isBackToMe = true;
                        // commitAllowingStateLoss lets the add go through even if the activity
                        // state has already been saved.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragmentLayout, myOrderFragment)
                                .commitAllowingStateLoss();

                    } else if(uri.getPath().contains("coupon.html")) {
                        CouponFragment myCouponListFragment = new CouponFragment();
                        Bundle bundle = new Bundle();
                        // Built from a fresh Bundle, so the coupon page gets only DATA_TYPE 0
                        // here, while the tab route below also passes on the intent's extras.
                        bundle.putInt(CouponFragment.DATA_TYPE, 0);
                        myCouponListFragment.setArguments(bundle);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragmentLayout, myCouponListFragment)
                                .commitAllowingStateLoss();

                    } else if(uri.getPath().contains("list.html")) {
                        GoodsListFragment goodsListFragment = new GoodsListFragment();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragmentLayout, goodsListFragment)
                                .commitAllowingStateLoss();
                    }
                }
            } else {
                if (tab == GOODSLIST) {
                    GoodsListFragment goodsListFragment = new GoodsListFragment();
                    // Passes all intent extras on as arguments, whereas the URI route above gives
                    // the goods list none.
                    goodsListFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragmentLayout, goodsListFragment)
                            .commitAllowingStateLoss();
                } else if (tab == COUPON) {
                    CouponFragment myCouponListFragment = new CouponFragment();
                    Bundle bundle = getIntent().getExtras();
                    bundle.putInt(CouponFragment.DATA_TYPE, 0);
                    myCouponListFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragmentLayout, myCouponListFragment)
                            .commitAllowingStateLoss();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only on the URI-opened order page; every other case falls through to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && isBackToMe) {
            Nav.from(activity).toUri("http://h5.shop.example/myve.html");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * No view in this activity registers it as a click listener, so there is nothing to handle.
     */
    @Override
    public void onClick(View v) {

    }
}
