/*
 * Backs the home list with one row layout whose four sections are switched on per position: row 0
 * is an endlessly swiping banner carousel with page dots, row 1 is a strip of three shortcuts,
 * then come one row per IndexGroup and one row per Product. getCount and getItem share the same
 * position arithmetic. getView must hide every section except the one it fills, because row views
 * are recycled. The flash-sale shortcut chains two signed GET requests, checkUser then
 * ininFlashData, before opening the flash-sale screen. Product rows format prices, badges and
 * discount text, and their cart button runs addToCar, which wraps ShoppingCartService with a
 * blocking loading dialog and a fly-to-cart animation.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.BitmapUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BrowserActivity;
import com.quabelor.vecn.activity.FlashBeginActivity;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.activity.base.BaseSecondTabActivity;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.quabelor.vecn.anim.AddCarAnim;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildViewPager;
import com.quabelor.vecn.fragment.BaseFragment;
import com.quabelor.vecn.fragment.FavoriteFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.MyCouponListFragment;
import com.quabelor.vecn.model.Banner;
import com.quabelor.vecn.model.CartProduct;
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
 * Description: 首页适配器
 */
public class NewSecondPageAdapter extends BaseAdapter {

    /**
     * The host screen. It inflates rows and starts every Activity here, and it is cast to
     * BaseSecondTabActivity after a successful cart add, so it must be that type.
     */
    private Activity activity;
    /**
     * Banner list read by row 0 and by the pager adapter; pager positions wrap onto it with a
     * modulo, so an empty list means the pager has no pages.
     */
    private List<Banner> mBanners;
    /**
     * The loading dialog currently on screen, set by showHoldLoading and cleared by
     * hideHoldLoading; null when none is shown.
     */
    private Dialog dialog;
    /**
     * Only read by saveBitmap.
     */
    private Bitmap mBitmap;
    /**
     * Group list; a null value makes getCount return 0, so the list shows no rows at all, not even
     * the banner or shortcuts.
     */
    private List<IndexGroup> indexGroups;
    /**
     * Product list placed after the groups; null only leaves out the product rows.
     */
    private List<Product> products;
    /**
     * Used for getActivity() when opening product details and when finding the cart icon the
     * add-to-cart animation flies to.
     */
    private BaseFragment fragment;
    private AddCarAnim addCarAnim;
    private String select;

    /**
     * Keeps the given lists as they are; getCount and getView read them again on every call.
     */
    public NewSecondPageAdapter(Activity activity,
                                List<Banner> mBanners,
                                List<IndexGroup> indexGroups,
                                List<Product> products,
                                BaseFragment fragment) {
        this.activity = activity;
        this.mBanners = mBanners;
        this.indexGroups = indexGroups;
        this.products = products;
        this.fragment = fragment;

        // One animation helper is set up for the adapter's whole life; init runs once here, before
        // any startAnim call from addToCar.
        addCarAnim = new AddCarAnim(activity);
        addCarAnim.init();
    }

    /**
     * Rows are laid out as banner (0), shortcuts (1), groups, then products. With 3 groups and 4
     * products this gives 3 + 2 + 4 = 9 rows. Products are only counted when the group list
     * exists, since a null group list returns 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (indexGroups != null) {
            count = indexGroups.size() + 2;

            if (products != null) {
                count = count + products.size();
            }
        }

        return count;
    }

    /**
     * Uses the same layout as getCount: with 3 groups, positions 2 to 4 return groups 0 to 2 and
     * position 5 returns product 0. Rows 0 and 1, and any position past the end, return null, so
     * getView only calls this on group and product rows.
     */
    @Override
    public Object getItem(int position) {

        if (position >= 2 && position < indexGroups.size()+2) {
            return indexGroups.get(position - 2);
        }

        if (products != null && position >= indexGroups.size() + 2 && position < indexGroups.size() + 2 + products.size()) {
            return products.get(position - (indexGroups.size() + 2));
        }

        return null;
    }

    /**
     * The position itself serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row inflates the same item_new_index layout, so each branch sets the visibility of all
     * four sections: banner pager, shortcut strip, group image and product card. A recycled view
     * keeps whatever its previous position showed, and a branch that skipped one of these calls
     * would leave stale content on screen.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // The holder is created once per inflated view and stored as its tag; reused views get it
        // back from the tag instead of building a new one.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_new_index, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only group and product rows install a row click, so the listener is cleared first;
        // otherwise a recycled product view rebound as the banner row would still open that
        // product when tapped.
        convertView.setOnClickListener(null);
        // 加载轮播图
        if (position == 0) {
            holder.getGroupViewPager().setVisibility(View.VISIBLE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.GONE);
            holder.getIndexProductBug().setVisibility(View.GONE);

            // A fresh pager adapter and dot array are made on every bind of row 0, sized to the
            // current banner count.
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
            ImageView[] imageViews = new ImageView[mBanners.size()];

            int width = AndroidUtil.getDisplayMetrics(activity).widthPixels;
            // The pager keeps a 640:246 aspect ratio over the full screen width; a 1080 px wide
            // screen gives 1080 * 246 / 640 = 415 px of height.
            int height = width * 246 / 640;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            holder.getViewPager().setLayoutParams(params);

            int oldPosition = 0;
            // initBanners builds the dots and attaches the pager adapter, then calls this object
            // back with the dot array and starting index, which it keeps in its own fields for the
            // page listener.
            initBanners(imageViews, holder.getPointLayout(), viewPagerAdapter, oldPosition, holder.getViewPager(), new NavigationPageChangeListener() {

                ImageView[] imageViews;
                int oldPosition;

                @Override
                public void setNavigationPageChangeListener(ChildViewPager viewPager, List<Banner> banners, ImageView[] mImageViews, int oldPos) {
                    imageViews = mImageViews;
                    oldPosition = oldPos;

                    // Registering here, after the dots exist, lets the page listener highlight
                    // entries of the dot array that initBanners just filled.
                    viewPager.setOnPageChangeListener(new NavigationPageChangeListener());
                }

                class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    /**
                     * The pager position is large, so it is folded onto a banner index: with 3
                     * banners, page 1000 maps to dot 1. The previously selected dot goes back to
                     * point0, the new one gets point1, and oldPosition is updated so the next
                     * swipe clears the right dot. The size check avoids a modulo by zero when
                     * there are no banners.
                     */
                    @Override
                    public void onPageSelected(int pos) {
                        if (mBanners.size() != 0) {
                            pos = pos % mBanners.size();
                            for (int i = 0; i < imageViews.length; i++) {
                                imageViews[oldPosition].setBackgroundResource(R.drawable.point0);
                                imageViews[pos].setBackgroundResource(R.drawable.point1);
                            }

                            oldPosition = pos;
                        }
                    }
                }
            });
        } else if (position == 1) {
            // Row 1 is the shortcut strip; each of its three entries acts only when
            // UserService.isNeedLogin returns true.
            holder.getGroupViewPager().setVisibility(View.GONE);
            holder.getGroupExtratTag().setVisibility(View.VISIBLE);
            holder.getIndexGroupBuy().setVisibility(View.GONE);
            holder.getIndexProductBug().setVisibility(View.GONE);

            // The first shortcut starts the two-step flash-sale flow: checkUser verifies the
            // account on the server, and only a status of 1 goes on to ininFlashData.
            holder.getQuickBuyLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserService.isNeedLogin(activity)) {
                        checkUser();
                    }
                }
            });

            holder.getDreamBillLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserService.isNeedLogin(activity)) {
                        // Opens tab index 5 of BaseSixthTabActivity with the favourites fragment
                        // tag; the coupon shortcut below uses the same tab with the coupon
                        // fragment tag.
                        startTabActivity(activity, 5, FavoriteFragment.TAG);
                    }
                }
            });

            holder.getCouponLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserService.isNeedLogin(activity)) {
                        startTabActivity(activity, 5, MyCouponListFragment.TAG);
                    }
                }
            });

            holder.getGroupExtratTag().setVisibility(View.GONE);
        } else if (position >= 2 && position < indexGroups.size()+2) {

            holder.getGroupViewPager().setVisibility(View.GONE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.VISIBLE);
            holder.getIndexProductBug().setVisibility(View.GONE);

            // Only the first group row shows the section header group_title_1; the other title
            // view stays hidden on every group row.
            if (position ==2) {
                holder.getGroupTitleView().setVisibility(View.GONE);
                holder.getGroupTitleView1().setVisibility(View.VISIBLE);
            } else {
                holder.getGroupTitleView().setVisibility(View.GONE);
                holder.getGroupTitleView1().setVisibility(View.GONE);
            }

            // getItem returns the group at position - 2 here, so position 2 maps to group 0.
            final IndexGroup banner = (IndexGroup) getItem(position);

            ImageView groupView = holder.getGroupBuyView();
            // The placeholder is set first so a recycled view does not show the previous group's
            // picture while the new one loads.
            groupView.setImageResource(R.drawable.place_616x200);
            int width = AndroidUtil.getDisplayMetrics(activity).widthPixels;

            // The group image spans the screen minus 16 dp and keeps a 600:296 ratio; on a 1080 px
            // screen at density 3 that is (1080 - 48) * 296 / 600 = 509 px high.
            width =width - AndroidUtil.dpToPx(16, activity);
            int height = width * 296 / 600;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            groupView.setLayoutParams(params);

            final String url = banner.getImgurl();
            // The url is stored as the view tag before the load starts, the same pattern used for
            // product pictures and banner pages.
            groupView.setTag(url);

            VolleyTool.getInstance(activity).displayImage(url, groupView, width, height, false);

            // Position indexGroups.size()+1 is the last group row, which also gets bottom padding
            // so the group block ends with a gap; the other group rows leave the bottom at 0.
            if (position == indexGroups.size()+1) {
                holder.getItemGroupLayout().setPadding(10, 10, 10, 10);
            } else {
                holder.getItemGroupLayout().setPadding(10, 10, 10, 0);
            }


            // Tapping a group opens the goods list in tab 2, passing the group id as brandId, its
            // name as title, page 1 and the image url.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "brandId");
                    intent.putExtra("brandId", banner.getId());
                    intent.putExtra("title", banner.getName());
                    intent.putExtra("page", 1);
                    intent.putExtra("imgurl", url);
                    startTabActivity(activity, 2, GoodsListFragment.TAG, intent);
                }
            });

        } else if (products != null && position >= indexGroups.size()+2 && position < indexGroups.size() + 2 + products.size()) {

            holder.getGroupViewPager().setVisibility(View.GONE);
            holder.getGroupExtratTag().setVisibility(View.GONE);
            holder.getIndexGroupBuy().setVisibility(View.GONE);
            holder.getIndexProductBug().setVisibility(View.VISIBLE);

            // The product section header appears only on the first product row, the one right
            // after the last group.
            if (position == indexGroups.size()+2) {
                holder.getProductTitleView().setVisibility(View.VISIBLE);
            } else {
                holder.getProductTitleView().setVisibility(View.GONE);
            }

            // The product index is the position minus the group count minus 2, as in getItem.
            final Product product = (Product) getItem(position);

            TextView textView = holder.getPriceView();

            //预售商品如果当前价格是0则显示0
            String nextText = String.valueOf(product.getCurrent_price());
            // The price text drops a trailing zero: when String.valueOf ends in "0", the last two
            // characters are cut, so "12.0" shows as "12" while "12.5" stays as it is. A price of
            // exactly 0 shows "0". The same trimming is repeated below for the phone, website and
            // original prices.
            CharSequence nextSequence = nextText;
            if (0 == product.getCurrent_price()) {
                nextSequence = "0";
            } else {
                if (nextText.subSequence(nextText.length()-1, nextText.length()).equals("0")) {
                    nextSequence = nextText.subSequence(0, nextText.length() - 2);
                }
            }

            textView.setText(nextSequence);

            // A badge icon appears when any of the four flags equals "1"; if several are set, the
            // phone-price flag wins, then new, best and today, in that order.
            if ((product.getIs_phone_price() != null && product.getIs_phone_price().equals("1"))
                    || (product.getIs_new() != null && product.getIs_new().equals("1"))
                    || (product.getIs_best() != null && product.getIs_best().equals("1"))
                    ||(product.getIs_today() != null && product.getIs_today().equals("1"))) {

                holder.getIconView().setVisibility(View.VISIBLE);
                holder.getDiscut_phone().setVisibility(View.GONE);
                holder.getDiscut_blue().setVisibility(View.GONE);
                holder.getDiscountView().setVisibility(View.VISIBLE);
                // With a phone price, the main price label shows the phone price, a second label
                // shows the website price and a third shows the saving, while the discount label
                // is hidden.
                if ("1".equals(product.getIs_phone_price())) {
                    // dis is the saving, current price minus phone price; dd is that saving
                    // printed with two decimals, so 5.5 becomes "5.50".
                    double dis = product.getCurrent_price() - product.getPhone_price();

                    String price = String.valueOf(product.getCurrent_price());
                    CharSequence cSequence = price;
                    String dd = new DecimalFormat("0.00").format(dis);
                    String ss = String.valueOf(product.getPhone_price());
                    CharSequence ee = ss;
                    holder.getDiscountView().setVisibility(View.GONE);
                    holder.getIconView().setImageResource(R.drawable.mobile_price_icon);

                    //手机当前价格是0则显示0
                    if (0 == product.getPhone_price()) {
                        ee = "0";
                    } else {
                        if (ss.subSequence(ss.length()-1, ss.length()).equals("0")) {
                            ee = ss.subSequence(0, ss.length() - 2);
                        }
                    }
                    textView.setText(ee);

                    holder.getDiscut_phone().setVisibility(View.VISIBLE);
                    //网站当前价格是0则显示0
                    TextView textView_phone = holder.getDiscut_phone();
                    if (0 == product.getCurrent_price()) {
                        cSequence = "0";
                    } else {
                        if (price.subSequence(price.length()-1, price.length()).equals("0")) {
                            cSequence = price.subSequence(0, price.length() - 2);
                        }
                    }
                    // The website price label reads "网站 ￥" followed by the trimmed current price.
                    textView_phone.setText(new StringBuilder().append("网站 ￥").append(cSequence).toString());

                    holder.getDiscut_blue().setVisibility(View.VISIBLE);

                    // s is dd without its last digit, so "5.50" becomes "5.5".
                    int length = dd.length();

                    String s = dd.substring(0,length-1);

                    TextView textView_blue = holder.getDiscut_blue();
                    CharSequence ddSequence = s;
                    // Saving text: a zero saving shows "0"; "5.00" trims to s = "5.0" and then to
                    // "5"; "5.50" keeps s = "5.5"; "5.25" does not end in 0 and is shown in full.
                    if( 0 == dis) {
                        ddSequence = "0";
                    } else {
                        if (dd.subSequence(dd.length()-1 ,dd.length()).equals("0")) {
                            if (s.subSequence(s.length()-1,s.length()).equals("0")) {
                                ddSequence  = s.subSequence(0, s.length() - 2);
                            }
                        } else {
                            ddSequence = dd;
                        }
                    }

                    // The saving label reads "省 ￥" followed by the trimmed saving.
                    textView_blue.setText(new StringBuilder().append("省 ￥").append(ddSequence).toString());
                } else if ("1".equals(product.getIs_new())) {

                    holder.getIconView().setImageResource(R.drawable.icon_mobile);
                } else if ("1".equals(product.getIs_best())) {

                    holder.getIconView().setImageResource(R.drawable.icon_recommend);
                } else if ("1".equals(product.getIs_today())) {
                    holder.getIconView().setImageResource(R.drawable.icon_new);
                }

            } else {
                holder.getIconView().setVisibility(View.GONE);
                holder.getDiscut_phone().setVisibility(View.GONE);
                holder.getDiscut_blue().setVisibility(View.GONE);
                holder.getDiscountView().setVisibility(View.VISIBLE);
            }

            // The placeholder is set and the image url stored as tag before the 108 dp square load
            // starts, so a recycled row does not keep the previous product's picture.
            holder.getPicView().setImageResource(R.drawable.place_160x160);
            holder.getPicView().setTag(product.getImg());

            VolleyTool.getInstance(activity).displayImage(product.getImg(), holder.getPicView(), AndroidUtil.dpToPx(108, activity), AndroidUtil.dpToPx(108, activity), false);


            TextView nameTxt = holder.getNameView();
            nameTxt.setText(product.getName());

            ImageButton cartImgbtn = holder.getCartView();

            // The button passes itself as the start view of the fly-to-cart animation.
            cartImgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCar(v, product.getProductid(), product.getImg());
                }
            });

            // A tap anywhere else on the row opens the product detail screen for this product id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragment.getActivity(), ProductDetailActivity.class);
                    intent.putExtra("productId", product.getProductid());
                    activity.startActivity(intent);
                }
            });


            String currentPrice = String.valueOf(product.getOrigin_price());
            CharSequence currentPriceSequence =  currentPrice;
            TextView oprice = holder.getOriginalPriceView();
            if (0 == product.getOrigin_price()) {
                currentPriceSequence = "0";
            } else {
                if (currentPrice.subSequence(currentPrice.length()-1, currentPrice.length()).equals("0")) {
                    currentPriceSequence = currentPrice.subSequence(0, currentPrice.length() - 2);
                }
            }
            oprice.setText(new StringBuilder().append("\u00a5").append(currentPriceSequence).toString());
            // The original price is drawn struck through; setFlags replaces all of the paint's
            // flags, so anti-aliasing is set here together with the strike.
            holder.getOriginalPriceView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            //折扣=预售商品的单价/原价的折扣(如果现价为0,折扣就是0)
            String disc = 0 == product.getOrigin_price() ? "10.0" : String.format("%.1f", product.getCurrent_price() / product.getOrigin_price() * 10);
            // disc is the current-to-original price ratio on a 10 scale with one decimal, and a
            // zero original price counts as "10.0". Any text containing "10" hides the label with
            // INVISIBLE, which keeps its space. Otherwise "8.0" becomes "8折" from its first
            // character and "8.5" becomes "8.5折"; for example 85 over 100 gives "8.5折".
            if (!disc.contains("10")) {
                if (disc.subSequence(disc.length()-1, disc.length()).equals("0")) {
                    if (disc.contains("10")) {
                        disc ="10折";
                    } else {
                        disc =  new StringBuilder().append(disc.subSequence(0,1)).append("折").toString();
                    }
                }
                else {
                    disc = new StringBuilder().append(disc).append("折").toString();
                }
                holder.getDiscountView().setText(disc);
            } else {
                holder.getDiscountView().setVisibility(View.INVISIBLE);
            }

            // A stock flag of 0 shows the sold-out mark and hides and disables the cart button;
            // any other value restores the button and its background, since a recycled row may
            // have been showing a sold-out product.
            if (product.getIs_stock() == 0) {
                // 商品库存为0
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
     * 验证用户
     */
    private void checkUser() {

        // Shows a cancellable spinner, then asks the server whether the account may enter the
        // flash sale. Status 1 closes the spinner and continues with ininFlashData. Any other
        // status shows the server's desc text in an alert whose button closes the spinner. Bad
        // JSON or a failed request closes the spinner and shows a toast.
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

        // The signature is computed over the query parameters added so far and appended last, so
        // api_sign is not part of its own input, and any parameter added after it would not be
        // signed. The access token comes from BaseApplication.mUser.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("accessToken", BaseApplication.mUser.getAccessToken());
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        String api_sign = ApiEncryptService.getApiSign(params.getQueryStringParams());
        params.addQueryStringParameter("api_sign", api_sign);

        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHAN_URL + "?c=shan&a=checkcompete", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Only the status field decides the outcome; on any other status the spinner
                    // stays open behind the alert and closes when the alert's button is pressed.
                    if (object.optInt("status") == 1) {
                        //得到登录账号后跳转到 闪购页面
                        progDialog.dismiss();
                        ininFlashData();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示");
                        builder.setMessage(object.optString("desc"));

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progDialog.dismiss();

                            }
                        });

                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progDialog.dismiss();
                    Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progDialog.dismiss();
                Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onBeforeSuccess() {
                return activity == null ? false : true;
            }
        });
    }

    /** 加载闪购数据　*/
    private void ininFlashData () {

        // Loads the flash-sale deals with the same spinner and signing steps as checkUser, but
        // without an access token. Code "00000" parses the deal field into a Product list and
        // saves it through CacheService, and opening the page then depends on
        // CacheService.productList. Any other code shows a fixed not-started alert whose button
        // closes both the alert and the spinner.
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
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // Same order as in checkUser: sign the parameters collected so far, then append the
        // signature.
        String api_sign = ApiEncryptService.getApiSign(params.getQueryStringParams());
        params.addQueryStringParameter("api_sign", api_sign);

        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=purchase", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Success is detected by the code field being equal to the string "00000".
                    if (object.opt("code").equals("00000")) {
                        String productString = object.optString("deal");
                        CacheService.saveFlashBuyProduct(Product.parseList(productString, new TypeToken<List<Product>>() {
                        }));

                        // The flash-sale page opens only when the cached product list is not
                        // empty. The spinner closes either way.
                        if (!CacheService.productList.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClass(activity, FlashBeginActivity.class);
                            activity.startActivity(intent);

                            progDialog.dismiss();
                        } else {
                            progDialog.dismiss();
                            Toast.makeText(activity, "闪购活动还未开始！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示");
                        builder.setMessage("闪购活动还未开始！");

                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progDialog.dismiss();

                            }
                        });

                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progDialog.dismiss();
                Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onBeforeSuccess() {
                return activity == null ? false : true;
            }
        });
    }

    /** 启动 BaseSixthTabActivity　
     * @param activity 当前页面 ，@param tab 对应 BaseSixthTabActivity里面的Tab，@param tag 要显示的fragment的tag;
     * */
    public void startTabActivity(Activity activity, int tab, String tag, Intent intent) {
        // Reuses the caller's intent so extras already on it, such as type, brandId, title, page
        // and imgurl, reach BaseSixthTabActivity along with tab and tag.
        intent.setClass(activity, BaseSixthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /** 启动 BaseSixthTabActivity　
     * @param activity 当前页面 ，@param tab 对应 BaseSixthTabActivity里面的Tab，@param tag 要显示的fragment的tag;
     * */
    public void startTabActivity(Activity activity, int tab, String tag) {
        // Builds a fresh intent that carries only tab and tag.
        Intent intent = new Intent(activity, BaseSixthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    private void initBanners(ImageView[] imageViews, LinearLayout pointLayout, ViewPagerAdapter viewPagerAdapter, int oldPos, ChildViewPager mViewPager, NavigationPageChangeListener navigationPageChangeListener) {
        // The dot row is cleared first because row 0's view may be bound again; without this, each
        // bind would append another full set of dots. Each dot is 8 by 8 pixels with 5 dp side
        // margins, and dot 0 starts selected.
        pointLayout.removeAllViews();
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.setMargins(AndroidUtil.dpToPx(5, activity), 0, AndroidUtil.dpToPx(5, activity), 0);

            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.point1);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point0);
            }

            pointLayout.addView(imageViews[i]);
        }
        mViewPager.setAdapter(viewPagerAdapter);
        // The pager starts at a multiple of the banner count near 1000, so the user can swipe both
        // ways and the first banner is shown: with 3 banners, 1000 - 1000 % 3 = 999, and 999 % 3 =
        // 0. With no banners the page count is 0.
        mViewPager.setCurrentItem(mBanners.isEmpty() ? 1000 : 1000 - 1000 % mBanners.size());
        // The callback runs last, once the dots and the adapter are in place; a null listener
        // leaves the pager without dot tracking.
        if (navigationPageChangeListener != null) {
            navigationPageChangeListener.setNavigationPageChangeListener(mViewPager, mBanners, imageViews, oldPos);
        }

    }

    /**
     * Callback from initBanners that hands the row the pager, the banner list, the dot views and
     * the starting dot index, so the row can register its own page change listener.
     */
    public interface NavigationPageChangeListener {
        void setNavigationPageChangeListener(ChildViewPager viewPager,
                                             List<Banner> banners,
                                             ImageView[] mImageViews,
                                             int oldPos);

    }

    /**
     * 头部轮播图adapter
     *
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The banner pager reports an effectively endless page count so the user can keep
            // swiping, or no pages when there are no banners. Every position is mapped back into
            // the banner list with a modulo.
            return mBanners.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the ImageView returned by instantiateItem, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A new ImageView is made for every page; it uses the same full-width 640:246 height
            // as the pager in row 0.
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int width = AndroidUtil.getDisplayMetrics(activity).widthPixels;
            int height = width * 246 / 640;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            imageView.setLayoutParams(params);

            // Pages are only created while mBanners holds at least one banner, because the
            // modulo throws on an empty list. For example, with 3 banners, position 1000 maps to
            // banner 1.
            final Banner banner = mBanners.get(position % mBanners.size());

            final String url = banner.getImageUrl();

            // The placeholder is set as the background, so it stays behind the loaded image; a
            // null url leaves only the placeholder and starts no load.
            imageView.setBackgroundResource(R.drawable.place_640x238);
            if (url != null) {
                imageView.setTag(url);
                VolleyTool.getInstance(activity).displayImage(url, imageView, width, height, false);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "brandId");
                    intent.putExtra("brandId", banner.getId());
                    intent.putExtra("title", banner.getTitle());
                    intent.putExtra("page", 1);
                    intent.putExtra("imgurl", url);

                    // Banner type "1" opens the url in BrowserActivity with wap set; type "2"
                    // opens the goods list in tab 2 with the extras above; any other type does
                    // nothing on tap.
                    if (banner.getType().equals("1")) {
                        intent.putExtra("url", banner.getUrl());
                        intent.putExtra("wap", true);
                        intent.setClass(activity, BrowserActivity.class);
                        activity.startActivity(intent);
                    } else if (banner.getType().equals("2")) {
                        startTabActivity(activity, 2, GoodsListFragment.TAG, intent);
                    }
                }
            });
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        /**
         * Removes the page view that instantiateItem added, identified by the object it returned.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * 加入购物车
     * @param productId 商品ID
     * @param url 商品图片链接
     * */
    public void addToCar(final View v, final String productId, final String url) {

        // Adds one unit of the product, with an empty attribute string, through
        // ShoppingCartService, passing a listener whose beforeModifyCart opens the loading dialog
        // and whose afterModifyCart handles the outcome and closes that dialog.
        CartProduct cartProduct = new CartProduct();
        cartProduct.setProductid(String.valueOf(productId));
        cartProduct.setNum(1);
        String id = "";
        cartProduct.setAttr(id);

        ShoppingCartService.addToCart(activity, cartProduct, new ShoppingCartService.CartListener() {
            @Override
            public void beforeModifyCart() {
                showHoldLoading();
            }

            @Override
            public void afterModifyCart(boolean isSuccess, JSONObject jobj) {
                // On success the animation flies from the tapped button to view btn4 in the
                // fragment's activity, with a null url replaced by "" as its image, and the host's
                // onResume is called directly; this cast requires the activity to be a
                // BaseSecondTabActivity. On failure the product detail screen opens instead. The
                // loading dialog is closed in both cases.
                if (isSuccess) { //加入成功
                    if (url == null) {
                        addCarAnim.startAnim("", v, fragment.getActivity().findViewById(R.id.btn4));
                    } else {
                        addCarAnim.startAnim(url, v, fragment.getActivity().findViewById(R.id.btn4));
                    }
                    ((BaseSecondTabActivity) activity).onResume();
                } else {
                    Intent intent = new Intent(fragment.getActivity(), ProductDetailActivity.class);
                    intent.putExtra("productId", productId);
                    activity.startActivity(intent);
                }
                hideHoldLoading();
            }
        });


    }

    /**
     * 显示异步操作的对话框
     */
    public void showHoldLoading() {
        // Replaces the dialog field with a new loading dialog that cannot be cancelled and ignores
        // outside touches, so only hideHoldLoading closes it.
        dialog = new Dialog(activity, R.style.dialog_loaing);
        View view = LayoutInflater.from(activity).inflate(R.layout.global_loading_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 关闭异步操作的对话框
     */
    public void hideHoldLoading() {
        // Cancels the dialog and clears the field, so a second call does nothing.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Holds one inflated row; each getter looks up its child with findViewById on first use and
     * caches it in the matching field, so later binds of the same row skip the lookup.
     */
    private class ViewHolder {
        private View baseView;

        public TextView getGroupTitleView1() {
            if (null == groupTitleView1) {
                groupTitleView1 = (TextView) baseView.findViewById(R.id.group_title_1);
            }
            return groupTitleView1;
        }

        public void setGroupTitleView1(TextView groupTitleView1) {
            this.groupTitleView1 = groupTitleView1;
        }

        private TextView groupTitleView1;

        public View getGroupTitleView() {
            if (null == groupTitleView) {
                groupTitleView = baseView.findViewById(R.id.group_title);
            }
            return groupTitleView;
        }

        private View groupTitleView;

        public LinearLayout getProductTitleView() {
            if (null == productTitleView) {
                productTitleView = (LinearLayout) baseView.findViewById(R.id.product_title);
            }
            return productTitleView;
        }

        private LinearLayout productTitleView;


        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        public View getGroupViewPager() {
            if (null == groupViewPager) {
                groupViewPager = baseView.findViewById(R.id.group_view_pager);
            }
            return groupViewPager;
        }

        private View groupViewPager;

        public View getGroupExtratTag() {
            if (null == groupExtratTag) {
                groupExtratTag = baseView.findViewById(R.id.group_extrat_tag);
            }
            return groupExtratTag;
        }

        private View groupExtratTag;

        public View getIndexGroupBuy() {
            if (null == indexGroupBuy) {
                indexGroupBuy = baseView.findViewById(R.id.index_group_buy);
            }
            return indexGroupBuy;
        }

        private View indexGroupBuy;

        public View getIndexProductBug() {
            if (null == indexProductBug) {
                indexProductBug = baseView.findViewById(R.id.index_product_buy);
            }
            return indexProductBug;
        }

        private View indexProductBug;


        public ChildViewPager getViewPager(){
            if(null == viewPager){
                viewPager = (ChildViewPager)baseView.findViewById(R.id.viewpaper);
            }
            return viewPager;
        }

        private ChildViewPager viewPager;

        public LinearLayout getPointLayout() {
            if (null == pointLayout) {
                pointLayout = (LinearLayout) baseView.findViewById(R.id.sale_advertisement_point);
            }
            return pointLayout;
        }

        private LinearLayout pointLayout;

        public LinearLayout getQuickBuyLayout() {
            if (null == quickBuyLayout) {
                quickBuyLayout = (LinearLayout) baseView.findViewById(R.id.quick_buy_layout);
            }
            return quickBuyLayout;
        }

        private LinearLayout quickBuyLayout;

        public LinearLayout getDreamBillLayout() {
            if (null == dreamBillLayout) {
                dreamBillLayout = (LinearLayout) baseView.findViewById(R.id.want_bill_layout);
            }
            return dreamBillLayout;
        }

        private LinearLayout dreamBillLayout;

        public LinearLayout getCouponLayout() {
            if (null == couponLayout) {
                couponLayout = (LinearLayout) baseView.findViewById(R.id.coupon_list_layout);
            }
            return couponLayout;
        }

        private LinearLayout couponLayout;


        public ImageView getGroupBuyView() {
            if (null == groupBuyView) {
                groupBuyView = (ImageView) baseView.findViewById(R.id.group);
            }
            return groupBuyView;
        }

        public View getItemGroupLayout() {
            if (null == itemGroupLayout) {
                itemGroupLayout = baseView.findViewById(R.id.item_group_layout);
            }
            return itemGroupLayout;
        }

        private View itemGroupLayout;

        private ImageView groupBuyView;

        public ImageView getIconView() {
            if (null == leftIconView) {
                leftIconView = (ImageView) baseView.findViewById(R.id.cart_product_leftIcon);
            }
            return leftIconView;
        }

        private ImageView leftIconView;


        public ImageButton getCartView() {
            if (null == cartButton) {
                cartButton = (ImageButton) baseView.findViewById(R.id.cart_into_logo);
            }
            return cartButton;
        }

        private ImageButton cartButton;

        public ImageView getPicView() {
            if (null == picView) {
                picView = (ImageView) baseView.findViewById(R.id.cart_product_logo);
            }
            return picView;
        }

        private ImageView picView;

        public ImageView getSaleOutView() {
            if (null == saleOutView) {
                saleOutView = (ImageView) baseView.findViewById(R.id.sale_out);
            }
            return saleOutView;
        }

        private ImageView saleOutView;

        public TextView getNameView() {
            if (null == nameView) {
                nameView = (TextView) baseView.findViewById(R.id.cart_text_name);
            }
            return nameView;
        }

        private TextView nameView;

        public TextView getPriceView() {
            if (null == priceView) {
                priceView = (TextView) baseView.findViewById(R.id.cart_text_price);
            }
            return priceView;
        }

        private TextView priceView;


        public TextView getOriginalPriceView() {
            if (null == originalPriceView) {
                originalPriceView = (TextView) baseView.findViewById(R.id.cart_original_text_price);
            }
            return originalPriceView;
        }

        private TextView originalPriceView;

        public TextView getDiscountView() {
            if (null == discountView) {
                discountView = (TextView) baseView.findViewById(R.id.cart_text_discount);
            }
            return discountView;
        }

        private TextView discountView;

        private TextView discut_phone;

        public TextView getDiscut_phone() {
            if (null == discut_phone) {
                discut_phone = (TextView) baseView.findViewById(R.id.discut_phone);
            }
            return discut_phone;
        }

        private TextView discut_blue;

        public TextView getDiscut_blue() {
            if (null == discut_blue) {
                discut_blue = (TextView) baseView.findViewById(R.id.discut_blue);
            }
            return discut_blue;
        }
    }

    /**
     * Stores mBitmap in BaseApplication.brandBitmap when it is non-null, then passes it, null or
     * not, to BitmapUtil.saveBitmap with a share directory, the name brand_share.jpg and 100.
     */
    private void saveBitmap() {
        if (mBitmap != null) {
            /** 把生成的bitmap保存到application里面 **/
            BaseApplication.brandBitmap = mBitmap;
        }
        BitmapUtil.saveBitmap(mBitmap, "/sdcard/vecn/share/", "brand_share.jpg", 100);
    }
}
