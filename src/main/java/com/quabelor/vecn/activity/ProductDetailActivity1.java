package com.quabelor.vecn.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.http.HttpManger;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.FuncUtil;
import com.quabelor.util.L;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.quabelor.vecn.activity.base.BaseForthTabActivity;
import com.quabelor.vecn.adapter.ProductHeaderAdapter;
import com.quabelor.vecn.adapter.ReputationAdapter;
import com.quabelor.vecn.anim.AddCarAnim;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.BadgeView;
import com.quabelor.vecn.custom.MyScrollView;
import com.quabelor.vecn.custom.ProgressWebView;
import com.quabelor.vecn.custom.Shopping;
import com.quabelor.vecn.event.CartAddEvent;
import com.quabelor.vecn.event.FavEvent;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Image;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.model.Reputation;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CollectService;
import com.quabelor.vecn.service.ConnectService;
import com.quabelor.vecn.service.QuickLoginService;
import com.quabelor.vecn.service.ReputationService;
import com.quabelor.vecn.service.ShareService;
import com.quabelor.vecn.service.ShoppingCartService;
import com.quabelor.vecn.service.UserService;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in initListener and tells them apart by reference or by
 * id, so a new clickable view needs both a registration there and a branch in onClick.
 */
public class ProductDetailActivity1 extends BaseActivity {
    public static String TAG = ProductDetailActivity1.class.getName();

    private ImageButton likeButton;
    /**
     * Holds this same activity; the anonymous listeners and callbacks use it to reach the
     * activity's loading and toast helpers.
     */
    private BaseActivity activity;
    private TextView mobiTitle; //移动上网价
    private ImageView mobiIcon;
    private TextView oldPriceView;
    private TextView priceView;
    private TextView priceView2;
    private TextView oldPriceView2;
    private TextView mobiZe; //折
    private TextView mobiZeNum; //10.0
    private TextView mobiMarket; //市场价
    private TextView mobiNet; //网上价
    private TextView mobiNetPrice;  //网上收费
    private TextView mobiBlue;  //说明
    private TextView mobiOldPrice;
    private LinearLayout mobiZeLayout;
    private LinearLayout mobiMarketLayout;
    private TextView introView;
    private TextView nameView;
    private TextView dateView;
    private Timer timer;
    private TextView countView;
    private TextView detailView;
    private TextView detailSpView;
    private TextView discountView;
    private TextView unitView;
    private LinearLayout suxingLayoutParent;
    private WebView productDetailWebView;
    private ProgressWebView spWebView, xqWebView;
    private ListView reputationListView;
    private View priceLayout;
    private View detailLayout, detailLayout1;
    private View priceLayout2;
    private MyScrollView scrollView;

    private BadgeView badgeView;

    private ViewPager topPager;
    /**
     * One page-indicator dot per entry of smallList, rebuilt by initHeaderFooter whenever that
     * list changes, so dot count and page count match.
     */
    private ImageView[] imageViews;
    private LinearLayout group;

    private TextView payTextView;
    private ImageView goToCartView;
    private ImageButton returnButton, favButton, shareButton;
    private ReputationAdapter reputationAdapter;
    private ProductHeaderAdapter headerAdapter;
    private AddCarAnim anim;
    private Shopping shopping;

    /**
     * Images shown in the top pager. It starts with one empty Image as a placeholder and is
     * refilled from the product's small images in showData; its first entry's URL is reused for
     * favourites and for the add-to-cart animation.
     */
    private List<Image> smallList = new ArrayList<Image>();
    private List<Reputation> reputations;

    /**
     * Reused buffers for getLocationInWindow, so each scroll event writes into the same two arrays
     * instead of allocating; index 1 holds the y coordinate that the scroll listener tests.
     */
    private int[] position = new int[2];
    private int[] positionDetail = new int[2];
    /**
     * Remember the current visibility of the floating button and of the second detail bar, so the
     * scroll listener changes visibility only when a threshold is crossed rather than on every
     * scroll event.
     */
    private boolean isShow = false,
            isDetailShow = false;
    /**
     * Stays -1 until getData parses an id; it is then sent in the detail request, the reputation
     * request, favourites, the share link and cart entries.
     */
    private int productId = -1;
    private Product product;
    /**
     * Maps each suxing group name to the id of its selected xxsx entry. A later tap in the same
     * group overwrites the value, so each group holds at most one id; addToCar joins the values.
     */
    private Map<String, String> selectAttr = new HashMap<String, String>();
    /**
     * Maps each suxing group name to the chip TextViews built for it, so a tap can reset every
     * chip of its own group before marking the tapped one.
     */
    private Map<String, List<TextView>> suxingMap;
    /**
     * Set when the caller passes isCart; the cart icon then finishes this activity instead of
     * starting the cart tab.
     */
    private boolean isCart;
    /**
     * Position received from the caller, passed back unchanged in every FavEvent; -1 when the
     * extra is absent or the page was opened from a VIEW intent.
     */
    private int getPosition = -1;
    public View headerView;

    private long current_time;

    /**
     * Path handed to ShareService.share as the image for both WEIXIN targets.
     */
    private final String imagePath = "/sdcard/vecn/share/share.jpg";
    /**
     * Ends up as the last xxsx entry walked by addSuxingLayout; it feeds the default selection
     * when there is a single entry.
     */
    private Product.suxing.xxsx currentXxsx = null;
    /**
     * Default entry taken from the first suxing group once the product loads; its prices redraw
     * the price block when its phone-price flag is "1".
     */
    private Product.suxing.xxsx firstXxsx=null;

    /**
     * The entry the user tapped, or the one preselected when only one exists; while it is null and
     * the product has suxing groups, the buy path shows a toast instead of adding to the cart.
     */
    private Product.suxing.xxsx clickXxsx=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getData sets productId before getHttpData sends it, initView binds the
        // views that initListener and initCartNum use, and initHeaderViewPager creates
        // headerAdapter before showData or a share tap can reach it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        activity = this;
        getData();
        initView();
        initListener();
        initHeaderViewPager();
        getHttpData();
        MobclickAgent.onEvent(this,"page_commodity_detail");
    }

    /**
     * 获取上一个Activity的数据
     */
    public void getData(){
        shopping = new Shopping(activity);

        Bundle bundle = getIntent().getExtras();
        if (getIntent() != null) {
            Intent i_getvalue = getIntent();
            String action = i_getvalue.getAction();
            // A VIEW intent carries the id in its data URI; any other action reads the id, the
            // position and the isCart flag from the extras.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = i_getvalue.getData();
                if (uri != null) {
                    // For a VIEW intent, the id comes from the URI query. A missing productId
                    // falls back to "147", and text that is not numeric leaves productId at -1.
                    try {
                        productId = Integer.parseInt(uri.getQueryParameter("productId") == null ? "147" : uri.getQueryParameter("productId"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // As in the URI path, a missing productId extra falls back to "147"; position
                // defaults to -1 and isCart to false.
                productId = Integer.parseInt(bundle.getString("productId") == null ? "147" : bundle.getString("productId"));
                getPosition = bundle.getInt("position", -1);
                isCart = bundle.getBoolean("isCart", false);
                // Stored in the static BaseApplication.IsCart as well as in the field.
                BaseApplication.IsCart = isCart;
            }
        }

        //计算当前的时间
        current_time = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Posts CartAddEvent(true) on the EventBus and then closes the page; the cart-icon path
        // does the same when isCart is set.
        if (v == returnButton) {
            EventBusManager.getEventBust().post(new CartAddEvent(true));
            activity.finish();
        }else if(v==detailView){
            // detailView is made clickable only by showData, once the product has loaded with a
            // non-empty detail URL, so product is set when this branch runs.
            Intent intent=new Intent(activity,BrowserActivity.class);
            intent.putExtra("url",product.getXq_url());
            intent.putExtra("title","商品详情");
            startActivity(intent);
        }else if(v==detailSpView){
            Intent intent=new Intent(activity,BrowserActivity.class);
            intent.putExtra("url",product.getSp_url());
            intent.putExtra("title","商品实拍");
            startActivity(intent);
        } else if(v.getId() == R.id.buy_right || v.getId()==R.id.buy_right_2){
            if (!UserService.isNeedLogin(activity) || product == null) {
                return;
            } else {
                if(product.getSuxing()!=null  && product.getSuxing().length!=0){
                    if(clickXxsx==null){
                        UIUtil.toast(this, "请选择尺码");
                    }else if(clickXxsx.getIs_stock() == 0){
                        UIUtil.toast(context,"库存不足");
                    }else {
                        addToCar(v);
                    }
                }else {
                    if(product.getIs_stock() == 0){
                        UIUtil.toast(context,"库存不足");
                    }else {
                        addToCar(v);
                    }
                }
            }

        }else if(v.getId() == R.id.product_detail_btn || v.getId() == R.id.product_detail_btn1){
            ((Button)findViewById(R.id.product_detail_btn)).setTextColor(getResources().getColor(R.color.white));
            ((Button)findViewById(R.id.product_detail_btn1)).setTextColor(getResources().getColor(R.color.white));
            // Both copies of the tab pair are restyled together, so whichever copy the scroll
            // listener shows is in the same state. The detail tab shows the web layout and hides
            // the reputation list; the reputation branch below does the reverse with swapped
            // colours and backgrounds.
            findViewById(R.id.product_detail_btn).setBackgroundResource(R.drawable.btn_left_1);
            findViewById(R.id.product_detail_btn1).setBackgroundResource(R.drawable.btn_left_1);
            ((Button)findViewById(R.id.product_reputation_btn)).setTextColor(getResources().getColor(R.color.pink));
            ((Button)findViewById(R.id.product_reputation_btn1)).setTextColor(getResources().getColor(R.color.pink));
            findViewById(R.id.product_reputation_btn).setBackgroundResource(R.drawable.btn_right_0);
            findViewById(R.id.product_reputation_btn1).setBackgroundResource(R.drawable.btn_right_0);
            findViewById(R.id.detail_web_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_reputation_layout).setVisibility(View.GONE);
        }else if(v.getId() == R.id.product_reputation_btn || v.getId() == R.id.product_reputation_btn1){
            ((Button)findViewById(R.id.product_detail_btn)).setTextColor(getResources().getColor(R.color.pink));
            ((Button)findViewById(R.id.product_detail_btn1)).setTextColor(getResources().getColor(R.color.pink));
            findViewById(R.id.product_detail_btn).setBackgroundResource(R.drawable.btn_left_0);
            findViewById(R.id.product_detail_btn1).setBackgroundResource(R.drawable.btn_left_0);
            ((Button)findViewById(R.id.product_reputation_btn)).setTextColor(getResources().getColor(R.color.white));
            ((Button)findViewById(R.id.product_reputation_btn1)).setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.product_reputation_btn).setBackgroundResource(R.drawable.btn_right_1);
            findViewById(R.id.product_reputation_btn1).setBackgroundResource(R.drawable.btn_right_1);
            findViewById(R.id.detail_web_layout).setVisibility(View.GONE);
            findViewById(R.id.detail_reputation_layout).setVisibility(View.VISIBLE);
        }else if(v.getId() == R.id.is_connect_wifi){
            // This placeholder replaces the web page off Wi-Fi; tapping it hides the placeholder
            // and loads the detail URL on demand.
            findViewById(R.id.is_connect_wifi).setVisibility(View.GONE);
            productDetailWebView.setVisibility(View.VISIBLE);
            productDetailWebView.loadUrl(product.getXq_url());
        }else if(v.getId() == R.id.search_all_reputation_btn){
            Intent intent = new Intent(this,ReputationActivity.class);
            intent.putExtra("productId", String.valueOf(productId));
            startActivity(intent);
        }else if (v.getId() == goToCartView.getId()){
            // Finishing returns to the cart screen that opened this page; otherwise
            // BaseForthTabActivity is started with tab 4 and the cart fragment's tag.
            if (isCart) {
                EventBusManager.getEventBust().post(new CartAddEvent(true));
                activity.finish();
            } else {
                Intent intent = new Intent(context, BaseForthTabActivity.class);
                intent.putExtra("tab", 4);
                intent.putExtra("tag", ShoppingCartFragment.TAG);
                startActivity(intent);
            }
        }else if(v.getId() == R.id.floating_button){
            if (scrollView != null) {
                // Scrolls back near the top; the scroll listener then hides the floating button
                // again once the price layout is below its threshold.
                scrollView.scrollTo(1, 1);
            }
        }else if (v.getId() == R.id.share) {
            showPopWindow();
        } else if (v == likeButton) {
            if(!UserService.isNeedLogin(activity)){
                return;
            }
            activity.showHoldLoading();
            if (product != null && product.getIs_fav() == 0) {
                CollectService.addCollect(activity, String.valueOf(productId), new CollectService.CollectListener() {
                    @Override
                    public void getData(Object data) {
                        likeButton.setImageResource(R.drawable.btn_like1);
                        product.setIs_fav(1);
                        activity.hideHoldLoading();
                        // Before posting, the product's image is set to the first pager image, so
                        // the Product inside the FavEvent carries that URL.
                        if (smallList != null && !smallList.isEmpty()) {
                            product.setImg(smallList.get(0).getUrl());
                        }
                        EventBusManager.getEventBust().post(new FavEvent(getPosition, product));
                    }

                    @Override
                    public void getMyData(Object date) {
                    }
                });

            } else if (product != null && product.getIs_fav() == 1) {
                CollectService.removeCollect(activity, String.valueOf(productId), new CollectService.CollectListener() {
                    @Override
                    public void getData(Object data) {
                        likeButton.setImageResource(R.drawable.btn_like0);
                        product.setIs_fav(0);
                        activity.hideHoldLoading();
                        // Removal posts a FavEvent with the same position and a null product.
                        EventBusManager.getEventBust().post(new FavEvent(getPosition, null));
                    }

                    @Override
                    public void getMyData(Object date) {
                    }
                });
            }
        }
    }

    /**
     * Requests the product and, on a success code, chains the reputation request. The loading view
     * shown here is hidden by the reputation callback, by the error-code branch or by onFailure.
     */
    public void getHttpData() {
        activity.showLoading();
        RequestParams params = new RequestParams();
        if(BaseApplication.getUser_2() != null){
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
        }
        params.addQueryStringParameter("productId", String.valueOf(productId));
        params.addQueryStringParameter("ver","1.0");
        params.addQueryStringParameter("app","android");
        // api_sign is computed from the query parameters added so far, so it has to stay the last
        // parameter; any parameter added after it is not covered by the signature.
        params.addQueryStringParameter("timestamp",String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign",ApiEncryptService.getApiSign(params.getQueryStringParams()));
		
        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=detail", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("getHttpData", "result" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only code "00000" counts as success; any other code hides the share button
                    // and toasts the server's desc text.
                    if (json.getString("code").equals("00000")) {

                        shareButton.setVisibility(View.VISIBLE);

                        // product is replaced here and read later by click handlers. A null parse
                        // result skips showData and the default entry but still requests the
                        // reputations.
                        product = Product.parseModel(json.optString("products"), Product.class);
                        if (product != null) {

                            if(product.getSuxing()!=null && product.getSuxing().length > 0
                                    && product.getSuxing()[0].getXxsx()!=null && product.getSuxing()[0].getXxsx().length > 0){
                                // The first option of the first attribute is taken as the default.
                                // It stays unset when either array is missing or empty.
                                firstXxsx=product.getSuxing()[0].getXxsx()[0];
                            }

                            showData();
                        }

                        // Requests reputations for this product with the arguments 1 and 10. On
                        // success a new ReputationAdapter wraps the returned list; on failure data
                        // is cast to String and logged. Both loading overlays are hidden either
                        // way.
                        ReputationService.getReputationList(activity, String.valueOf(productId), 1, 10, new ReputationService.GetReputationListener() {
                            @Override
                            public void beforeGetReputation() {
                            }

                            @Override
                            public void afterGetReputation(boolean isSuccess, Object data, int pageNum, String reputationNum) {
                                if (isSuccess) {
                                    if (data != null) {
                                        reputations = (List<Reputation>) data;
                                        reputationAdapter = new ReputationAdapter(activity, reputations);
                                        reputationListView.setAdapter(reputationAdapter);
                                    }
                                } else {
                                    String msg = (String) data;
                                    Log.e("error", msg);
                                }
                                hideHoldLoading();
                                activity.hideLoading();
                            }
                        });
                    } else {
                        shareButton.setVisibility(View.INVISIBLE);
                        activity.hideLoading();
                        UIUtil.toast(activity, json.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIUtil.toast(activity, "网络访问异常");
                activity.hideLoading();
            }

            @Override
            public boolean onBeforeSuccess() {
                return activity != null;
            }

        }, true);
    }

    /**
     * Binds views and sets the starting state until showData decides from the loaded product:
     * detail entries not clickable, the real-photo entry hidden, the phone-price views hidden and
     * the plain original price shown.
     */
    public void initView() {

        activity.setTitle("商品详情");

        mobiIcon = (ImageView) findViewById(R.id.imageview_mobi);
        mobiTitle = (TextView) findViewById(R.id.detail_mobi);
        mobiZe = (TextView) findViewById(R.id.detail_mobi_ze); //折
        mobiZeNum = (TextView) findViewById(R.id.detail_mobi_num); //10.0
        mobiMarket = (TextView) findViewById(R.id.old_price_titile);  //市场价
        mobiNet = (TextView) findViewById(R.id.mobi_titile);  //网上价
        mobiNetPrice = (TextView) findViewById(R.id.mobi_price);    //网上收费
        mobiBlue = (TextView) findViewById(R.id.mobi_blue);    //说明
        mobiOldPrice = (TextView) findViewById(R.id.mobi_old_price); //售服价

        mobiZeLayout = (LinearLayout) findViewById(R.id.layout_mobi);
        mobiMarketLayout = (LinearLayout) findViewById(R.id.detail_price_layout2);

        returnButton = (ImageButton) findViewById(R.id.left_button);
        favButton = (ImageButton) findViewById(R.id.right_button);
        shareButton = (ImageButton) findViewById(R.id.share);


        oldPriceView = (TextView) findViewById(R.id.old_price);
        priceView = (TextView) findViewById(R.id.price);
        priceView2 = (TextView) findViewById(R.id.price_2);
        oldPriceView2 = (TextView) findViewById(R.id.old_price_2);
        // oldPriceView2 gets its strike-through once here; the other struck prices get theirs in
        // showData or in the chip handlers.
        oldPriceView2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        priceLayout = findViewById(R.id.price_layout);
        priceLayout2 = findViewById(R.id.price_layout_2);
        introView = (TextView) findViewById(R.id.intro);
        nameView = (TextView) findViewById(R.id.name);
        dateView = (TextView) findViewById(R.id.textView1);
        countView = (TextView) findViewById(R.id.textView2);
        detailView = (TextView) findViewById(R.id.detail);
        detailView.setClickable(false);

        detailSpView = (TextView) findViewById(R.id.detail_sp);
        detailSpView.setClickable(false);
        detailSpView.setVisibility(View.GONE);

        discountView = (TextView) findViewById(R.id.discount);
        suxingLayoutParent = (LinearLayout) findViewById(R.id.suxing_layout_parent);

        payTextView = (TextView) findViewById(R.id.pay_price);
        goToCartView = (ImageView) findViewById(R.id.pay_shopping_cart);

        detailLayout = findViewById(R.id.detail_layout);
        detailLayout1= findViewById(R.id.detail_layout_2);

        productDetailWebView = (WebView) findViewById(R.id.product_detail_web);

        // JavaScript, wide viewport and overview mode let the detail page be laid out at its own
        // width and zoomed out to fit the screen; pinch zoom is enabled with the built-in
        // controls.
        WebSettings webSettings = productDetailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        WebViewClient mClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)  {
                super.onPageFinished(view,url);
            }
        };
        productDetailWebView.setWebViewClient(mClient);

        reputationListView = (ListView) findViewById(R.id.list_reputation);

        // The animation is set up once here and used by addToCar after each successful add.
        anim = new AddCarAnim(activity);
        anim.init();

        // The badge is attached to the boundBadge view and filled by initCartNum.
        badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
        badgeView.setBadgePosition(2);


        // Same view id as favButton, so both fields refer to one button.
        this.likeButton = (ImageButton) findViewById(R.id.right_button);
        likeButton.setVisibility(View.VISIBLE);

        // The phone-price layout starts hidden and the plain original price visible; showData and
        // the chip handlers switch between the two.
        mobiIcon.setVisibility(View.GONE);
        mobiTitle.setVisibility(View.GONE);
        mobiZeLayout.setVisibility(View.GONE);
        mobiMarketLayout.setVisibility(View.GONE);
        mobiMarket.setVisibility(View.GONE);
        mobiNet.setVisibility(View.GONE);
        mobiNetPrice.setVisibility(View.GONE);
        mobiBlue.setVisibility(View.GONE);
        oldPriceView.setVisibility(View.VISIBLE);


    }

    /**
     * Wires the scroll thresholds, every click target, the cart badge and the share dialog; it
     * runs after initView because it reads the bound views.
     */
    public void initListener() {
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                priceLayout.getLocationInWindow(position);
                int dy = position[1] - AndroidUtil.dpToPx(72, activity);
                if (dy <= 0 && !isShow) {
                    findViewById(R.id.floating_button).setVisibility(View.VISIBLE);
                    isShow = true;
                } else if (dy >= 0 && isShow) {
                    findViewById(R.id.floating_button).setVisibility(View.GONE);
                    isShow = false;
                }

                // Same threshold for the detail tab bar: once the inline bar reaches it, it turns
                // INVISIBLE and detailLayout1 is shown in its place. INVISIBLE rather than GONE
                // keeps its space, so the content does not jump and its position can still be
                // measured on later scrolls.
                detailLayout.getLocationInWindow(positionDetail);
                int detail = positionDetail[1] - AndroidUtil.dpToPx(72, activity);

                if(detail<=0 && !isDetailShow){
                    detailLayout.setVisibility(View.INVISIBLE);
                    detailLayout1.setVisibility(View.VISIBLE);
                    isDetailShow=true;
                }else if(detail>=0 && isDetailShow){
                    detailLayout.setVisibility(View.VISIBLE);
                    detailLayout1.setVisibility(View.INVISIBLE);
                    isDetailShow=false;
                }

            }
        });
        //下单按钮
        findViewById(R.id.buy_right).setOnClickListener(this);
        findViewById(R.id.buy_right_2).setOnClickListener(this);
        goToCartView.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        detailView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickability is reset right after;
        // showData turns it back on only when the product has a detail URL to open.
        detailView.setClickable(false);
        detailSpView.setOnClickListener(this);
        findViewById(R.id.floating_button).setOnClickListener(this);
        // initCartNum needs badgeView, which initView has already created.
        initCartNum();
        likeButton.setOnClickListener(this);

        findViewById(R.id.product_detail_btn).setOnClickListener(this);
        findViewById(R.id.product_detail_btn1).setOnClickListener(this);
        findViewById(R.id.product_reputation_btn).setOnClickListener(this);
        findViewById(R.id.product_reputation_btn1).setOnClickListener(this);
        findViewById(R.id.is_connect_wifi).setOnClickListener(this);
        findViewById(R.id.search_all_reputation_btn).setOnClickListener(this);

        // onError does nothing; onComplete shows a centred success toast and clears the loading
        // state that the share tap showed.
        ShareService.ShareResult result = new ShareService.ShareResult() {

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
                Log.e("share_r", "ok = " + String.valueOf(context == null));
                Log.e("context", "分享成功");
                // Posted with runOnUiThread, so the toast and hideLoading run on the main thread
                // whichever thread ShareService calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        hideLoading();
                    }
                });
            }
        };

        initShareDialog(new ShareOnClickListener() {
            String content = null;
            // Built once, when initShareDialog receives this listener; getData has already set
            // productId by then, so the link carries the loaded id.
            String url = "http://m.store.example/?ctl=goods&id=" + productId;

            @Override
            public void onShareClick(QuickLoginService.Type type) {
                // Sharing waits for the header image bitmap; without one the dialog closes with a
                // toast. With a bitmap the product is stored in BaseApplication.shareProduct and
                // the bitmap is saved before any target runs.
                if(headerAdapter.getBitmap() != null){
                    BaseApplication.shareProduct = product;
                    showLoading();
                    headerAdapter.saveBitmap();
                    switch (type) {
                        case WEIXIN:
                            // Both WEIXIN and WXMOMENT format R.string.share_product with the
                            // current price, the name and the link, pass imagePath as the image
                            // and leave hideLoading to the ShareResult callback.
                            content = String.format(getResources().getString(R.string.share_product), product.getCurrent_price(), product.getName(), url);
                            ShareService.share(context, QuickLoginService.Type.WEIXIN, content, url, product.getName(), imagePath, result);
                            hidePopWindow();
                            break;
                        case WXMOMENT:
                            content = String.format(getResources().getString(R.string.share_product), product.getCurrent_price(),product.getName(), url);
                            ShareService.share(context, QuickLoginService.Type.WXMOMENT, content, url, product.getName(), imagePath, result);
                            hidePopWindow();
                            break;
                        // SINA opens SinaShareActivity with the link only and clears the loading
                        // state itself, as no ShareResult is passed on this path.
                        case SINA:
                            Intent intent = new Intent(context,SinaShareActivity.class);
                            intent.putExtra("url",url);
                            context.startActivity(intent);
                            hideLoading();
                            hidePopWindow();
                            break;
                    }
                }else{
                    hidePopWindow();
                    UIUtil.toast(context,"正在读取图片...");
                }
            }
        });
    }

    /**
     * Sums getNum over every CartProduct in BaseApplication.products and shows the total on the
     * badge; entries with 2 and 3 give "5". An empty list or a total of 0 hides the badge.
     */
    public void initCartNum(){
        int num = 0;
        if(BaseApplication.products.size() > 0){
            for(CartProduct product:BaseApplication.products){
                num = num + product.getNum();
            }
            badgeView.setText(String.valueOf(num));
            badgeView.show();

            if(num==0){
               badgeView.hide();
            }

        }else{
            badgeView.hide();
        }
    }

    /**
     * Starts the pager with one empty Image, so it has a page before the product arrives. The
     * adapter reports its page view through getView, and headerView is later passed to hideLoading
     * when the product has no small images.
     */
    public void initHeaderViewPager() {
        topPager = (ViewPager) findViewById(R.id.top_view_pager);
        // The placeholder is cleared by showData when real images arrive.
        smallList.add(new Image());
        headerAdapter = new ProductHeaderAdapter(activity, smallList,new ProductHeaderAdapter.GetView(){

            @Override
            public void getView(View view) {
                headerView = view;
            }
        });
        topPager.setAdapter(headerAdapter);
        group = (LinearLayout) findViewById(R.id.viewGroup);
        initHeaderFooter();
    }

    /**
     * Rebuilds the dot row to match smallList: one ImageView per image with 5dp side padding, the
     * first one highlighted. It runs again after showData swaps in the real images, which keeps
     * the dot count equal to the page count.
     */
    public void initHeaderFooter() {
        group.removeAllViews();
        imageViews = new ImageView[smallList.size()];
        for (int i = 0; i < smallList.size(); i++) {
            imageViews[i] = new ImageView(activity);
            imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageViews[i].setPadding(AndroidUtil.dpToPx(5, activity), 0, AndroidUtil.dpToPx(5, activity), 0);

            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.point1);

            } else {
                imageViews[i].setImageResource(R.drawable.point0);

            }
            group.addView(imageViews[i]);

        }

        // The listener reads the imageViews field, so it follows the array from the latest
        // rebuild; setOnPageChangeListener keeps a single listener, so each rebuild replaces the
        // previous one.
        topPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Highlights the dot at pos and resets every other dot; with three images and pos
                // 1, dots 0 and 2 show point0 and dot 1 shows point1.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[pos].setImageResource(R.drawable.point1);
                    if (pos != i) {
                        imageViews[i].setImageResource(R.drawable.point0);
                    }
                }
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Fills the page from product and is called only after a non-null parse. The price block takes
     * one of two layouts by getIs_phone_price, then the shared parts follow: description, name,
     * buyers, ratio, countdown, detail link, suxing chips, images, favourite icon, stock state and
     * the web page.
     */
    public void showData() {

        //处理商品价格的格式，保留两位小数
        DecimalFormat dfd = new DecimalFormat("0.00");

        // Prices are first formatted with two decimals; the displays below then strip trailing
        // zeros from that text.
        String current_price = dfd.format(product.getCurrent_price());
        CharSequence origin_price = product.getOrigin_price()+"";
        String phone_price = dfd.format(product.getPhone_price());

        // Phone-price layout, chosen only when the flag equals "1": the big price shows the phone
        // price, mobiNetPrice the current price, and mobiBlue the current minus phone price.
        // Example: current 100 and phone 80 give dis 20, formatted "20.00" and shown as "¥20".
        if(product.getIs_phone_price() != null && product.getIs_phone_price().equals("1")){

            double current_price_2=product.getCurrent_price();
            double phone_price_2=product.getPhone_price();
            double dis=current_price_2-phone_price_2;

            String disString=dfd.format(dis);


            mobiIcon.setVisibility(View.VISIBLE);
            mobiTitle.setVisibility(View.VISIBLE);
            mobiZeLayout.setVisibility(View.VISIBLE);
            mobiMarketLayout.setVisibility(View.VISIBLE);
            mobiMarket.setVisibility(View.VISIBLE);
            mobiNet.setVisibility(View.VISIBLE);
            mobiNetPrice.setVisibility(View.VISIBLE);
            mobiBlue.setVisibility(View.VISIBLE);
            oldPriceView.setVisibility(View.GONE);



            //折扣
            DecimalFormat df = new DecimalFormat("0.0");
            // Phone price over original price. A ratio below 1 is scaled by ten, so 80 over 100
            // shows "8.0"; a ratio of 1 or more is shown unscaled, so 120 over 100 shows "1.2".
            double  x = product.getPhone_price() / product.getOrigin_price();
            if(x<1){
                x *= 10;
                mobiZeNum.setText(df.format(x));
            }else {
                mobiZeNum.setText(df.format(x));
            }

            //设置line 市场价格
            mobiMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Trimming rule used for prices in this file: if the text ends in 0, drop the last
            // digit of the two-decimal form, and if that still ends in 0 drop the ".0" as well.
            // Examples: 12.00 becomes 12, 12.50 becomes 12.5, 12.34 stays. Here the first test
            // reads origin_price's plain string form, while the trimming works on the two-decimal
            // form.
            String tempPrice=dfd.format(product.getOrigin_price()).substring(0,dfd.format(product.getOrigin_price()).length()-1);
            //如果第二位是0就去掉第二位和小数点
            mobiOldPrice.setText("¥" + (product.getOrigin_price() == 0 ? "0" :
                    (origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0")?
                            (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0")?tempPrice.substring(0,tempPrice.length()-2):tempPrice)
                            : origin_price)));
            mobiOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            //手机价格
            String tempPhonePrice=dfd.format(product.getPhone_price()).substring(0,dfd.format(product.getPhone_price()).length()-1);
            // The big price is the phone price, trimmed by the same rule; this layout puts a space
            // after the currency sign, unlike the other prices.
            priceView.setText("¥ " + (product.getPhone_price() == 0 ? "0" :
                    (phone_price.subSequence(phone_price.length() - 1, phone_price.length()).equals("0")?
                            (tempPhonePrice.subSequence(tempPhonePrice.length() - 1, tempPhonePrice.length()).equals("0")?tempPhonePrice.substring(0,tempPhonePrice.length()-2):tempPhonePrice)
                            : phone_price)));
            priceView.setVisibility(View.VISIBLE);




            //网上支付价格
            String tempNetPrice=current_price.substring(0,current_price.length()-1);
            // The online price is the current price, trimmed by the same rule; a current price of
            // exactly 0 shows "0".
            mobiNetPrice.setText("¥" + (product.getCurrent_price() == 0 ? "0" :
                    (current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0")?
                            (tempNetPrice.subSequence(tempNetPrice.length() - 1, tempNetPrice.length()).equals("0")?tempNetPrice.substring(0,tempNetPrice.length()-2):tempNetPrice)
                            : current_price)));

            //说明  仅需***元使用移动手机支付
            String tempDis=disString.substring(0,disString.length()-1);
            // Difference line: the resource text, the currency sign, then current minus phone
            // price trimmed by the same rule.
            mobiBlue.setText(getResources().getString(R.string.product_detail_phone)+"¥" + (dis == 0 ? "0" :
                    (disString.subSequence(disString.length() - 1, disString.length()).equals("0")?
                            (tempDis.subSequence(tempDis.length() - 1, tempDis.length()).equals("0")?tempDis.substring(0,tempDis.length()-2):tempDis)
                            : disString)));

            // The bottom pay bar copies whatever the big price view shows, so it follows the phone
            // price in this layout and the current price in the plain one.
            payTextView.setText(priceView.getText().toString());
            Log.e("price",payTextView.getText().toString());

        }else{

            mobiIcon.setVisibility(View.GONE);
            mobiTitle.setVisibility(View.GONE);
            mobiZeLayout.setVisibility(View.GONE);
            mobiMarketLayout.setVisibility(View.GONE);
            mobiMarket.setVisibility(View.GONE);
            mobiNet.setVisibility(View.GONE);
            mobiNetPrice.setVisibility(View.GONE);
            mobiBlue.setVisibility(View.GONE);

            // Plain layout: the original price is tested and cut on its plain string, so text such
            // as "100.0" loses its last two characters and shows "¥100", while text not ending in
            // 0 is shown as it is.
            oldPriceView.setVisibility(View.VISIBLE);
            //市场价格  如果末位是0就去掉末位和小数点
            oldPriceView.setText("¥" + (product.getOrigin_price() == 0 ? "0" : (origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0") ? origin_price.subSequence(0, origin_price.length() - 2) : origin_price)));
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The second price row, oldPriceView2 and priceView2, shows the raw values without any
            // trimming.
            oldPriceView2.setText("¥" + product.getOrigin_price());

            //现价
            String tempPrice=dfd.format(product.getCurrent_price()).substring(0,dfd.format(product.getCurrent_price()).length()-1);
            // Current price trimmed by the two-decimal rule; 59.90 shows as "¥59.9" and 59.00 as
            // "¥59".
            priceView.setText("¥" + (product.getCurrent_price() == 0 ? "0" :
                    (current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0")?
                            (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0")?tempPrice.substring(0,tempPrice.length()-2):tempPrice)
                            : current_price)));
            priceView.setVisibility(View.VISIBLE);

            payTextView.setText(priceView.getText().toString());

            priceView2.setText("¥" + product.getCurrent_price());
        }
        introView.setText(product.getDescription());
        nameView.setText(product.getName());
        countView.setText(product.getBuy_count() + "人已购买");

        //折扣处理
        float x = (float)(product.getCurrent_price() / product.getOrigin_price()) * 10f;
        // Ratio of current to original price times ten, with one decimal: 59 over 100 gives
        // "5.9折".
        DecimalFormat fnum = new DecimalFormat("##0.0");
        String dd = fnum.format(x);
        discountView.setText(dd + "折");

        // getEnd_time is compared in seconds, since the current time is divided by 1000; the
        // countdown starts only while more than one second remains, otherwise dateView shows the
        // ended text.
        Date date = new Date();

        if (product.getEnd_time() - date.getTime() / 1000 > 1) {
            initTimer();
        } else {
            dateView.setText("已结束");
        }

        // The detail entry becomes clickable only when getIf_xqshow is 1 and a detail URL exists;
        // otherwise it is removed from the layout.
        if (product.getIf_xqshow() == 1 && !TextUtils.isEmpty(product.getXq_url())) {
            detailView.setClickable(true);
        } else {
            detailView.setVisibility(View.GONE);
        }

        // Chips are built only when the product has at least one suxing group.
        if(product.getSuxing() != null && product.getSuxing().length > 0){
            L.e(product.getSuxing().toString());
            addSuxingLayout();
        }


        // Real images replace the placeholder and the dots are rebuilt to match; with no image
        // list the adapter hides its loading view on headerView and the placeholder page remains.
        if (product.getSmallImages() != null) {
            smallList.clear();
            for (Image image : product.getSmallImages()) {
                smallList.add(image);
            }
            headerAdapter.notifyDataSetChanged();
            initHeaderFooter();
        }else{
            headerAdapter.hideLoading(headerView);
        }

        if (product.getIs_fav() == 1) {
            likeButton.setImageResource(R.drawable.btn_like1);
        } else {
            likeButton.setImageResource(R.drawable.btn_like0);
        }

        // A stock flag of 0 shows the sold-out mark and disables buy_right; onClick also checks
        // stock for both buy buttons before adding.
        if(product.getIs_stock() == 0){
            findViewById(R.id.sale_out).setVisibility(View.VISIBLE);
            findViewById(R.id.buy_right).setBackgroundResource(R.drawable.button_buying_0);
            findViewById(R.id.buy_right).setClickable(false);
        }else{
            findViewById(R.id.sale_out).setVisibility(View.GONE);
            findViewById(R.id.buy_right).setBackgroundResource(R.drawable.button_buying);
            findViewById(R.id.buy_right).setClickable(true);
        }

        // The detail page loads at once only on Wi-Fi; otherwise the tap-to-load placeholder is
        // shown and onClick loads the page when it is tapped.
        if(ConnectService.isWifi(this)){
            findViewById(R.id.is_connect_wifi).setVisibility(View.GONE);
            productDetailWebView.setVisibility(View.VISIBLE);
            productDetailWebView.loadUrl(product.getXq_url());
        }else{
            productDetailWebView.setVisibility(View.GONE);
            findViewById(R.id.is_connect_wifi).setVisibility(View.VISIBLE);
        }

    }
    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * there. what 0 carries the remaining-time text from the timer; what 1 switches to the fixed
     * sold-out text and ignores obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dateView.setText("还剩" + (String) msg.obj);
                    break;
                case 1:
                    dateView.setText("已抢光");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs a TimerTask at once and then every 1000 ms on the Timer's own thread. Each run formats
     * now and the end time as text, lets getDistanceTime measure the gap and posts the result
     * through handler, as views may be changed only on the main thread. When one second or less
     * remains it posts what 1 and stops.
     */
    public void initTimer(){
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Date date = new Date();

                Message message = handler.obtainMessage();
                if(product.getEnd_time() - date.getTime() / 1000 > 1){
                    // The long literal 1000L keeps the seconds-to-milliseconds product in long
                    // arithmetic.
                    Date date2 = new Date(product.getEnd_time() * 1000L);
                    // Both dates pass through the same second-precision pattern, so milliseconds
                    // are dropped before the difference is taken.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = getDistanceTime(simpleDateFormat.format(date), simpleDateFormat.format(date2));
                    message.what = 0;
                    message.obj = time;
                    handler.sendMessage(message);
                }else{
                    message.what = 1;
                    message.obj = "已抢光";
                    handler.sendMessage(message);
                    // Cancelling from inside its own task makes this run the last one of the
                    // schedule.
                    timer.cancel();
                }
            }

        }, 0, 1000);
    }

    /**
     * Parses two texts in yyyy-MM-dd HH:mm:ss form and returns the gap from the first to the
     * second as days, hours, minutes and seconds. If the second is not later, a fixed ended text
     * is returned. If parsing fails, every part stays 0 and the result is "00秒".
     */
    public static String getDistanceTime(String str1, String str2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date one;
        Date two;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            if(time1 < time2) {
                diff = time2 - time1;
            } else {
                return "结束抢购";
            }
            // Each unit subtracts the larger units already counted. Example: 90,061,000 ms gives
            // day 1, hour 25 - 24 = 1, min 1501 - 1440 - 60 = 1 and sec 90061 - 86400 - 3600 - 60
            // = 1.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (diff/1000-day*24*60*60-hour*60*60-min*60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Leading units that are zero are left out, and single-digit hours, minutes and seconds
        // get a leading 0, so the example above becomes "1天01小时01分钟01秒"; days are not padded.
        if(day > 0){
            return ""+day+"天"+(String.valueOf(hour).length() == 1 ? "0" + hour: hour)+"小时"+(String.valueOf(min).length() == 1 ? "0" +min : min)+"分钟"+(String.valueOf(sec).length()==1?"0"+sec : sec)+"秒";
        }else if(hour > 0){
            return ""+(String.valueOf(hour).length() == 1 ? "0" + hour: hour)+"小时"+(String.valueOf(min).length() == 1 ? "0" +min : min)+"分钟"+(String.valueOf(sec).length()==1?"0"+sec : sec)+"秒";
        }else if(min >0){
            return ""+(String.valueOf(min).length() == 1 ? "0" +min : min)+"分钟"+(String.valueOf(sec).length()==1?"0"+sec : sec)+"秒";
        }else{
            return ""+(String.valueOf(sec).length()==1?"0"+sec : sec)+"秒";
        }
    }

    /**
     * Builds, for each suxing group, a header line, a 1px divider and rows of xxsx chips; chips
     * are stored in suxingMap under the group name and wrap into new rows by measured width. A tap
     * selects a chip within its group, stores its id in selectAttr, sets clickXxsx and redraws the
     * price block from that entry. It appends to suxingLayoutParent and recreates suxingMap, and
     * showData calls it once per loaded product.
     */
    public void addSuxingLayout() {
        suxingMap = new HashMap<>();
        for (Product.suxing suxing : product.getSuxing()) {
            TextView textView = new TextView(activity);
            // The header row is full width and 32dp tall, with 16dp of left padding and 16sp text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AndroidUtil.dpToPx(32, activity));
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setPadding(AndroidUtil.dpToPx(16, activity), 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(params);
            textView.setText("选择" + suxing.getName());
            List<TextView> textViewList = new ArrayList<>();
            suxingMap.put(suxing.getName(), textViewList);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(getResources().getColor(R.color.black));
            suxingLayoutParent.addView(textView);

            View view = new View(activity);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
            view.setBackgroundColor(getResources().getColor(R.color.line_light_gray));
            suxingLayoutParent.addView(view);
            if (suxing.getXxsx() != null) {
                LinearLayout eachChildLayout = new LinearLayout(activity);
                eachChildLayout.setBackgroundColor(getResources().getColor(R.color.white));
                eachChildLayout.setPadding(0, AndroidUtil.dpToPx(10, activity), 0, AndroidUtil.dpToPx(10, activity));
                // Row wrapping: countWidth starts at the screen width and each chip costs its text
                // width plus 48dp. A chip stays in the current row while more than 32dp remains
                // after it; otherwise it opens a new row. Example with a 1000px screen, 32dp =
                // 64px and 300px chips: the first three leave 700, 400 and 100 and share a row,
                // the fourth would leave -200, so it starts a new row with 700 left.
                int disWidth = AndroidUtil.getDisplayMetrics(activity).widthPixels;
                int countWidth = disWidth;
                // Rows are collected here and added to the parent only after every chip of the
                // group exists.
                List<View> childView = new ArrayList<>();
                childView.add(eachChildLayout);
                TextView textViewChild1 = null;
                for (final Product.suxing.xxsx xxsx : suxing.getXxsx()) {
                    // After the loop this holds the group's last entry.
                    currentXxsx = xxsx;
                    final TextView textViewChild = new TextView(activity);
                    // The tag holds the group name plus "-select" or "-unselect"; the tap handler
                    // recovers the group from it.
                    textViewChild.setTag(suxing.getName() + "-unselect");
                    textViewChild.setBackgroundResource(R.drawable.gray_border);
                    textViewChild.setTextColor(getResources().getColor(R.color.font_light_gray2));
                    textViewChild.setPadding(AndroidUtil.dpToPx(16, activity), AndroidUtil.dpToPx(10, activity), AndroidUtil.dpToPx(16, activity), AndroidUtil.dpToPx(10, activity));
                    textViewChild.setTextSize(16);
                    textViewChild.setText(xxsx.getName());
                    textViewList.add(textViewChild);
                    LinearLayout.LayoutParams childparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    childparams.setMargins(AndroidUtil.dpToPx(16, activity), 0, 0, 0);
                    textViewChild.setLayoutParams(childparams);
                    int textLength = (int) (FuncUtil.getTextViewLength(xxsx.getName(), textViewChild) + AndroidUtil.dpToPx(48, activity));
                    countWidth -= textLength;
                    if (countWidth > AndroidUtil.dpToPx(32, activity)) {
                        eachChildLayout.addView(textViewChild);
                    } else {
                        eachChildLayout = new LinearLayout(activity);
                        countWidth = disWidth - textLength;
                        eachChildLayout.setPadding(0, AndroidUtil.dpToPx(10, activity), 0, AndroidUtil.dpToPx(10, activity));
                        eachChildLayout.addView(textViewChild);
                        childView.add(eachChildLayout);
                    }
                    textViewChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /*下面的if语句实现，商城-活动详情 页面中，选择尺码后，显示的跟手机相关的价钱*/
                            clickXxsx=xxsx;//clickXxsx不为空才能向购物车添加商品

                            DecimalFormat dfd = new DecimalFormat("0.00");

                            // Same two layouts as showData, but prices come from the tapped entry,
                            // whose current and phone prices are text and are parsed here; the
                            // original price still comes from product. Unlike showData the ratio
                            // is multiplied by ten in every case, so phone 80 over original 100
                            // shows "8.0".
                            if(clickXxsx.getIs_phone_price() != null && clickXxsx.getIs_phone_price().equals("1")){

                                CharSequence origin_price = String.valueOf(product.getOrigin_price());
                                String current_price = String.valueOf(clickXxsx.getCurrent_price());
                                String phone_price = String.valueOf(clickXxsx.getPhone_price());
                                double current_price_2=Double.valueOf(clickXxsx.getCurrent_price());
                                double phone_price_2=Double.valueOf(clickXxsx.getPhone_price());


                                double dis=current_price_2-phone_price_2;

                                String current_price_2_Shwo=dfd.format(current_price_2);
                                String phone_price_2_Show=dfd.format(phone_price_2);
                                String origin_price_2_Show=dfd.format(product.getOrigin_price());
                                String disString=dfd.format(dis);


                                mobiIcon.setVisibility(View.VISIBLE);
                                mobiTitle.setVisibility(View.VISIBLE);
                                mobiZeLayout.setVisibility(View.VISIBLE);
                                mobiMarketLayout.setVisibility(View.VISIBLE);
                                mobiMarket.setVisibility(View.VISIBLE);
                                mobiNet.setVisibility(View.VISIBLE);
                                mobiNetPrice.setVisibility(View.VISIBLE);
                                mobiBlue.setVisibility(View.VISIBLE);
                                oldPriceView.setVisibility(View.GONE);

                                //折扣
                                DecimalFormat df = new DecimalFormat("0.0");
                                double x = phone_price_2 / Double.parseDouble(origin_price+"") * 10;
                                mobiZeNum.setText(df.format(x));

                                //设置line 市场价格
                                mobiMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                String tempPrice=origin_price_2_Show.substring(0,origin_price_2_Show.length()-1);
                                //如果第二位是0就去掉第二位和小数点
                                mobiOldPrice.setText("¥" + (product.getOrigin_price() == 0 ? "0" :
                                        (origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0")?
                                                (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0")?tempPrice.substring(0,tempPrice.length()-2):tempPrice)
                                                : origin_price)));
                                mobiOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                                //手机价格
                                String tempPhonePrice=phone_price_2_Show.substring(0,phone_price_2_Show.length()-1);
                                priceView.setText("¥" + (phone_price_2 == 0 ? "0" :
                                        (phone_price.subSequence(phone_price.length() - 1, phone_price.length()).equals("0")?
                                                (tempPhonePrice.subSequence(tempPhonePrice.length() - 1, tempPhonePrice.length()).equals("0")?tempPhonePrice.substring(0,tempPhonePrice.length()-2):tempPhonePrice)
                                                : phone_price)));
                                priceView.setVisibility(View.VISIBLE);


                                //网上支付价格
                                String tempNetPrice=current_price_2_Shwo.substring(0,current_price_2_Shwo.length()-1);
                                // The zero test compares the text with "0", so "0.00" passes it
                                // but still trims to "0": "0.00" ends in 0, "0.0" ends in 0,
                                // leaving "0".
                                mobiNetPrice.setText("¥" + (clickXxsx.getCurrent_price().equals("0") ? "0" :
                                        (current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0")?
                                                (tempNetPrice.subSequence(tempNetPrice.length() - 1, tempNetPrice.length()).equals("0")?tempNetPrice.substring(0,tempNetPrice.length()-2):tempNetPrice)
                                                : current_price)));

                                //说明  仅需***元使用移动手机支付
                                String tempDis=disString.substring(0,disString.length()-1);
                                mobiBlue.setText(getResources().getString(R.string.product_detail_phone)+"¥" + (dis == 0 ? "0" :
                                        (disString.subSequence(disString.length() - 1, disString.length()).equals("0")?
                                                (tempDis.subSequence(tempDis.length() - 1, tempDis.length()).equals("0")?tempDis.substring(0,tempDis.length()-2):tempDis)
                                                : disString)));

                                payTextView.setText(priceView.getText().toString());

                            }else{
                                // Plain layout for the tapped entry: the phone-price views are
                                // hidden and the original price is shown again.
                                mobiIcon.setVisibility(View.GONE);
                                mobiTitle.setVisibility(View.GONE);
                                mobiZeLayout.setVisibility(View.GONE);
                                mobiMarketLayout.setVisibility(View.GONE);
                                mobiMarket.setVisibility(View.GONE);
                                mobiNet.setVisibility(View.GONE);
                                mobiNetPrice.setVisibility(View.GONE);
                                mobiBlue.setVisibility(View.GONE);
                                oldPriceView.setVisibility(View.VISIBLE);



                                //市场价格  如果末位是0就去掉末位和小数点
                                CharSequence XXorigin_price = String.valueOf(product.getOrigin_price());

                                // The original price uses the same two-step rule as the phone
                                // layout: the test reads the plain string and the trimming works
                                // on the two-decimal form.
                                String tempOriginPrice=dfd.format(product.getOrigin_price()).substring(0,dfd.format(product.getOrigin_price()).length()-1);
                                oldPriceView.setText("¥" + (product.getOrigin_price() == 0 ? "0" :
                                        (XXorigin_price.subSequence(XXorigin_price.length() - 1, XXorigin_price.length()).equals("0") ?
                                                (tempOriginPrice.subSequence(tempOriginPrice.length() - 1, tempOriginPrice.length()).equals("0")?
                                                        tempOriginPrice.substring(0,tempOriginPrice.length()-2):tempOriginPrice)
                                                : XXorigin_price)));
                                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);


                                //现价
                                String XXcurrent_price = String.valueOf(clickXxsx.getCurrent_price());

                                // The trimmed text, the zero check and the last-character check
                                // all use the tapped option's current price.
                                String tempPrice=dfd.format(Double.parseDouble(clickXxsx.getCurrent_price())).substring(0,dfd.format(Double.parseDouble(clickXxsx.getCurrent_price())).length()-1);
                                priceView.setText("¥" + (Double.parseDouble(clickXxsx.getCurrent_price()) == 0 ? "0" :
                                        (XXcurrent_price.subSequence(XXcurrent_price.length() - 1, XXcurrent_price.length()).equals("0")?
                                                (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0")?tempPrice.substring(0,tempPrice.length()-2):tempPrice)
                                                : XXcurrent_price)));

                                payTextView.setText(priceView.getText().toString());

                            }

                            // Deselects every chip of this group and then marks the tapped one;
                            // chips in other groups keep their state. The lookup key is the text
                            // before the first hyphen of the tag, which matches the suxingMap key
                            // when the group name contains no hyphen.
                            String tag = (String) textViewChild.getTag();
                            String key = tag.split("-")[0];
                            for (TextView childText : suxingMap.get(key)) {
                                childText.setTag(suxing.getName() + "-unselect");
                                childText.setBackgroundResource(R.drawable.gray_border);
                                childText.setTextColor(getResources().getColor(R.color.font_light_gray2));
                            }
                            textViewChild.setTag(suxing.getName() + "-select");
                            textViewChild.setBackgroundResource(R.drawable.red_border);
                            textViewChild.setTextColor(getResources().getColor(R.color.red));
                            // One id per group: a later tap in the same group overwrites the
                            // earlier id.
                            selectAttr.put(suxing.getName(), xxsx.getId());
                            if(xxsx.getIs_stock() == 0){
                            }

                        }
                    });
                    // After the loop this holds the group's last chip, paired with currentXxsx.
                    textViewChild1 = textViewChild;
                }
                // Adds the rows to the parent. The two checks below sit inside this loop, so they
                // run again for each row of the group.
                for (View child : childView) {
                    suxingLayoutParent.addView(child);
                    // With exactly one group holding exactly one entry, that entry is selected up
                    // front: the last chip and last entry walked are that single one, so
                    // clickXxsx, the red border and selectAttr are set without a tap.
                    if(product.getSuxing().length == 1 &&
                            product.getSuxing()[0].getXxsx().length == 1){
                        clickXxsx=currentXxsx;//clickXxsx不为空才能向购物车添加商品

                        String tag = (String) textViewChild1.getTag();
                        String key = tag.split("-")[0];
                        for (TextView childText : suxingMap.get(key)) {
                            childText.setTag(suxing.getName() + "-unselect");
                            childText.setBackgroundResource(R.drawable.gray_border);
                            childText.setTextColor(getResources().getColor(R.color.font_light_gray2));
                        }
                        textViewChild1.setTag(suxing.getName() + "-select");
                        textViewChild1.setBackgroundResource(R.drawable.red_border);
                        textViewChild1.setTextColor(getResources().getColor(R.color.red));
                        selectAttr.put(suxing.getName(), currentXxsx.getId());

                    }
                    // When the first group's first entry has the phone-price flag "1", the price
                    // block is redrawn from it as a tap would do; with any other flag the
                    // product-level prices from showData remain.
                    if(firstXxsx!=null){
                        if(firstXxsx.getIs_phone_price() != null && firstXxsx.getIs_phone_price().equals("1")){



                            CharSequence origin_price = String.valueOf(product.getOrigin_price());
                            String current_price = String.valueOf(firstXxsx.getCurrent_price());
                            String phone_price = String.valueOf(firstXxsx.getPhone_price());
                            double current_price_2=Double.valueOf(firstXxsx.getCurrent_price());
                            double phone_price_2=Double.valueOf(firstXxsx.getPhone_price());


                            double dis=current_price_2-phone_price_2;

                            DecimalFormat dfd = new DecimalFormat("0.00");
                            String current_price_2_Shwo=dfd.format(current_price_2);
                            String phone_price_2_Show=dfd.format(phone_price_2);
                            String origin_price_2_Show=dfd.format(product.getOrigin_price());
                            String disString=dfd.format(dis);


                            mobiIcon.setVisibility(View.VISIBLE);
                            mobiTitle.setVisibility(View.VISIBLE);
                            mobiZeLayout.setVisibility(View.VISIBLE);
                            mobiMarketLayout.setVisibility(View.VISIBLE);
                            mobiMarket.setVisibility(View.VISIBLE);
                            mobiNet.setVisibility(View.VISIBLE);
                            mobiNetPrice.setVisibility(View.VISIBLE);
                            mobiBlue.setVisibility(View.VISIBLE);
                            oldPriceView.setVisibility(View.GONE);



                            //折扣
                            DecimalFormat df = new DecimalFormat("0.0");
                            double x = phone_price_2 / Double.parseDouble(origin_price+"") * 10;
                            mobiZeNum.setText(df.format(x));

                            //设置line 市场价格
                            mobiMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            String tempPrice=origin_price_2_Show.substring(0,origin_price_2_Show.length()-1);
                            //如果第二位是0就去掉第二位和小数点
                            mobiOldPrice.setText("¥" + (product.getOrigin_price() == 0 ? "0" :
                                    (origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0")?
                                            (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0")?tempPrice.substring(0,tempPrice.length()-2):tempPrice)
                                            : origin_price)));
                            mobiOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                            //手机价格
                            String tempPhonePrice=phone_price_2_Show.substring(0,phone_price_2_Show.length()-1);
                            priceView.setText("¥" + (phone_price_2 == 0 ? "0" :
                                    (phone_price.subSequence(phone_price.length() - 1, phone_price.length()).equals("0")?
                                            (tempPhonePrice.subSequence(tempPhonePrice.length() - 1, tempPhonePrice.length()).equals("0")?tempPhonePrice.substring(0,tempPhonePrice.length()-2):tempPhonePrice)
                                            : phone_price)));
                            priceView.setVisibility(View.VISIBLE);


                            //网上支付价格
                            String tempNetPrice=current_price_2_Shwo.substring(0,current_price_2_Shwo.length()-1);
                            mobiNetPrice.setText("¥" + (firstXxsx.getCurrent_price().equals("0") ? "0" :
                                    (current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0")?
                                            (tempNetPrice.subSequence(tempNetPrice.length() - 1, tempNetPrice.length()).equals("0")?tempNetPrice.substring(0,tempNetPrice.length()-2):tempNetPrice)
                                            : current_price)));

                            //说明  仅需***元使用移动手机支付
                            String tempDis=disString.substring(0,disString.length()-1);
                            mobiBlue.setText(getResources().getString(R.string.product_detail_phone)+"¥" + (dis == 0 ? "0" :
                                    (disString.subSequence(disString.length() - 1, disString.length()).equals("0")?
                                            (tempDis.subSequence(tempDis.length() - 1, tempDis.length()).equals("0")?tempDis.substring(0,tempDis.length()-2):tempDis)
                                            : disString)));

                            payTextView.setText(priceView.getText().toString());
                        }
                    }

                }
            }
        }
    }

    /**
     * Sends a CartProduct with this productId, num 0 and the selected xxsx ids joined by commas in
     * the HashMap's iteration order; ids "12" and "34" give "12,34" or "34,12", and no selection
     * gives an empty string.
     */
    public void addToCar(View v){
        CartProduct product = new CartProduct();
        product.setProductid(String.valueOf(productId));
        product.setNum(0);
        String attrs = "";
        int i = 0;
        for (String attr : selectAttr.values()) {

            // The last value gets no trailing comma; size() - 1 marks it.
            if (i == selectAttr.values().size() - 1) {
                attrs += attr;
            } else {
                attrs += attr + ",";
            }
            i++;
        }
        Log.e("attrs", attrs);
        product.setAttr(attrs);
        ShoppingCartService.addToCart(activity, product, new ShoppingCartService.CartListener() {
            @Override
            public void beforeModifyCart() {
                activity.showHoldLoading();
            }

            @Override
            public void afterModifyCart(boolean isSuccess) {
                // On success anim.startCenterAnim gets the first pager image URL, or an empty
                // string when there are none, with topPager and goToCartView. The badge is
                // refreshed and the hold loading hidden whether or not the add succeeded.
                if (isSuccess) {
                    String imageUrl = "";
                    if (smallList != null && !smallList.isEmpty()) {
                        imageUrl = smallList.get(0).getUrl();
                    }
                    anim.startCenterAnim(imageUrl, topPager, goToCartView);
                }
                initCartNum();
                activity.hideHoldLoading();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the once-a-second task from posting countdown messages after
        // the page is destroyed.
        if(timer != null){
            timer.cancel();
        }
        activity.finish();
    }
}
