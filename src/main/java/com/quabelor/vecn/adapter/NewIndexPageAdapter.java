/*
 * Builds the scrolling home screen list from one row layout whose sections are shown or hidden by
 * position: row 0 is an endless banner pager with dot indicators, row 1 is a shortcut and category
 * grid, then one row per index group, then one row per product. Clicks on these rows open goods
 * lists, product details, a browser, tab screens, or start a two-step flash sale check that calls
 * checkUser and then initFlashData. Product rows format prices and discounts from doubles and can
 * add an item to the cart, which shows a blocking loading dialog and an animation. The adapter
 * keeps the lists passed to its constructor and reads them on every call.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.BitmapUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BrowserActivity;
import com.quabelor.vecn.activity.FlashBeginActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.quabelor.vecn.activity.base.BaseSlideTabActivity;
import com.quabelor.vecn.anim.AddCarAnim;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildGridView;
import com.quabelor.vecn.custom.ChildViewPager;
import com.quabelor.vecn.fragment.FavoriteFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.MyCouponListFragment;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Cate;
import com.quabelor.vecn.model.IndexGroup;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.ShoppingCartService;
import com.quabelor.vecn.service.UserService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:首页的适配器
 */
public class NewIndexPageAdapter extends BaseAdapter {
    /**
     * Hosting activity; it inflates rows, starts every screen and is cast to BaseSlideTabActivity
     * after a cart add.
     */
    private Activity activity;
    /**
     * Banners for the pager in row 0; an empty list gives the pager zero pages.
     */
    private List<Banner> mBanners;
    private List<Cate> cates;
    /**
     * Index groups, shown from row 2 onward in list order.
     */
    private List<IndexGroup> indexGroups;
    /**
     * Products, shown after the last index group row.
     */
    private List<Product> products;
    /**
     * Set to the bitmap for a group image when a group row is clicked, and read by saveBitmap.
     */
    private Bitmap mBitmap;
    /**
     * Set to a banner's image URL when a type "2" banner is clicked.
     */
    private String select;

    /**
     * The loading dialog currently shown by showHoldLoading, or null once hideHoldLoading has run.
     */
    private Dialog dialog;
    /**
     * Cart animation helper, created and initialised once per adapter.
     */
    private AddCarAnim addCarAnim;

    /**
     * The adapter stores the list references as given, so the lists must be non-null and later
     * changes to them appear after the list view is refreshed.
     */
    public NewIndexPageAdapter(Activity activity, List<Banner> mBanner, List<Cate> cates, List<IndexGroup> indexGroups,
                               List<Product> products) {
        this.activity = activity;
        this.mBanners = mBanner;
        this.cates = cates;
        this.indexGroups = indexGroups;
        this.products = products;

        addCarAnim = new AddCarAnim(activity);
        addCarAnim.init();
    }

    @Override
    public int getCount() {
        // Two fixed rows (banner and shortcuts) plus one row per group and per product; for
        // example 3 groups and 4 products give 9 rows.
        return 2 + indexGroups.size() + products.size();
    }

    /**
     * Maps a row to its data: rows 2 to groups+1 are groups and the rows after them are products;
     * with 3 groups, row 5 is product 0.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 2 && position < indexGroups.size() + 2) {
            return indexGroups.get(position - 2);
        } else if (position >= indexGroups.size() + 2 && position < indexGroups.size() + 2 + products.size()) {
            return products.get(position - 2 - indexGroups.size());
        }
        // Rows 0 and 1 have no single backing object, and neither does a position past the end.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row uses the same layout and hides the sections it does not need, so every branch must
     * set the visibility of all five sections or a recycled view can keep a section from its
     * previous row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and reused; the holder caches the child view lookups in the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_new_index, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears any row click listener left by a recycled group or product row, because the
        // banner and shortcut rows do not set one.
        convertView.setOnClickListener(null);
        // Banner row: a new pager adapter and new dot views are built every time this row is
        // bound.
        if (position == 0) {
            holder.getGroupViewPager().setVisibility(View.VISIBLE);
            holder.getCateExtratLayout().setVisibility(View.GONE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.GONE);
            holder.getIndexProductBug().setVisibility(View.GONE);

            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
            // One dot per banner; initBanners fills the array.
            final ImageView[] imageViews = new ImageView[mBanners.size()];

            int width = AndroidUtil.getDisplayMetrics(activity).widthPixels;
            // Keeps a 640:246 aspect ratio; on a 1080 px wide screen the pager is 1080 * 246 / 640
            // = 415 px tall after integer division.
            int height = width * 246 / 640;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            holder.getViewPager().setLayoutParams(params);
            // The first banner starts selected, so dot 0 is the initial old position.
            int oldPosition = 0;
            /**
             * 初始化图片资源
             */
            initBanners(imageViews, holder.getPointLayout(), viewPagerAdapter,
                    oldPosition, holder.getViewPager(), new NavigationPageChangeListener() {
                        // Listener-local copies of the dots and the selected dot, shadowing the
                        // adapter's variables so each bound pager tracks its own selection.
                        ImageView[] imageViews;
                        int oldPosition;

                        @Override
                        public void setNavigationPageChangeListener(ChildViewPager viewPager, List<Banner> images, ImageView[] imagesViews, int oldPos) {
                            this.imageViews = imagesViews;
                            this.oldPosition = oldPos;
                            viewPager.setOnPageChangeListener(
                                    new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrollStateChanged(int arg0) {
                                        }

                                        @Override
                                        public void onPageScrolled(int arg0, float arg1,
                                                                   int arg2) {
                                        }

                                        @Override
                                        public void onPageSelected(int arg0) {
                                            // Guards the modulo below against division by zero
                                            // when the banner list is empty.
                                            if (mBanners.size() == 0) {
                                                return;
                                            }
                                            // Pager pages are far more numerous than banners; page
                                            // 1001 with 3 banners maps to banner 2.
                                            final int position = arg0
                                                    % mBanners.size();
                                            // Each pass clears the previously selected dot and
                                            // marks the new one, so the final state is the same as
                                            // after one pass.
                                            for (int i = 0; i < imageViews.length; i++) {
                                                imageViews[oldPosition].setBackgroundResource(R.drawable.point0);
                                                imageViews[position]
                                                        .setBackgroundResource(R.drawable.point1);//选中状态
                                            }
                                            // Remembered so the next page change can clear this
                                            // dot.
                                            oldPosition = position;
                                        }
                                    });
                        }
                    });
        } else if (position == 1) {
            //扩展
            holder.getGroupViewPager().setVisibility(View.GONE);
            // Shortcut row: shows the quick-buy, wish-list and coupon entries plus the category
            // grid.
            holder.getCateExtratLayout().setVisibility(View.VISIBLE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.GONE);
            holder.getIndexProductBug().setVisibility(View.GONE);
            // Quick buy runs the flash sale eligibility check only when UserService.isNeedLogin
            // returns true for this activity.
            holder.getQuickBuyLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserService.isNeedLogin(activity)) {
                        checkUser();
                    }
                }
            });
            // Opens tab 5 with the favorites fragment, again only when isNeedLogin returns true.
            holder.getDreamBillLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserService.isNeedLogin(activity)) {
                        startTabActivity(activity, 5, FavoriteFragment.TAG);
                    }
                }
            });
            // Opens tab 5 with the coupon list fragment under the same isNeedLogin check.
            holder.getCouponLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserService.isNeedLogin(activity)) {
                        startTabActivity(activity, 5, MyCouponListFragment.TAG);
                    }
                }
            });
            // A new category adapter is attached on each bind, over the same cates list.
            holder.getCateGridView().setAdapter(new CateAdapter(activity, cates));
        } else if (position >= 2 && position < indexGroups.size() + 2) {
            // Index group row.
            holder.getGroupViewPager().setVisibility(View.GONE);
            holder.getCateExtratLayout().setVisibility(View.GONE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.VISIBLE);
            holder.getIndexProductBug().setVisibility(View.GONE);

            // The group section title is shown only above the first group row.
            if (position == 2) {
                holder.getGroupTitleView().setVisibility(View.VISIBLE);
            } else {
                holder.getGroupTitleView().setVisibility(View.GONE);
            }

            // The cast holds because this branch covers exactly the positions getItem maps to
            // groups.
            final IndexGroup banner = (IndexGroup) getItem(position);
            ImageView groupView = holder.getGroupBuyView();
            // Sets the placeholder first so a recycled view does not show the previous row's
            // picture while the new one loads.
            groupView.setImageResource(R.drawable.place_616x200);

            // Image width is the screen width minus 16 dp of side margins.
            int width = AndroidUtil.getDisplayMetrics(activity).widthPixels - AndroidUtil.dpToPx(16, activity);
            // Keeps a 600:296 ratio; a 1032 px width gives 1032 * 296 / 600 = 509 px.
            int height = width * 296 / 600;

            groupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            final String url = banner.getImgurl();
            groupView.setTag(url);
            VolleyTool.getInstance(activity).displayImage(url, groupView, width, height, false);
            // Only the last group row gets bottom padding, which separates the groups from the
            // products below them.
            if (position == indexGroups.size() + 1) {
                holder.getItemGroupLayout().setPadding(10, 10, 10, 10);
            } else {
                holder.getItemGroupLayout().setPadding(10, 10, 10, 0);
            }
            // Opens the goods list in tab 1 filtered by this group's id, passing its name as the
            // title and its image URL.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "brandId");
                    intent.putExtra("brandId", banner.getId());
                    intent.putExtra("title", banner.getName());
                    intent.putExtra("page", 1);
                    // Loads the group image bitmap into the mBitmap field before the screen
                    // change; the log records whether it came back null.
                    mBitmap = BitmapUtil.getBitmapByUrl(url);
                    Log.e("isImgeNull", mBitmap == null ? "true" : "false");
                    intent.putExtra("imgurl", url);
                    startTabActivity(activity, 1, GoodsListFragment.TAG, intent);
                }
            });
        } else if (position >= indexGroups.size() + 2 && position < 2 + indexGroups.size() + products.size()) {
            // Product row.
            holder.getGroupViewPager().setVisibility(View.GONE);
            holder.getCateExtratLayout().setVisibility(View.GONE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.GONE);
            holder.getIndexProductBug().setVisibility(View.VISIBLE);
            // The product section title is shown only above the first product row.
            if (position == indexGroups.size() + 2) {
                holder.getProductTitleView().setVisibility(View.VISIBLE);
            } else {
                holder.getProductTitleView().setVisibility(View.GONE);
            }
            // The cast holds because this branch covers exactly the positions getItem maps to
            // products.
            final Product product = (Product) getItem(position);
            TextView priceView = holder.getPriceView();
            // Prices are doubles, so String.valueOf gives "59.0" for 59; the step below cuts the
            // last two characters when the text ends in "0", giving "59", while "59.5" is kept.
            CharSequence s = String.valueOf(product.getCurrent_price());
            if (product.getCurrent_price() == 0) s = "0";
            else if (s.subSequence(s.length() - 1, s.length()).equals("0"))
                s = s.subSequence(0, s.length() - 2);
            priceView.setText(s);
            // A badge is shown when any of the four flags is "1"; when several are set, phone
            // price wins, then new, then best, then today.
            if (product.getIs_phone_price() != null && product.getIs_phone_price().equals("1") ||
                    product.getIs_new() != null && product.getIs_new().equals("1")
                    || product.getIs_best() != null && product.getIs_best().equals("1")
                    || product.getIs_today() != null && product.getIs_today().equals("1")) {
                // The phone-price extras are hidden here and shown again only in the phone-price
                // branch, so a recycled row does not keep them.
                holder.getIconView().setVisibility(View.VISIBLE);
                holder.getDiscut_phone().setVisibility(View.GONE);
                holder.getDiscut_blue().setVisibility(View.GONE);
                holder.getDiscountView().setVisibility(View.VISIBLE);
                // Phone-price branch: the main price becomes the phone price and two extra labels
                // show the website price and the saving.
                if ("1".equals(product.getIs_phone_price())) {
                    // Saving is website price minus phone price; for 99.5 and 89 it is 10.5.
                    double afterDiscuntPrice = product.getCurrent_price() - product.getPhone_price();
                    s = String.valueOf(product.getCurrent_price());
                    CharSequence s1 = s;
                    // Two decimals, so a saving of 10.5 formats as "10.50" and 10 as "10.00".
                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                    String delta = df.format(afterDiscuntPrice);
                    s = String.valueOf(product.getPhone_price());
                    // The percentage discount label is hidden in this branch.
                    holder.getDiscountView().setVisibility(View.GONE);
                    holder.getIconView().setImageResource(R.drawable.mobile_price_icon);
                    // Same trimming as the website price: 89.0 shows as "89".
                    if (product.getPhone_price() == 0) s = "0";
                    else if (s.subSequence(s.length() - 1, s.length()).equals("0"))
                        s = s.subSequence(0, s.length() - 2);
                    priceView.setText(s);
                    holder.getDiscut_phone().setVisibility(View.VISIBLE);
                    // Shows the website price with the same trimming, using the text kept in s1
                    // before s was reused, so 99.0 appears as "网站 ￥99".
                    holder.getDiscut_phone().setText("网站 ￥" + (product.getCurrent_price() == 0 ? "0" : s1.subSequence(s1.length() - 1, s1.length()).equals("0") ? s1.subSequence(0, s1.length() - 2) : s1));
                    holder.getDiscut_blue().setVisibility(View.VISIBLE);
                    // The saving text without its last digit; "10.50" becomes "10.5".
                    s1 = delta.substring(0, delta.length() - 1);
                    // Strips trailing zeros from the saving: "10.50" shows as "10.5", "10.00" as
                    // "10", and a saving of exactly zero as "0".
                    holder.getDiscut_blue().setText("省 ￥" + (afterDiscuntPrice == 0 ? "0" : delta.subSequence(delta.length() - 1, delta.length()).equals("0") ? (s1.subSequence(s1.length() - 1, s1.length()).equals("0") ? s1.subSequence(0, s1.length() - 2) : s1) : delta));
                } else if ("1".equals(product.getIs_new())) {
                    // The other flags only change the badge icon; the discount label stays visible
                    // for them.
                    holder.getIconView().setImageResource(R.drawable.icon_mobile);
                } else if ("1".equals(product.getIs_best())) {
                    holder.getIconView().setImageResource(R.drawable.icon_recommend);
                } else if ("1".equals(product.getIs_today())) {
                    holder.getIconView().setImageResource(R.drawable.icon_new);
                }
            } else {
                // No flag set: no badge and no phone-price labels, only the discount label.
                holder.getIconView().setVisibility(View.GONE);
                holder.getDiscut_phone().setVisibility(View.GONE);
                holder.getDiscut_blue().setVisibility(View.GONE);
                holder.getDiscountView().setVisibility(View.VISIBLE);
            }

            ImageView picView = holder.getPicView();
            // Placeholder first so a recycled row does not show the previous product's picture
            // while loading.
            picView.setImageResource(R.drawable.place_160x160);
            picView.setTag(product.getImg());
            // Requests the image at 108 dp square, converted to pixels for this screen.
            VolleyTool.getInstance(activity).displayImage(product.getImg(), holder.getPicView(), AndroidUtil.dpToPx(108, activity), AndroidUtil.dpToPx(108, activity), false);


            TextView nameView = holder.getNameView();
            nameView.setText(product.getName());
            // The cart button passes itself as the start view of the add-to-cart animation.
            holder.getCartView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCar(v, product.getProductid(), product.getImg());
                }
            });
            // A tap elsewhere on the row opens the product detail screen for this product id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ProductDetailActivity.class);
                    intent.putExtra("productId", product.getProductid());
                    activity.startActivity(intent);
                }
            });


            // Original price uses the same trimming as the other prices and is shown with a yen
            // sign and struck through.
            s = String.valueOf(product.getOrigin_price());
            holder.getOriginalPriceView().setText("¥" + (product.getOrigin_price() == 0 ? "0" : s.subSequence(s.length() - 1, s.length()).equals("0") ? s.subSequence(0, s.length() - 2) : s));
            holder.getOriginalPriceView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //删除线
            // Discount in tenths as used for "折" labels: 45 over 90 gives 5.0; an original price
            // of 0 yields a non-number text, which the check below keeps off screen.
            String discount = String.format("%.1f", product.getCurrent_price() / product.getOrigin_price() * 10);
            // A zero original price, or a ratio that rounds to "10.0", means there is no discount, so
            // the label is hidden but still takes up its space.
            if (product.getOrigin_price() == 0 || discount.contains("10")) {
                // In the phone-price case the label was set GONE above and this makes it
                // INVISIBLE; the else branch only sets text, so there it stays GONE.
                holder.getDiscountView().setVisibility(View.INVISIBLE);
            } else {
                // Drops a trailing ".0": "5.0" shows as "5折", and "7.4" as "7.4折".
                holder.getDiscountView().setText((discount.subSequence(discount.length() - 1, discount.length()).equals("0") ? (discount.contains("10") ? "10折" : discount.subSequence(0, 1) + "折") : discount + "折"));
            }
            // An is_stock value of 0 shows the sold-out mark and removes the cart button; any
            // other value restores them for recycled rows.
            if (product.getIs_stock() == 0) {
                holder.getSaleOutView().setVisibility(View.VISIBLE);
                holder.getCartView().setVisibility(View.GONE);
                holder.getCartView().setClickable(false);
            } else {
                holder.getCartView().setVisibility(View.VISIBLE);
                holder.getCartView().setBackgroundResource(R.drawable.bg_add_to_cart);
                holder.getCartView().setClickable(true);
                holder.getSaleOutView().setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 校验用户能否参与抢购，通过后加载闪购数据
     */
    private void checkUser() {
        // The spinner stays up until the check succeeds, the request fails or the user confirms the
        // message dialog. Cancelling it does nothing else.
        final ProgressDialog progDialog = new ProgressDialog(activity);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        progDialog.setMessage("数据加载中...");
        progDialog.show();
        RequestParams params = new RequestParams();
        // Needs a logged-in user; BaseApplication.mUser must be non-null here or this line throws.
        params.addQueryStringParameter("accessToken", BaseApplication.mUser.getAccessToken());
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        // The signature is computed over the parameters added so far, so it must be added after
        // all of them and before the request is sent.
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        // GET to the flash sale server's check action; the callback decides whether to load the
        // sale.
        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHAN_URL + "?c=shan&a=checkcompete", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    // A status of 1 means the user may take part, and the product load starts at
                    // once with its own spinner.
                    if (object.optInt("status") == 1) {
                        progDialog.dismiss();
                        initFlashData();
                    } else {
                        // Any other status shows the server's desc text; confirming it closes the
                        // spinner as well.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("提示");
                        dialog.setMessage(object.optString("desc"));
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progDialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure only closes the spinner, with no message.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progDialog.dismiss();
            }

            @Override
            public boolean onBeforeSuccess() {
                // Reports whether the activity field is set.
                return activity == null ? false : true;
            }
        });
    }


    /**
     * Loads the flash sale products, caches them and opens the flash sale screen when the cached
     * list is non-empty. It is reached only from checkUser after a successful check.
     */
    private void initFlashData() {
        final ProgressDialog progDialog = new ProgressDialog(activity);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        progDialog.setMessage("数据加载中...");
        progDialog.show();
        // Unlike checkUser, this request carries no access token; the signature is still added
        // last.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=purchase", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    // A code of "00000" means the sale is running and the deal field holds the
                    // product list.
                    if (object.opt("code").equals("00000")) {
                        String productString = object.optString("deal");
                        // The deal JSON is parsed into a Product list through a Gson type token
                        // and stored by CacheService.
                        CacheService.saveFlashBuyProduct(Product.parseList(productString, new TypeToken<List<Product>>() {
                        }));
                        // The progress dialog is dismissed after the flash sale screen has
                        // been started, or at once when no product was cached.
                        if (!CacheService.productList.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClass(activity, FlashBeginActivity.class);
                            activity.startActivity(intent);
                            progDialog.dismiss();
                        } else {
                            progDialog.dismiss();
                        }
                    } else {
                        // Any other code shows a fixed message that the flash sale has not
                        // started, and confirming it closes both dialogs.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("提示");
                        dialog.setMessage("闪购活动还未开始！");
                        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progDialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure closes the spinner without a message.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progDialog.dismiss();
            }

            @Override
            public boolean onBeforeSuccess() {
                return activity == null ? false : true;
            }
        });
    }

    /**
     * Category grid adapter for row 1; each cell shows a logo and a name, and a tap either starts
     * the flash sale check or opens a category list.
     */
    private class CateAdapter extends ArrayAdapter<Cate> {

        public CateAdapter(Context context, List<Cate> cates) {
            // Resource id 0 is passed because getView inflates its own layout and never uses the
            // default one.
            super(context, 0, cates);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Same inflate-once, cache-in-tag pattern as the outer adapter.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_cate, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Cate cate = getItem(position);
            holder.getNameView().setText(cate.getName());
            // A category with an image URL loads it; one without gets an empty tag and the
            // placeholder image.
            if (cate.getImgurl() != null) {
                holder.getLogoButton().setTag(cate.getImgurl());
                VolleyTool.getInstance(getContext()).displayImage(cate.getImgurl(), holder.getLogoButton());
            } else {
                holder.getLogoButton().setTag("");
                holder.getLogoButton().setImageResource(R.drawable.place_160x160);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null type makes the cell do nothing when tapped.
                    if (cate.getType() != null) {
                        // Type "1" runs the same login-gated flash sale check as the quick-buy
                        // shortcut.
                        if (cate.getType().equals("1")) {
                            if (UserService.isNeedLogin(getContext())) {
                                checkUser();
                            }
                        } else if (cate.getType().equals("2")) {
                            // Type "2" opens tab 1 with the goods list filtered by this category
                            // id.
                            Intent intent = new Intent();
                            intent.putExtra("categoryId", cate.getCate_id());
                            intent.putExtra("title", cate.getName());
                            intent.putExtra("page", 1);
                            // The adapter's context is cast to BaseSlideTabActivity, so the
                            // hosting activity must be of that type or this tap throws.
                            startTabActivity((BaseSlideTabActivity) getContext(), 1, GoodsListFragment.TAG, intent);
                        }
                    }
                }
            });
            return convertView;
        }


        /**
         * Caches the two child views of a category cell; each getter looks its view up once and
         * reuses it.
         */
        private class ViewHolder {
            private View baseView;
            private ImageView logoButton;
            private TextView nameView;

            public ViewHolder(View view) {
                baseView = view;
            }

            public ImageView getLogoButton() {
                if (logoButton == null) {
                    logoButton = (ImageView) baseView.findViewById(R.id.button_logo);
                }
                return logoButton;
            }

            public TextView getNameView() {
                if (nameView == null) {
                    nameView = (TextView) baseView.findViewById(R.id.text_name);
                }
                return nameView;
            }
        }
    }

    /**
     * Caches the child views of the shared row layout; each getter finds its view on first use and
     * returns the stored one after that.
     */
    private class ViewHolder {
        private View baseView;
        private ImageButton cartButton;
        private ChildGridView cateGridView;
        private ImageView picView;
        private LinearLayout productTitleView;
        private ImageView saleOutView;
        private TextView nameView;
        private TextView priceView;
        private TextView discountView;
        private TextView discut_phone;
        private TextView discut_blue;
        private TextView originalPriceView;
        private LinearLayout pointLayout;
        private ImageView leftIconView;
        private ImageView groupBuyView;
        private View groupTitleView;
        private View itemGroupLayout;
        private View groupViewPager;
        private View cateExtratLayout;
        private View indexGroupBuy;
        private LinearLayout quickBuyLayout;
        private LinearLayout couponLayout;
        private View groupExtratTag;
        private View indexProductBug;
        private LinearLayout dreamBillLayout;
        private ChildViewPager viewPager;

        public ChildGridView getCateGridView() {
            if (cateGridView == null) {
                cateGridView = (ChildGridView) baseView.findViewById(R.id.cate_grid);
            }
            return cateGridView;
        }


        public View getGroupTitleView() {
            if (groupTitleView == null) {
                groupTitleView = baseView.findViewById(R.id.group_title);
            }
            return groupTitleView;
        }

        public LinearLayout getProductTitleView() {
            if (productTitleView == null) {
                productTitleView = (LinearLayout) baseView.findViewById(R.id.product_title);
            }
            return productTitleView;
        }

        public ViewHolder(View view) {
            baseView = view;
        }

        public View getCateExtratLayout() {
            if (cateExtratLayout == null) {
                cateExtratLayout = baseView.findViewById(R.id.cate_extrat_layout);
            }
            return cateExtratLayout;
        }

        public View getGroupViewPager() {
            if (groupViewPager == null) {
                groupViewPager = baseView.findViewById(R.id.group_view_pager);
            }
            return groupViewPager;
        }

        public View getGroupExtratTag() {
            if (groupExtratTag == null) {
                groupExtratTag = baseView.findViewById(R.id.group_extrat_tag);
            }
            return groupExtratTag;
        }

        public View getIndexGroupBuy() {
            if (indexGroupBuy == null) {
                indexGroupBuy = baseView.findViewById(R.id.index_group_buy);
            }
            return indexGroupBuy;
        }

        public View getIndexProductBug() {
            if (indexProductBug == null) {
                indexProductBug = baseView.findViewById(R.id.index_product_buy);
            }
            return indexProductBug;
        }

        public ChildViewPager getViewPager() {
            if (viewPager == null) {
                viewPager = (ChildViewPager) baseView.findViewById(R.id.viewpaper);
            }
            return viewPager;
        }

        public LinearLayout getPointLayout() {
            if (pointLayout == null) {
                pointLayout = (LinearLayout) baseView.findViewById(R.id.sale_advertisement_point);
            }
            return pointLayout;
        }

        public LinearLayout getQuickBuyLayout() {
            if (quickBuyLayout == null) {
                quickBuyLayout = (LinearLayout) baseView.findViewById(R.id.quick_buy_layout);
            }
            return quickBuyLayout;
        }

        public LinearLayout getDreamBillLayout() {
            if (dreamBillLayout == null) {
                dreamBillLayout = (LinearLayout) baseView.findViewById(R.id.want_bill_layout);
            }
            return dreamBillLayout;
        }

        public LinearLayout getCouponLayout() {
            if (couponLayout == null) {
                couponLayout = (LinearLayout) baseView.findViewById(R.id.coupon_list_layout);
            }
            return couponLayout;
        }

        public ImageView getGroupBuyView() {
            if (groupBuyView == null) {
                groupBuyView = (ImageView) baseView.findViewById(R.id.group);
            }
            return groupBuyView;
        }

        public ImageView getIconView() {
            if (leftIconView == null) {
                leftIconView = (ImageView) baseView.findViewById(R.id.cart_product_leftIcon);
            }
            return leftIconView;
        }

        public ImageButton getCartView() {
            if (cartButton == null) {
                cartButton = (ImageButton) baseView.findViewById(R.id.cart_into_logo);
            }
            return cartButton;
        }

        public ImageView getPicView() {
            if (picView == null) {
                picView = (ImageView) baseView.findViewById(R.id.cart_product_logo);
            }
            return picView;
        }

        public ImageView getSaleOutView() {
            if (saleOutView == null) {
                saleOutView = (ImageView) baseView.findViewById(R.id.sale_out);
            }
            return saleOutView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.cart_text_name);
            }
            return nameView;
        }

        public TextView getPriceView() {
            if (priceView == null) {
                priceView = (TextView) baseView.findViewById(R.id.cart_text_price);
            }
            return priceView;
        }

        public TextView getOriginalPriceView() {
            if (originalPriceView == null) {
                originalPriceView = (TextView) baseView.findViewById(R.id.cart_original_text_price);
            }
            return originalPriceView;
        }

        public TextView getDiscountView() {
            if (discountView == null) {
                discountView = (TextView) baseView.findViewById(R.id.cart_text_discount);
            }
            return discountView;
        }

        public TextView getDiscut_phone() {
            if (discut_phone == null) {
                discut_phone = (TextView) baseView.findViewById(R.id.discut_phone);
            }
            return discut_phone;
        }

        public TextView getDiscut_blue() {
            if (discut_blue == null) {
                discut_blue = (TextView) baseView.findViewById(R.id.discut_blue);
            }
            return discut_blue;
        }


        public View getItemGroupLayout() {
            if (itemGroupLayout == null) {
                itemGroupLayout = baseView.findViewById(R.id.item_group_layout);
            }
            return itemGroupLayout;
        }
    }

    /**
     * 生成首页banner的指示点，并设置ViewPager的适配器和翻页监听
     */
    private void initBanners(final ImageView[] mImageViews,
                             LinearLayout mPointLayout,
                             ViewPagerAdapter viewPagerAdapter, final int oldPosition,
                             ChildViewPager mViewPager, NavigationPageChangeListener listener) {
        // Clears dots from a previous bind of this recycled row before adding new ones.
        mPointLayout.removeAllViews();
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(activity);
            // The dot size is 8 by 8 raw pixels, while the side margins are converted from 5 dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.setMargins(AndroidUtil.dpToPx(5, activity), 0, AndroidUtil.dpToPx(5, activity), 0);
            imageView.setLayoutParams(params);
            mImageViews[i] = imageView;
            // Dot 0 starts selected, matching the banner the pager is set to below.
            if (i == 0) {
                mImageViews[i].setBackgroundResource(R.drawable.point1);//选中状态
            } else {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.point0);//非选中状态
            }
            mPointLayout.addView(mImageViews[i]);
        }
        // The adapter is attached before the start page is set, so the page count is known when
        // setCurrentItem runs.
        mViewPager.setAdapter(viewPagerAdapter);
        // The pager reports Integer.MAX_VALUE pages, and starting at or just below page 1000, on a
        // page that maps to banner 0, leaves room to swipe backwards as well as forwards.
        mViewPager.setCurrentItem(mBanners.isEmpty() ? 1000 : 1000 - 1000 % mBanners.size());
        // The listener is attached last, after the start page is chosen.
        if (listener != null) {
            listener.setNavigationPageChangeListener(mViewPager, mBanners,
                    mImageViews, oldPosition);
        }
    }

    /**
     * Reuses the caller's intent so its extras travel to the tab screen; tab and tag are added
     * last and replace any extras with those names.
     */
    public void startTabActivity(Activity activity, int tab, String tag, Intent intent) {
        intent.setClass(activity, BaseSixthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above, but with a fresh intent that carries only tab and tag.
     */
    public void startTabActivity(Activity activity, int tab, String tag) {
        Intent intent = new Intent(activity, BaseSixthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * An endless banner pager. The page count is Integer.MAX_VALUE, or 0 without banners, and each
     * page index maps onto a banner by modulo.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View container, int position) {
            // 将数据源 实例化
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int width = AndroidUtil.getDisplayMetrics(activity).widthPixels;
            int height = width * 246 / 640;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            imageView.setLayoutParams(params);
            // Never reached with an empty list, because getCount is 0 then; with 3 banners, page
            // 999 shows banner 0.
            final Banner banner = mBanners.get(position % mBanners.size());
            final String url = banner.getImageUrl();
            // The placeholder is set as the background, so the loaded image is drawn over it.
            imageView.setBackgroundResource(R.drawable.place_640x238);
            // A banner without an image URL keeps only the placeholder.
            if (url != null) {
                imageView.setTag(url);
                VolleyTool.getInstance(activity).displayImage(url, imageView, width, height, false);
            }
            // Tapping a banner acts by its type; any type other than "1" or "2" does nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent();
                    intent.putExtra("type", "brandId");
                    intent.putExtra("brandId", banner.getId());
                    intent.putExtra("title", banner.getTitle());
                    intent.putExtra("page", 1);

                    if (banner.getType().equals("1")) {

                        // Type "1" opens its url in the in-app browser with the wap flag set.
                        intent.putExtra("url", banner.getUrl());
                        intent.putExtra("wap", true);

                        intent.setClass(activity, BrowserActivity.class);
                        activity.startActivity(intent);
                    } else if (banner.getType().equals("2")) {
                        // Type "2" records the image URL and opens the goods list in tab 1
                        // filtered by the banner id.
                        select = url;
                        intent.putExtra("imgurl", url);
                        startTabActivity(activity, 1, GoodsListFragment.TAG, intent);
                    }
                }
            });

            ((ViewPager) container).addView(imageView, 0);

            // The image view itself is the page key, which isViewFromObject compares by identity.
            return imageView;
        }

        /**
         * Removes the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // An effectively endless count lets the user keep swiping; zero when there is nothing
            // to show.
            return mBanners.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Callback used by initBanners to hand the pager, banners, dots and start position to the code
     * that tracks the selected dot.
     */
    public interface NavigationPageChangeListener {
        void setNavigationPageChangeListener(ChildViewPager viewPager, List<Banner> banners, ImageView[] mImageViews,
                                             int oldPosition
        );
    }

    /**
     * 购物车加入更新，并且添加动画
     */
    public void addToCar(final View v, final String productId, String imageUrl) {
        // Always adds a quantity of 1 with an empty attribute string.
        final CartProduct cartProduct = new CartProduct();
        cartProduct.setProductid(String.valueOf(productId));
        cartProduct.setNum(1);
        String attrs = "";
        cartProduct.setAttr(attrs);
        final String imgUrl = imageUrl;
        // ShoppingCartService calls beforeModifyCart and afterModifyCart around the request, which
        // show and hide the blocking loader.
        ShoppingCartService.addToCart(activity, cartProduct, new ShoppingCartService.CartListener() {
            @Override
            public void beforeModifyCart() {
                showHoldLoading();
            }

            @Override
            public void afterModifyCart(boolean isSuccess, JSONObject jobj) {
                // On success the animation runs from the tapped view to the activity's btn4 view,
                // using an empty string when the product has no image.
                if (isSuccess) {
                    if (imgUrl == null) {
                        addCarAnim.startAnim("", v, activity.findViewById(R.id.btn4));
                    } else {
                        addCarAnim.startAnim(imgUrl, v, activity.findViewById(R.id.btn4));
                    }
                    // 加入成功
                    ((BaseSlideTabActivity) activity).onResume();
                } else {
                    // When adding fails, the product detail screen is opened for the same product.
                    Intent intent = new Intent(activity, ProductDetailActivity.class);
                    intent.putExtra("productId", productId);
                    activity.startActivity(intent);
                }
                // Runs on both outcomes so the loader never stays open after the result arrives.
                hideHoldLoading();

            }
        });

    }

    /**
     * 展示加载页
     */
    public void showHoldLoading() {
        // A new dialog is created on each call and replaces the reference held in the dialog
        // field.
        dialog = new Dialog(activity, R.style.dialog_loaing);
        View viewToLoad = LayoutInflater.from(activity).inflate(R.layout.global_loading_dialog, null);
        dialog.setContentView(viewToLoad);
        // Neither the back key nor an outside touch can close it, so only hideHoldLoading removes
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 隐藏加载页
     */
    public void hideHoldLoading() {
        // Clearing the field after cancel makes a second call do nothing.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    private void saveBitmap() {
        // Publishes the bitmap through BaseApplication only when one was loaded.
        if (mBitmap != null) {
            BaseApplication.brandBitmap = mBitmap;
        }
        // Writes the bitmap to a fixed folder on external storage as brand_share.jpg at quality
        // 100.
        BitmapUtil.saveBitmap(mBitmap, "/sdcard/vecn/share/", "brand_share.jpg", 100);
    }

}
