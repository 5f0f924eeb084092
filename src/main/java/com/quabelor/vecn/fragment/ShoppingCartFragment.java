/*
 * Shows the shopping cart as two groups, normal and overseas goods, whose data sits in static
 * BaseApplication fields: the product groups, the goods lists, the cart_info totals and the
 * isNormal tab flag. On creation, and on a CartAddEvent marked fresh, initNewData checks the
 * network and the login, then asks ShoppingCartService to load the cart. On success, initCartInfo
 * flattens the selected group into cartGoods for the adapter and fills in the totals. cartIsNull
 * then picks the tab, toggles the empty-cart view and sets the badge count on the host activity.
 * Edits come back through update(), and checkout hands the selected group's totals to
 * CartOrderActivity.
 */
package com.quabelor.vecn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BottomNavActivity;
import com.quabelor.vecn.activity.CartOrderActivity;
import com.quabelor.vecn.activity.SwipeBackActivity;
import com.quabelor.vecn.adapter.ShoppingCartAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.callback.ShoppingCartCallback;
import com.quabelor.vecn.custom.MyList;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.event.CartAddEvent;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.service.ShoppingCartService;
import com.quabelor.vecn.utils.Util;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 购物车界面
 */
public class ShoppingCartFragment extends BaseFragment implements ShoppingCartCallback {

    public static String TAG = ShoppingCartFragment.class.getName();

    /**
     * Host activity cast once; its cartHot badge is shown, hidden and given the item count here.
     */
    public BottomNavActivity activity;

    public ListView detailsListView;
    public TextView tvTotalPay;
    public TextView tvDiscountPay;
    public Button btnPay;
    public Button btnGoHome;
    public LinearLayout llContent;
    private RelativeLayout rlShoppingPay;
    public Button btnNormal;
    public Button btnOversea;
    public LinearLayout llCartTab;
    /**
     * Inflated root kept for view lookups; cartIsNull does nothing while it is still null.
     */
    private View view;

    /**
     * Flattened goods of the selected tab that the adapter displays; removing from it fires
     * cartIsNull through the listener set in initListener.
     */
    private MyList cartGoods = new MyList();
    /**
     * Scratch list reused for each product group in addSourceForGood and cleared before each
     * group.
     */
    private List<CartGood> temGoods = new ArrayList<CartGood>();
    private ShoppingCartAdapter shoppingCartAdapter;
    private TitleBar titlebar;

    public boolean isFromDetail = false;

    /**
     * 购物车 fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopping_cart, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards against registering a second time when the activity is created again for this
        // fragment.
        if (!EventBusManager.getEventBust().isRegistered(this)) {
            EventBusManager.getEventBust().register(this);
        }
        // Must come before initView, which reads activity.cartHot and passes activity to the
        // adapter.
        activity = (BottomNavActivity)getActivity();
        MobclickAgent.onEvent(activity, "page_cart");
        initView();
        initListener();
        initNewData();
    }

    private void initView() {
        // 列表
        detailsListView = (ListView) view.findViewById(R.id.cart_detail_list);

        // 底部文字和按钮
        tvTotalPay = (TextView) view.findViewById(R.id.tv_shopping_cart_total_pay);
        tvDiscountPay = (TextView) view.findViewById(R.id.tv_shopping_cart_discount_pay);
        btnPay = (Button) view.findViewById(R.id.btn_shopping_button_pay);
        btnGoHome = (Button) view.findViewById(R.id.btn_go_home);
        titlebar = (TitleBar) view.findViewById(R.id.titlebar);
        rlShoppingPay = (RelativeLayout) view.findViewById(R.id.rl_shopping_cart_pay);
        llContent = (LinearLayout) view.findViewById(R.id.cart_content);
        llCartTab = (LinearLayout) view.findViewById(R.id.cart_tab);
        btnNormal = (Button) view.findViewById(R.id.btn_normal);
        btnOversea = (Button) view.findViewById(R.id.btn_oversea);

        // The pay bar stays hidden until totals are known; setSumPayText and initCartText show it.
        rlShoppingPay.setVisibility(View.GONE);

        // The back arrow appears only when the host intent carries isFromDetail=true.
        if (((BottomNavActivity)getActivity()).getExIntent().getBooleanExtra("isFromDetail", false)) {
            titlebar.showLeft();
        } else {
            titlebar.hideLeft();
        }

        activity.cartHot.setVisibility(View.GONE);
        ((SwipeBackActivity) getActivity()).setSwipeBackEnable(false);
        shoppingCartAdapter = new ShoppingCartAdapter(activity, cartGoods);
        shoppingCartAdapter.setShoppingCartCallback(this);
        detailsListView.setAdapter(shoppingCartAdapter);

    }

    private void initListener() {
        // A removal from cartGoods re-runs cartIsNull, so the tabs, empty view and badge follow
        // deletions.
        cartGoods.setListListener(new MyList.ListListener() {
            @Override
            public void onRemove() {
                cartIsNull();
            }
        });
        // All four buttons share this fragment as their listener; onClick dispatches on the view
        // id.
        btnPay.setOnClickListener(this);
        btnGoHome.setOnClickListener(this);
        btnNormal.setOnClickListener(this);
        btnOversea.setOnClickListener(this);
    }

    /******************************************* 数据初始化 **********************************************/
    /**
     * 重新获取购物车数据！eventbus
     */
    public void onEventMainThread(CartAddEvent event) {
        // Events without isFresh are ignored.
        if (event.isFresh) {
            initNewData();
        }
    }

    /**
     * 购物车data
     */
    public void initNewData() {
        // 无网络时的提示
        if (!ConnectionUtil.haveConnection(getActivity())) {
            // Offline path: show the empty view, hide the tabs, pay bar and badge, toast a hint
            // and send no request.
            view.findViewById(R.id.cart_content).setVisibility(View.GONE);
            view.findViewById(R.id.cart_null).setVisibility(View.VISIBLE);
            llCartTab.setVisibility(View.GONE);
            rlShoppingPay.setVisibility(View.GONE);
            activity.cartHot.setVisibility(View.GONE);
            hideLoading();
            UIUtil.toast(getActivity(), "无网络状态，请检查");
            return;
        }

        // With no logged-in user or no access token, nothing is requested; cartIsNull just renders
        // what the static lists already hold.
        if (BaseApplication.getUser_2() == null || BaseApplication.getUser_2().getAccessToken() == null) {
            cartIsNull();
            return;
        }

        // 获取购物车数据
        ShoppingCartService.getCartData_new(activity, new ShoppingCartService.GetCartListener() {

            @Override
            public void beforeModifyCart() {
                // While the request runs, both the content and the empty view are hidden behind
                // the loading indicator.
                view.findViewById(R.id.cart_content).setVisibility(View.GONE);
                view.findViewById(R.id.cart_null).setVisibility(View.GONE);
                showLoading(false);
            }

            @Override
            public void afterModifyCart(boolean isSuccess, Object object) {
                // cartIsNull and hideLoading run even on failure, so the screen always reflects
                // the static lists afterwards.
                if (isSuccess) {
                    initCartInfo();
                }
                cartIsNull();
                hideLoading();
            }
        });
    }

    private void initCartInfo() {
        // 标题
        if (((BottomNavActivity) getActivity()).getExIntent().getBooleanExtra("isFromDetail", false)) {
            titlebar.showLeft();
        } else {
            titlebar.hideLeft();
        }

        // Shown up front; setSumPayText below may hide it again if the selected total is not
        // positive.
        rlShoppingPay.setVisibility(View.VISIBLE);

        // The tab bar appears only when both groups have products; the selected tab follows
        // isNormal.
        if (BaseApplication.normal_products.size() > 0 && BaseApplication.sea_products.size() > 0) {
            llCartTab.setVisibility(View.VISIBLE);
            if (BaseApplication.isNormal) {
                tabSelect(0);
            } else {
                tabSelect(1);
            }
        } else {
            llCartTab.setVisibility(View.GONE);
        }

        // cartGoods is refilled before the adapter is notified, and origin sums are computed
        // before setSumPayText, because the discount is origin sum minus total.
        addSourceForGood();
        shoppingCartAdapter.notifyDataSetChanged();

        //钱
        calcSumOfPrice();
        setSumPayText();
        setTextTab();

    }

    public void cartIsNull() {

        // Also reached through onResume and the list listener, which may fire before or after the
        // view exists.
        if (view == null) {
            return;
        }

        if (BaseApplication.normal_products.size() > 0 && BaseApplication.sea_products.size() > 0) {
            llCartTab.setVisibility(View.VISIBLE);
        } else {
            llCartTab.setVisibility(View.GONE);
        }
        // Tab visibility is decided from the product groups, but tab choice from the goods lists.
        // For example, with isNormal true, normal_goods empty and sea_goods non-empty, the flag is
        // flipped and the overseas tab is selected.
        if (BaseApplication.normal_products.size() > 0 || BaseApplication.sea_products.size() > 0) {
            if (BaseApplication.isNormal) {
                if (BaseApplication.normal_goods.size() > 0) {
                    tabSelect(0);
                } else {
                    BaseApplication.isNormal = false;
                    tabSelect(1);
                }
            } else {
                if (BaseApplication.sea_goods.size() > 0) {
                    tabSelect(1);
                } else {
                    BaseApplication.isNormal = true;
                    tabSelect(0);
                }
            }

            initCartText();
            view.findViewById(R.id.cart_content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cart_null).setVisibility(View.GONE);
        } else {
            initCartText();
            view.findViewById(R.id.cart_content).setVisibility(View.GONE);
            view.findViewById(R.id.cart_null).setVisibility(View.VISIBLE);
        }
    }

    public void initCartText() {
        // Sums getNum over both goods lists for the badge. For example, quantities 2 and 3 in
        // normal plus 1 overseas gives "6". A sum of 0 hides both the badge and the pay bar.
        int total = 0;
        if (BaseApplication.normal_goods.size() > 0 || BaseApplication.sea_goods.size() > 0) {
            if (BaseApplication.normal_goods.size() > 0) {
                for (CartGood product : BaseApplication.normal_goods) {
                    total += product.getNum();
                }
            }
            if (BaseApplication.sea_goods.size() > 0) {
                for (CartGood product : BaseApplication.sea_goods) {
                    total += product.getNum();
                }
            }
            activity.cartHot.setText(String.valueOf(total));
            activity.cartHot.setVisibility(View.VISIBLE);
            rlShoppingPay.setVisibility(View.VISIBLE);
            if (total == 0) {
                activity.cartHot.setVisibility(View.GONE);
                rlShoppingPay.setVisibility(View.GONE);
            }
        } else {
            activity.cartHot.setVisibility(View.GONE);
            rlShoppingPay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code is 0, the value of Activity.RESULT_CANCELED.
        if (resultCode == 0) {
            initNewData();
        }
    }

    /********************************************************************************/

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_normal:
                tabSelect(0);
                break;
            case R.id.btn_oversea:
                tabSelect(1);
                break;
            // 结算按钮
            case R.id.btn_shopping_button_pay:
                Intent intent = new Intent(getActivity(), CartOrderActivity.class);
                // The normal tab passes the normal totals. The overseas tab proceeds only when
                // is_sea_order is empty, "1" or "true"; for example "0" shows sea_limit_message
                // (or an empty toast if it is null) and stays on the cart.
                if (BaseApplication.isNormal) {
                    intent.putExtra("free_ship_price", BaseApplication.cart_info.getFree_ship_price());
                    intent.putExtra("free_ship", BaseApplication.cart_info.getFree_ship());
                    intent.putExtra("free_ship_info", BaseApplication.cart_info.getNofree_ship_info());
                    intent.putExtra("sum", String.valueOf(BaseApplication.cart_info.getTotal_price()));
                    intent.putExtra("sum_discount", BaseApplication.cart_info.getSum_discount());
                } else {
                    if (!TextUtils.isEmpty(BaseApplication.cart_info.getIs_sea_order())
                            && !"1".equals(BaseApplication.cart_info.getIs_sea_order())
                            && !"true".equals(BaseApplication.cart_info.getIs_sea_order())) {
                        UIUtil.toast(getActivity(), BaseApplication.cart_info.getSea_limit_message() == null ? "" : BaseApplication.cart_info.getSea_limit_message());
                        return;
                    } else {
                        intent.putExtra("free_ship_price", BaseApplication.cart_info.getSea_free_ship_price());
                        intent.putExtra("free_ship", BaseApplication.cart_info.getSea_free_ship());
                        intent.putExtra("free_ship_info", BaseApplication.cart_info.getSea_nofree_ship_info());
                        intent.putExtra("sum", String.valueOf(BaseApplication.cart_info.getSea_total_price()));
                        intent.putExtra("sum_discount", BaseApplication.cart_info.getSea_sum_discount());
                    }
                }
                // Tells the order screen which group is being checked out: true means normal
                // goods.
                intent.putExtra("type", BaseApplication.isNormal);
                getActivity().startActivity(intent);
                break;
            // 去逛逛
            case R.id.btn_go_home:
                ((BottomNavActivity) getActivity()).setTabSelection(0);
                break;
            default:
                break;
        }
    }

    // 普通/海淘商品 tab
    public void tabSelect(int index) {
        // Sets the global flag, swaps the filled and outlined button drawables and text colours,
        // refreshes the pay text and refills cartGoods for the chosen group.
        switch (index) {
            case 0:
                BaseApplication.isNormal = true;
                btnNormal.setBackgroundResource(R.drawable.shape_shopping_full_red_left);
                btnOversea.setBackgroundResource(R.drawable.shape_shopping_border_red_right);
                btnNormal.setTextColor(getResources().getColor(R.color.white));
                btnOversea.setTextColor(getResources().getColor(R.color.red));
                setSumPayText();
                addSourceForGood();
                break;
            case 1:
                BaseApplication.isNormal = false;
                btnNormal.setBackgroundResource(R.drawable.shape_shopping_border_red_left);
                btnOversea.setBackgroundResource(R.drawable.shape_shopping_full_red_right);
                btnNormal.setTextColor(getResources().getColor(R.color.red));
                btnOversea.setTextColor(getResources().getColor(R.color.white));
                setSumPayText();


                addSourceForGood();

                break;
            default:
                break;
        }
        // Setting the adapter again makes the ListView rebuild its rows from the refilled
        // cartGoods; this is skipped until initView has created the adapter.
        if (shoppingCartAdapter != null) {
            detailsListView.setAdapter(shoppingCartAdapter);
        }
    }

    // add source
    private void addSourceForGood() {
        // Rebuilds cartGoods from the selected group's products. For example, group A with 2
        // orders and group B with 3 gives 5 entries with positions 0,1,0,1,2. Only the first good
        // of each group carries a Source, with the group's index, id, name, cash flag and that
        // tab's shipping rules.
        cartGoods.clear();
        if (BaseApplication.isNormal) {
            if (BaseApplication.normal_products.size() > 0) {
                for (int i = 0; i < BaseApplication.normal_products.size(); i++) {
                    if (temGoods.size() > 0) {
                        temGoods.clear();
                    }
                    // Groups with null or empty orders are skipped, so Source positions can jump,
                    // for example 0 then 2.
                    if (BaseApplication.normal_products.get(i).getOrders() != null && BaseApplication.normal_products.get(i).getOrders().length > 0) {
                        temGoods.addAll(Arrays.asList(BaseApplication.normal_products.get(i).getOrders()));
                        // Source is an inner class of CartGood, so it needs an enclosing good; the
                        // goods here are the same objects held in the static product groups.
                        CartGood.Source source = temGoods.get(0).new Source();
                        source.setPosition(i);
                        source.setId(BaseApplication.normal_products.get(i).getId());
                        source.setName(BaseApplication.normal_products.get(i).getName());
                        source.setIs_allow_cash(BaseApplication.normal_products.get(i).isIs_allow_cash());
                        source.setFree_ship(BaseApplication.cart_info.getFree_ship());
                        source.setFree_ship_price(BaseApplication.cart_info.getFree_ship_price());
                        source.setNofree_ship_info(BaseApplication.cart_info.getNofree_ship_info());
                        temGoods.get(0).setSource(source);

                        for (int j = 0; j < temGoods.size(); j++) {
                            temGoods.get(j).setSourceId(BaseApplication.normal_products.get(i).getId());
                            // Position is within the group, not within cartGoods.
                            temGoods.get(j).setPosition(j);
                        }
                        cartGoods.addAll(temGoods);
                    }


                }
            }
        } else {
            // Same flattening as above, but using the overseas groups and the sea_* shipping
            // fields of cart_info.
            if (BaseApplication.sea_products.size() > 0) {
                for (int i = 0; i < BaseApplication.sea_products.size(); i++) {
                    if (temGoods.size() > 0) {
                        temGoods.clear();
                    }
                    if (BaseApplication.sea_products.get(i).getOrders() != null && BaseApplication.sea_products.get(i).getOrders().length > 0) {
                        temGoods.addAll(Arrays.asList(BaseApplication.sea_products.get(i).getOrders()));
                        CartGood.Source source = temGoods.get(0).new Source();
                        source.setPosition(i);
                        source.setId(BaseApplication.sea_products.get(i).getId());
                        source.setName(BaseApplication.sea_products.get(i).getName());
                        source.setIs_allow_cash(BaseApplication.sea_products.get(i).isIs_allow_cash());
                        source.setFree_ship(BaseApplication.cart_info.getSea_free_ship());
                        source.setFree_ship_price(BaseApplication.cart_info.getSea_free_ship_price());
                        source.setNofree_ship_info(BaseApplication.cart_info.getSea_nofree_ship_info());
                        temGoods.get(0).setSource(source);

                        for (int j = 0; j < temGoods.size(); j++) {
                            temGoods.get(j).setSourceId(BaseApplication.sea_products.get(i).getId());
                            temGoods.get(j).setPosition(j);
                        }
                        cartGoods.addAll(temGoods);
                    }

                }
            }
        }
    }

    private void calcSumOfPrice() {
        // Computes list-price sums as num × origin_price, for example 2×10.5 + 1×4 = 25.0. When a
        // list is empty, the stored sum keeps its earlier value.
        double origin_price = 0;
        float origin_sum = 0;
        if (BaseApplication.normal_goods.size() > 0) {
            for (int i = 0; i < BaseApplication.normal_goods.size(); i++) {
                origin_price = BaseApplication.normal_goods.get(i).getOrigin_price();
                origin_sum += BaseApplication.normal_goods.get(i).getNum() * origin_price;
            }
            BaseApplication.cart_info.setNormal_origin_sum(origin_sum);
        }
        // Reset so the overseas pass starts from zero.
        origin_price = 0;
        origin_sum = 0;
        // This pass is gated on sea_products but iterates sea_goods.
        if (BaseApplication.sea_products.size() > 0) {
            for (int i = 0; i < BaseApplication.sea_goods.size(); i++) {
                origin_price = BaseApplication.sea_goods.get(i).getOrigin_price();
                origin_sum += BaseApplication.sea_goods.get(i).getNum() * origin_price;
            }
            BaseApplication.cart_info.setSea_origin_sum(origin_sum);
        }
    }


    public void setSumPayText() {
        try {
            // Totals arrive as strings and are parsed here. A total ≤ 0 hides the pay bar;
            // otherwise the discount is origin sum minus total, so an origin of 25.00 with a total
            // of 21.50 shows "￥3.50".
            if (BaseApplication.isNormal) {
                if (Float.parseFloat(BaseApplication.cart_info.getTotal_price()) <= 0) {
                    rlShoppingPay.setVisibility(View.GONE);
                } else {
                    rlShoppingPay.setVisibility(View.VISIBLE);
                    tvTotalPay.setText("￥" + String.format("%.2f", Float.parseFloat(BaseApplication.cart_info.getTotal_price())));
                    tvDiscountPay.setText("￥" + String.format("%.2f", (BaseApplication.cart_info.getNormal_origin_sum() - Float.parseFloat(BaseApplication.cart_info.getTotal_price()))));
                }
            } else {
                if (Float.parseFloat(BaseApplication.cart_info.getSea_total_price()) <= 0) {
                    rlShoppingPay.setVisibility(View.GONE);
                } else {
                    rlShoppingPay.setVisibility(View.VISIBLE);
                    tvTotalPay.setText("￥" + String.format("%.2f", Float.parseFloat(BaseApplication.cart_info.getSea_total_price())));
                    tvDiscountPay.setText("￥" + String.format("%.2f", (BaseApplication.cart_info.getSea_origin_sum() - Float.parseFloat(BaseApplication.cart_info.getSea_total_price()))));
                }
            }
        } catch (Exception e) {

        }
    }

    // 设置 tab 的金额
    public void setTextTab() {
        // Both tab labels always show their group's total, whichever tab is selected.
        btnNormal.setText(String.valueOf("普通商品（￥" + Util.formatPrice(BaseApplication.cart_info.getTotal_price())) + "）");
        btnOversea.setText(String.valueOf("海淘商品（￥" + Util.formatPrice(BaseApplication.cart_info.getSea_total_price())) + "）");
    }


    /************************************************************************************/
    @Override
    public void update() {
        // ShoppingCartCallback hook, registered on the adapter in initView. It recomputes origin
        // sums first, then the labels and pay text, then lets cartIsNull settle the tab, empty
        // view and badge.
        calcSumOfPrice();
        setTextTab();
        setSumPayText();
        cartIsNull();
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        // Unregisters through EventBus.getDefault(), while registration went through
        // EventBusManager.getEventBust().
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the tab, empty view and badge from the static data without a request, so cart
        // changes made elsewhere appear on return.
        cartIsNull();
        // Page timing, paired with onPageEnd in onPause under the same "page_cart" name.
        TCAgent.onPageStart( getActivity(), "page_cart");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd( getActivity(), "page_cart");
    }

}
