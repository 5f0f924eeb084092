/*
 * Shows one shop product: it reads a product id from a deep link or intent extras, fetches
 * product, brand, supplier, category and promotion data in one signed GET request, and fills the
 * page from the reply in setupView. A one-second Timer works out the time left before the sale
 * ends and hands each result to a main-thread Handler, which updates the countdown label. Adding
 * to the cart runs through a SkuFragment: it reports price changes and the confirmed option
 * through EventBus, and the confirmed option is sent on to ShoppingCartService. Banner and review
 * images open full-screen pagers in dialogs, and a tab pair switches between the picture detail
 * and the brand's other products.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.uikit.component.Banner;
import com.quabelor.uikit.component.IndicatorView;
import com.quabelor.uikit.feature.view.TImageView;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.event.CartAddEvent;
import com.quabelor.vecn.event.ShoppingCartEvent;
import com.quabelor.vecn.event.SkuConfirmEvent;
import com.quabelor.vecn.event.SkuPriceChangeEvent;
import com.quabelor.vecn.fragment.SkuFragment;
import com.quabelor.vecn.model.Brand;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.model.Image;
import com.quabelor.vecn.model.ImageInfo;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.model.Promotion;
import com.quabelor.vecn.model.Reputation;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.ShoppingCartService;
import com.quabelor.vecn.service.UserService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商品详情
 *
 */

public class ProductDetailActivity extends BaseFragmentActivity implements TitleBar.OnRightClickListener {
	
	private TitleBar titlebar;
	// Indirect info
	private String mProductId;
	/**
	 * Read from the intent in getData; the detail request sends it as brandId only when it is
	 * non-empty.
	 */
	private String mBrandId;
	
	private TextView mCountDown;
	private Button mAddCart;
	private TextView supplierTag;
	private LinearLayout mBrandLayout;
	private ImageView mBrandLogo;
	private TextView mBrandName;
	private TextView mBrandCount;
	private TextView mBrandDiscount;
	/**
	 * Created only when the sale is running at setup time; cancelled by its own task once the end
	 * is reached, or in onDestroy.
	 */
	private Timer mTimer;
	private TextView mPictureDetailText;
	private TextView mOtherProductsText;
	private View mSelectedLine;
	private LinearLayout mPictureDetailLayout;
	/**
	 * Stays 0 until the first global layout pass sets it, so the tab layout is set up only once.
	 */
	private int margin=0;
	private LinearLayout mOtherProducts;
	/**
	 * Review-image pager dialog; reused across taps, but its content view is rebuilt on each call.
	 */
	private Dialog bigPic;
	/**
	 * Banner pager dialog; built once with the product images and then only shown again or hidden.
	 */
	private Dialog bannerBigPic;
	private TextView detailHot;
	/**
	 * Created on the first add-to-cart tap and then kept, so the option panel keeps its state
	 * between openings.
	 */
	private SkuFragment mSkuFragment;
	private boolean isInFront;	//between onResume and onPause: the page whose option panel is confirmed
	
	// Pages info
	private Product mProduct;
	/**
	 * Parsed from the "brand" field of the reply; null hides the brand block and the
	 * other-products tab content.
	 */
	private Brand brand;
	/**
	 * Promotion rows shown under the price; null or empty shows none.
	 */
	private List<Promotion> mPromotions;
	/**
	 * Supplier tag text; a value containing "保税" gets the bonded background, any other non-empty
	 * value gets the overseas one.
	 */
	private String supplier;
	/**
	 * Category from the reply; "woman" and "man" choose the avatar next to the recommendation
	 * text.
	 */
	private String dealCate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		TalkingDataAppCpa.onCustEvent4();
		// getData has to run before getHttpData, since the request sends mProductId, and initView
		// has to run before initListener, which attaches to the views it finds.
		getData();
		initView();
		initListener();
		getHttpData();
		// From here this page gets cart refreshes, option price changes and option confirmations;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		//友盟统计——商品详情
		MobclickAgent.onEvent(this, "page_commodity_detail");
	}
	
	/***
	 * Get info Initiative 
	 */
	public void getData()
	{
		// Without an intent both ids stay null, and the request then sends the text "null" as
		// productId.
		if (getIntent() == null)
		{
			return ;
		}
		
		// A VIEW intent carries the ids as URI query parameters; any other intent carries them as
		// extras under the same keys.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{
			Uri uri = getIntent().getData();
			if (uri != null)
			{
				mProductId = uri.getQueryParameter("productId");
				mBrandId = uri.getQueryParameter("brandId");
			}
		}else{
			if (getIntent().getExtras() != null)
			{
				Bundle bundle = getIntent().getExtras();
				mProductId = bundle.getString("productId");
				mBrandId = bundle.getString("brandId");
			}	
		}

	}
	
	
	/***
	 * Find views
	 */
	public void initView()
	{
		titlebar = (TitleBar) findViewById(R.id.titlebar);
		mCountDown = (TextView)findViewById(R.id.countdown);
		mAddCart = (Button)findViewById(R.id.addcart);
		supplierTag = (TextView) findViewById(R.id.supplier_tag);
		
		mBrandLayout = (LinearLayout) findViewById(R.id.brand_layout);
		mBrandLogo = (ImageView) findViewById(R.id.brand_logo);
		mBrandName = (TextView) findViewById(R.id.brand_name);
		mBrandCount = (TextView) findViewById(R.id.brand_count);
		mBrandDiscount = (TextView) findViewById(R.id.brand_discount);
		
		mPictureDetailText = (TextView) findViewById(R.id.picture_detail_text);
		mOtherProductsText = (TextView) findViewById(R.id.other_products_text);
		
		// picture detail tag
		mSelectedLine = findViewById(R.id.selected_line);
		mOtherProducts = (LinearLayout) findViewById(R.id.other_products);

		mPictureDetailLayout = (LinearLayout) findViewById(R.id.picture_detail_layout);
		
		detailHot = (TextView) findViewById(R.id.detail_hot);
		
		// Tab widths are only known after layout, so the margins are worked out in the first
		// layout pass; the margin check keeps later passes from moving them again.
		mOtherProductsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (margin==0) {
					// Spreads the two equal-width tabs over the screen with three equal gaps, less
					// 12.5dp; for example a 1080px screen with 200px tabs gives (1080 - 400) / 3 =
					// 226px before the dp part is taken off.
					margin = (AndroidUtil.getScreenWidth(ProductDetailActivity.this)-mPictureDetailText.getWidth()*2)/3 - AndroidUtil.dpToPx(12.5f,ProductDetailActivity.this);
					((RelativeLayout.LayoutParams)mPictureDetailText.getLayoutParams()).leftMargin=margin;
					((RelativeLayout.LayoutParams)mOtherProductsText.getLayoutParams()).rightMargin=margin;
					mSelectedLine.getLayoutParams().width = mPictureDetailText.getWidth();
					mOtherProductsText.setTextColor(getResources().getColor(R.color.default_black));
					mPictureDetailText.setTextColor(getResources().getColor(R.color.red));
					mOtherProducts.setVisibility(View.GONE);
					mPictureDetailLayout.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) mSelectedLine.getLayoutParams());
					// Starts with the picture-detail tab selected, with the underline placed under
					// it, matching what onClick does for that tab.
					lp.addRule(RelativeLayout.ALIGN_LEFT, mPictureDetailText.getId());
					
				}
			}
		});
		
		// Needs detailHot, so it has to come after the findViewById calls above.
		initCartNum();
	}
	
	
	/***
	 * Get data from server by Http, property the view
	 */
	public void getHttpData()
	{
		// Only setupView hides the loader, so it stays up if the reply carries no product.
		showLoading(true);
		
		RequestParams params = new RequestParams();
		// The access token goes with the request only when a user is stored.
		if (BaseApplication.getUser_2() != null) {
			params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
		}
		params.addQueryStringParameter("productId", String.valueOf(mProductId));
		if (!TextUtils.isEmpty(mBrandId)) {
			params.addQueryStringParameter("brandId", String.valueOf(mBrandId));
		}
		params.addQueryStringParameter("ver", "1.0");
		params.addQueryStringParameter("app", "android");
		params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
		// The signature is computed over the query parameters already added, timestamp included,
		// so any new parameter has to be added above this line to be signed.
		params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
		
		
		HttpManger.HttpSend(this, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?c=deal&a=detail", params,
				
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					
					JSONObject object = new JSONObject(responseInfo.result);
					
					// "00000" is the only code treated as success; any other code closes the page
					// and shows the server's desc text.
					if (object.getString("code").equals("00000")) {
						
						mProduct = Product.parseModel(object.optString("products"), Product.class);
						brand = Brand.parseModel(object.optString("brand"), Brand.class);
						supplier = object.optString("supplier");
						dealCate = object.optString("dealCate");
						mPromotions = Promotion.parseList(object.optString("promotions"), new TypeToken<List<Promotion>>(){});
						
						// setupView dereferences mProduct throughout, so it runs only when a
						// product was parsed.
						if (mProduct != null) {
							setupView();
						}
					}else{
						// Hides the share button so the page cannot be shared on the way out.
						titlebar.hideRight();
						finish();
						UIUtil.toast(ProductDetailActivity.this, object.getString("desc"));
					}
					
				} catch (JSONException e) {
					// A malformed reply closes the page without a message.
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				// A network failure closes the page after a toast.
				UIUtil.toast(ProductDetailActivity.this, "网络访问异常");
				finish();
			}

			@Override
			public boolean onBeforeSuccess() {
				
				return true;
			}
		}, true);
		
	}
	
	private void setupView()
	{
		// Runs on the main thread from the request callback and builds the page from mProduct,
		// brand, supplier, dealCate and mPromotions.
		hideLoading();
		titlebar.showRight();

		/** 界面按钮设置 **/
		findViewById(R.id.addcart).setOnClickListener(this);
		
		// Starts red and clickable; the stock check at the end turns it gray when the product
		// cannot be bought.
		findViewById(R.id.addcart).setBackgroundResource(R.drawable.shape_addcart_red);
		
		/** 设置商品标签显示，保税/进口 **/
		if (!TextUtils.isEmpty(supplier))
		{
			supplierTag.setText(supplier);
			supplierTag.setVisibility(View.VISIBLE);
			supplierTag.setBackgroundResource(supplier.contains("保税") ? R.drawable.tag_bonded : R.drawable.tag_overseas);
			
		}else {
			supplierTag.setVisibility(View.GONE);
		}
		
		/** 判断是否有品牌商，没有的话隐藏品牌商信息 **/
		if (brand == null) {
			
			// With no brand the other-products tab shows its empty view instead.
			mBrandLayout.setVisibility(View.GONE);
			findViewById(R.id.has_other_products).setVisibility(View.INVISIBLE);
			findViewById(R.id.has_other_products).setContentDescription("");
			findViewById(R.id.no_other_products).setVisibility(View.VISIBLE);
			
		}else {

			if (!TextUtils.isEmpty(brand.getTargetUrl()))
	 		{
				// The brand name is added to the brand's link as a title parameter, and the link
				// is stored as the layout's tag, which onClick opens through Nav.
				brand.setTargetUrl(brand.getTargetUrl() + "&title=" + brand.getName());
				mBrandLayout.setTag(brand.getTargetUrl());
			}
	 		mBrandName.setText(brand.getName());
	 		VolleyTool.getInstance(this).displayImage(brand.getLogo(), mBrandLogo, false);
	 		// An empty goods count shows plain "0"; otherwise the count gets the unit suffix. The
	 		// lowest price below follows the same rule.
	 		mBrandCount.setText(TextUtils.isEmpty(brand.getGoodsCount()) ? "0" : brand.getGoodsCount() + "件");
	        mBrandDiscount.setText(TextUtils.isEmpty(brand.getGood_price()) ? "0" : brand.getGood_price() + "元起");
	        mBrandLayout.setVisibility(View.VISIBLE);
	        
	        initOtherProducts();
		}
		
		/*************************************** 商品信息 ***************************************/
		
		/** 初始化Banner轮播图 **/
		if (mProduct.getImages() != null && mProduct.getImages().length > 0)
		{
			// One page per product image; tapping any page opens the full-screen banner dialog.
			Banner banner = (Banner)findViewById(R.id.banner);
			
			ArrayList<View> viewList = new ArrayList<View>();
			
			for(Image image:mProduct.getImages())
			{
				ImageView imageView = (ImageView)getLayoutInflater().inflate(R.layout.banneritem, null);
				VolleyTool.getInstance(this).displayImage(image.getUrl(),imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showBannerBigPic(mProduct.getImages());
					}
				});
				viewList.add(imageView);	
			}
			// The adapter hands the prebuilt views straight to the pager.
			SimpleAdapter adapter = new SimpleAdapter(viewList);
			banner.setAdapter(adapter);
			IndicatorView indicatorView = banner.getIndicatorView();
			if (indicatorView != null)
			{
				indicatorView.setFocusColor(getResources().getColor(R.color.banner_focus_color));
				indicatorView.setUnfocusColor(getResources().getColor(R.color.banner_unfocus_color));
			}
			
		}
		
		/** 是否显示倒计时 **/
		if(new Date(mProduct.getBegin_time()*1000L).after(new Date()))
		{
			// A sale that has not begun shows no countdown; begin_time is in seconds, hence the
			// factor of 1000.
			mCountDown.setVisibility(View.GONE);
		}else{
			// More than one second left starts the ticking countdown; otherwise the label shows
			// the ended text at once.
			if ((mProduct.getEnd_time() - (System.currentTimeMillis()/1000)) > 1) {
				initTimer();
			}else{
				mCountDown.setText("已结束");
			}
		}
		
		/** 商品名称 **/
		((TextView)findViewById(R.id.title)).setText(mProduct.getName());
		
		/** 商品规格判断 **/
		if (mProduct.getSuxing() != null && mProduct.getSuxing().length > 0 && mProduct.getSuxing()[0].getXxsx() != null
				&& mProduct.getSuxing()[0].getXxsx().length > 0) {
			// When options exist, the first value of the first option sets the current price, the
			// phone-price flag and the phone price; these strings have to parse as doubles.
			mProduct.setCurrent_price(Double.parseDouble(mProduct.getSuxing()[0].getXxsx()[0].getCurrent_price()));
			mProduct.setIs_phone_price(mProduct.getSuxing()[0].getXxsx()[0].getIs_phone_price());
			mProduct.setPhone_price(Double.parseDouble(mProduct.getSuxing()[0].getXxsx()[0].getPhone_price()));
		}

		/** 售价vs原价，商品折扣**/
		DecimalFormat df1 = new DecimalFormat("0.00");
		// A null or "0" phone-price flag shows the current price; any other value shows the phone
		// price, with the savings line below.
		if (mProduct.getIs_phone_price() == null || mProduct.getIs_phone_price().equals("0")) {
			((TextView)findViewById(R.id.price)).setText("¥" + df1.format(mProduct.getCurrent_price()));
			if (mProduct.getCurrent_price() == mProduct.getOrigin_price())
			{
				findViewById(R.id.origin_price_layout).setVisibility(View.GONE);
			}else {
				findViewById(R.id.origin_price_layout).setVisibility(View.VISIBLE);
			}
			
			DecimalFormat df = new DecimalFormat("0.0");//设置保留位数
			// The price ratio is turned into a tenths-style discount: current 59 against original
			// 99 gives 0.596, times 10 is 5.96, shown as "6.0折". A ratio of 1 or more is not
			// scaled.
			double ze = mProduct.getCurrent_price()/mProduct.getOrigin_price();
			if(ze<1)
			{
				ze=ze*10;
			}
			((TextView)findViewById(R.id.discount)).setText(df.format(ze)+"折");
		}else {
			((TextView)findViewById(R.id.price)).setText("¥" + df1.format(mProduct.getPhone_price()));
			if (mProduct.getPhone_price() == mProduct.getOrigin_price())
			{
				findViewById(R.id.origin_price_layout).setVisibility(View.GONE);
			}else {
				findViewById(R.id.origin_price_layout).setVisibility(View.VISIBLE);
			}
			
			// The savings line appears only when the phone price is lower, for example current 100
			// and phone 95 gives "比电脑上省5.00元".
			if ((mProduct.getCurrent_price() - mProduct.getPhone_price()) > 0.0) {
				
				findViewById(R.id.phone_price_image).setVisibility(View.VISIBLE);
				findViewById(R.id.phone_price_text).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.phone_price_text)).setText("比电脑上省" + df1.format((mProduct.getCurrent_price() - mProduct.getPhone_price())) + "元");
			}
			
			DecimalFormat df = new DecimalFormat("0.0");//设置保留位数
			// The same discount arithmetic as above, applied to the phone price.
			double ze = mProduct.getPhone_price()/mProduct.getOrigin_price();
			if(ze<1)
			{
				ze=ze*10;
			}
			((TextView)findViewById(R.id.discount)).setText(df.format(ze)+"折");
		}
		// A zero original price gives no discount to show.
		findViewById(R.id.discount).setVisibility(mProduct.getOrigin_price() == 0 ? View.INVISIBLE : View.VISIBLE);
		
		 /** 原价 **/
		((TextView)findViewById(R.id.origin_price)).setText("¥" + df1.format(mProduct.getOrigin_price()));
		((TextView)findViewById(R.id.origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		/** 海淘关税说明 **/
		if (mProduct.getIs_sea_label()!= null && !mProduct.getIs_sea_label().equals("0")) {
			// A non-null sea label other than "0" shows the tax tip and hides the divider under
			// the promotion rows.
			findViewById(R.id.seaLayout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.seaLabel)).setText(mProduct.getIs_sea_tips());
			
			// 当有海淘关税时，优惠信息下的分割线隐藏
			findViewById(R.id.manjian_line).setVisibility(View.GONE);
		}else {
			findViewById(R.id.seaLayout).setVisibility(View.GONE);
		}
		
		/** 优惠信息 **/
		if (mPromotions != null && mPromotions.size() > 0 ) {
			
			// One row per promotion; type "gift" gets the gift label and background, and any other
			// type gets the discount label.
			LinearLayout manjian_layout = (LinearLayout)findViewById(R.id.manjian_layout);
			manjian_layout.setVisibility(View.VISIBLE);
			 
			for(Promotion promotion : mPromotions)
			{
				LinearLayout item = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_item_manjian, null);
				if ("gift".equals(promotion.getType())) {
					
					((TextView)item.findViewById(R.id.manjian_image)).setText("满赠");
					item.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_manzhen);
				}else {
					
					((TextView)item.findViewById(R.id.manjian_image)).setText("满减");
					item.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_manjian);
				}
				((TextView)item.findViewById(R.id.manjian_text)).setText(promotion.getTitle());
				manjian_layout.addView(item);
			}
		}
		
		/** 包邮 **/
		if ("1".equals(mProduct.getFree_ship())) {
			
			// Free shipping ("1") adds its row to the same promotion block, after any promotion
			// rows, and makes the block visible even when there are no promotions.
			LinearLayout manjian_layout = (LinearLayout)findViewById(R.id.manjian_layout);
			manjian_layout.setVisibility(View.VISIBLE);
			
			LinearLayout item = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_item_manjian, null);
			((TextView)item.findViewById(R.id.manjian_image)).setText("包邮");
			item.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_baoyou);
			((TextView)item.findViewById(R.id.manjian_text)).setText("该商品包邮");
			manjian_layout.addView(item);
		}
		
		/** 推荐语 **/
		if (!TextUtils.isEmpty(mProduct.getBrief())) {
			
			// The recommendation block shows only for a non-empty brief.
			findViewById(R.id.recommend_layout).setVisibility(View.VISIBLE);
			if ("woman".equals(dealCate)) {
				
				((ImageView)findViewById(R.id.recommend_avator)).setImageResource(R.drawable.icon_avator_woman);
				
			}else if("man".equals(dealCate)){
				
				((ImageView)findViewById(R.id.recommend_avator)).setImageResource(R.drawable.icon_avator_man);
			}else{
				
				// Other categories pick one of three avatars from the product id modulo 3; for
				// example id 1234 gives 1 and so the second avatar. The id has to be numeric here.
				int avatorId = Integer.parseInt(mProductId)%3;
				
				if (avatorId == 0) {
					((ImageView)findViewById(R.id.recommend_avator)).setImageResource(R.drawable.icon_avator1);
				}
				if (avatorId == 1) {
					((ImageView)findViewById(R.id.recommend_avator)).setImageResource(R.drawable.icon_avator2);
				}
				if (avatorId == 2) {
					((ImageView)findViewById(R.id.recommend_avator)).setImageResource(R.drawable.icon_avator3);
				}
				
			}
			((TextView)findViewById(R.id.recommend_text)).setText(mProduct.getBrief().trim());
		}
		
		/** 口碑 **/
		if (mProduct.getComment_lists() != null && mProduct.getComment_lists().length > 0) {
			
			// The link to all reviews is shown only when there are more than five reviews.
			if (Integer.parseInt(mProduct.getComment_num()) <= 5)
			{
				findViewById(R.id.allkoubei).setVisibility(View.GONE);
			}else {
				findViewById(R.id.allkoubei).setVisibility(View.VISIBLE);
			}
			
			LinearLayout reputationLayout = (LinearLayout) findViewById(R.id.ll_item_reputation);
 
			findViewById(R.id.empty_koubei).setVisibility(View.GONE);
			findViewById(R.id.koubei_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.allkoubei).setOnClickListener(this);
			// Separator height of 1 pixel, shared by every separator line added below.
			LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 1);
			
			for (Reputation reputation : mProduct.getComment_lists())
			{
				View view = LayoutInflater.from(context).inflate(R.layout.item_new_reputation, null);
				((TextView)view.findViewById(R.id.reputation_user_name)).setText(reputation.getUser_name());
				((TextView)view.findViewById(R.id.reputation_content)).setText(reputation.getContent());
				((TextView)view.findViewById(R.id.reputatuin_date)).setText(reputation.getTime_create().split(" ")[0]);
				// Any is_best value other than "0" shows the featured mark.
				if (!"0".equals(reputation.getIs_best())) {
					view.findViewById(R.id.jin).setVisibility(View.VISIBLE);
				}else {
					view.findViewById(R.id.jin).setVisibility(View.GONE);
				}

				// Reviewer photo, when one is given.
				if (reputation.getPic() != null) {
					VolleyTool.getInstance(ProductDetailActivity.this).displayImage(reputation.getPic(), (ImageView) view.findViewById(R.id.reputation_photo),false);
				}
				// 图片处理
				if (reputation.getImgurl() == null || reputation.getImgurl().size() <= 0)
				{
					view.findViewById(R.id.ll_images).setVisibility(View.GONE);
				}else{
					
					// Each thumbnail first shows the placeholder, keeps its URL as its tag, and
					// opens the review pager at its own index when tapped.
					if (reputation.getImgurl().get(0).getImg() != null)
					{
						((ImageView)view.findViewById(R.id.image1)).setImageResource(R.drawable.place_160x160);
						view.findViewById(R.id.image1).setTag(reputation.getImgurl().get(0).getImg());
						view.findViewById(R.id.image1).setOnClickListener(new OnImageClick(0, reputation.getImgurl()));
						VolleyTool.getInstance(ProductDetailActivity.this).displayImage(reputation.getImgurl().get(0).getImg(), (ImageView)view.findViewById(R.id.image1),false);
					}
					
					if (reputation.getImgurl().size() > 1)
					{
						if (reputation.getImgurl().get(1).getImg() != null)
						{
							((ImageView)view.findViewById(R.id.image2)).setImageResource(R.drawable.place_160x160);
							view.findViewById(R.id.image2).setTag(reputation.getImgurl().get(1).getImg());
							view.findViewById(R.id.image2).setOnClickListener(new OnImageClick(1, reputation.getImgurl()));
							VolleyTool.getInstance(ProductDetailActivity.this).displayImage(reputation.getImgurl().get(1).getImg(), (ImageView)view.findViewById(R.id.image2),false);
						}

						if (reputation.getImgurl().size() > 2)
						{
							if (reputation.getImgurl().get(2).getImg() != null)
							{
								((ImageView)view.findViewById(R.id.image3)).setImageResource(R.drawable.place_160x160);
								view.findViewById(R.id.image3).setTag(reputation.getImgurl().get(2).getImg());
								view.findViewById(R.id.image3).setOnClickListener(new OnImageClick(2, reputation.getImgurl()));
								VolleyTool.getInstance(ProductDetailActivity.this).displayImage(reputation.getImgurl().get(2).getImg(), (ImageView)view.findViewById(R.id.image3),false);
							}

							if (reputation.getImgurl().size() > 3)
							{
								if (reputation.getImgurl().get(3) != null)
								{
									((ImageView)view.findViewById(R.id.image4)).setImageResource(R.drawable.place_160x160);
									view.findViewById(R.id.image4).setTag(reputation.getImgurl().get(3).getImg());
									view.findViewById(R.id.image4).setOnClickListener(new OnImageClick(3, reputation.getImgurl()));
									VolleyTool.getInstance(ProductDetailActivity.this).displayImage(reputation.getImgurl().get(3).getImg(), (ImageView)view.findViewById(R.id.image4),false);
								}
								if (reputation.getImgurl().size() > 4)
								{
									if (reputation.getImgurl().get(4).getImg() != null)
									{
										((ImageView)view.findViewById(R.id.image5)).setImageResource(R.drawable.place_160x160);
										view.findViewById(R.id.image5).setTag(reputation.getImgurl().get(4).getImg());
										view.findViewById(R.id.image5).setOnClickListener(new OnImageClick(4, reputation.getImgurl()));
										VolleyTool.getInstance(ProductDetailActivity.this).displayImage(reputation.getImgurl().get(4).getImg(), (ImageView)view.findViewById(R.id.image5),false);
									}
								}
							}
						}
					}
				}
				
				// The point value fills that many stars from the left, 1 to 5; any other value
				// leaves the stars as the layout draws them.
				switch (Integer.parseInt(reputation.getPoint())) {
				case 1:
					((TImageView)view.findViewById(R.id.star_image1)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image2)).setImageResource(R.drawable.starbar_empty);
					((TImageView)view.findViewById(R.id.star_image3)).setImageResource(R.drawable.starbar_empty);
					((TImageView)view.findViewById(R.id.star_image4)).setImageResource(R.drawable.starbar_empty);
					((TImageView)view.findViewById(R.id.star_image5)).setImageResource(R.drawable.starbar_empty);
					break;
				case 2:
					((TImageView)view.findViewById(R.id.star_image1)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image2)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image3)).setImageResource(R.drawable.starbar_empty);
					((TImageView)view.findViewById(R.id.star_image4)).setImageResource(R.drawable.starbar_empty);
					((TImageView)view.findViewById(R.id.star_image5)).setImageResource(R.drawable.starbar_empty);
					break;
				case 3:
					((TImageView)view.findViewById(R.id.star_image1)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image2)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image3)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image4)).setImageResource(R.drawable.starbar_empty);
					((TImageView)view.findViewById(R.id.star_image5)).setImageResource(R.drawable.starbar_empty);
					break;
				case 4:
					((TImageView)view.findViewById(R.id.star_image1)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image2)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image3)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image4)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image5)).setImageResource(R.drawable.starbar_empty);
					break;
				case 5:
					((TImageView)view.findViewById(R.id.star_image1)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image2)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image3)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image4)).setImageResource(R.drawable.starbar_full);
					((TImageView)view.findViewById(R.id.star_image5)).setImageResource(R.drawable.starbar_full);
					break;
				default:
					break;
				}

				reputationLayout.addView(view);
				
				// A separator line follows every review row, the last one included.
				View line = new View(this);
				line.setBackgroundColor(getResources().getColor(R.color.default_separate_gray));
				line.setLayoutParams(lpLine);
				reputationLayout.addView(line);
			}
			
		}
		
		//商品详情
		WebView webview = (WebView) findViewById(R.id.webview);

		// The detail page is a web page shown at overview scale with JavaScript on and zoom off.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setSupportZoom(false);
		
		// Once the page has loaded, the content below the web view is shown and the progress
		// indicator is hidden.
		WebViewClient mClient = new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				findViewById(R.id.picture_detail_other).setVisibility(View.VISIBLE);
				findViewById(R.id.webview_progress).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		};
		webview.setWebViewClient(mClient);
		Log.e("VECN", "图文详情：" + mProduct.getXq_url());
		webview.loadUrl(mProduct.getXq_url());
		
		/** 商品缺货提醒 **/
		if (mProduct.getIs_stock() == 0 || (mProduct.getEnd_time() - (new Date().getTime()/1000)) <= 1) {
			// Out of stock, or less than one second to the end, turns the add-to-cart button gray
			// and unclickable and shows the sold-out mark.
			findViewById(R.id.addcart).setBackgroundResource(R.drawable.shape_addcart_gray);
			findViewById(R.id.addcart).setClickable(false);
			findViewById(R.id.sellout).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.sellout).setVisibility(View.GONE);
		}
	}
	
	private void initOtherProducts() {
		

		// Lays the brand's other products out two per row and fills the other-products tab.
		Product[] data = brand.getData();
		if (data != null && data.length > 0) {
			findViewById(R.id.has_other_products).setVisibility(View.VISIBLE);
			findViewById(R.id.has_other_products).setContentDescription("sticky");
			findViewById(R.id.no_other_products).setVisibility(View.INVISIBLE);
			LinearLayout line = new LinearLayout(this);
			DecimalFormat df = new DecimalFormat("0.0");
			// Two columns share the screen width less 17dp; each row is one column width tall plus
			// 30dp for the text below the image.
			int width = (AndroidUtil.getScreenWidth(this) - AndroidUtil.dpToPx(17, this))/2;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, width + AndroidUtil.dpToPx(30, this));
			
			for (int i = 0; i < data.length; i++){
				
				// A new row starts at every even index, so five products give rows at 0, 2 and 4,
				// and the last row holds a single item.
				if (i%2 == 0){
					
					line = new LinearLayout(this);
					line.setOrientation(LinearLayout.HORIZONTAL);
					line.setLayoutParams(lp);
					mOtherProducts.addView(line);
				}
				
				View item = LayoutInflater.from(this).inflate(R.layout.item_other_product, null);
				// The product id tag sends a tap to the default branch of onClick, which opens
				// that product's detail page.
				item.setTag(data[i].getProductid());
				item.setOnClickListener(this);
				line.addView(item);
				((LinearLayout.LayoutParams)item.getLayoutParams()).width = width;
				
				Product product = data[i];

				/** 商品规格判断 **/
				if (product.getSuxing() != null && product.getSuxing().length > 0 && product.getSuxing()[0].getXxsx() != null
						&& product.getSuxing()[0].getXxsx().length > 0) {
					// The same first-option price override as on the main product, so the price
					// shown here follows the same rule.
					product.setCurrent_price(Double.parseDouble(product.getSuxing()[0].getXxsx()[0].getCurrent_price()));
					product.setIs_phone_price(product.getSuxing()[0].getXxsx()[0].getIs_phone_price());
					product.setPhone_price(Double.parseDouble(product.getSuxing()[0].getXxsx()[0].getPhone_price()));
				}

				VolleyTool.getInstance(this).displayImage(data[i].getImg(),
						((ImageView)item.findViewById(R.id.other_product_img)),AndroidUtil.dpToPx(width, this),AndroidUtil.dpToPx(width, this),
						false);
				((TextView)item.findViewById(R.id.other_product_pirce)).setText("￥" + formatPrice((product.getIs_phone_price() == null || "0".equals(product.getIs_phone_price()))? product.getCurrent_price():product.getPhone_price()));
				
				// The discount label shows only when the current price is below the original; the
				// ratio scales by 10 as on the main price.
				double ze = data[i].getCurrent_price()/data[i].getOrigin_price();
				item.findViewById(R.id.other_product_discount).setVisibility(View.GONE);
				if (ze < 1) {
					ze = ze * 10;
					item.findViewById(R.id.other_product_discount).setVisibility(View.VISIBLE);
					((TextView)item.findViewById(R.id.other_product_discount)).setText(df.format(ze)+"折");
					
				}
			}
		}else {
			// With no other products the tab shows its empty view and hides the list.
			findViewById(R.id.has_other_products).setVisibility(View.INVISIBLE);
			findViewById(R.id.has_other_products).setContentDescription("");
			findViewById(R.id.no_other_products).setVisibility(View.VISIBLE);
			mOtherProducts.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Shows a price with at most two decimals and no trailing zeros: 12.50 gives "12.5", 12.05
	 * gives "12.05", 12.00 gives "12" and 12.34 gives "12.34".
	 */
	private String formatPrice(double price) {
		
		DecimalFormat df = new DecimalFormat("0.00");
		String temp = df.format(price);
		// The integer part is everything before the decimal point of the two-decimal string.
		StringBuilder result = new StringBuilder(temp.substring(0, temp.indexOf(".")));
		// The tenths and hundredths digits are the second-last and last characters.
		String decimal1 = temp.substring(temp.length() - 2, temp.length() - 1);
		String decimal2 = temp.substring(temp.length() - 1, temp.length());
		
		if (!"0".equals(decimal1)) {
			result.append(".").append(decimal1);
			
			if (!"0".equals(decimal2)) {
				result.append(decimal2);
			}
		}else {
			
			if (!"0".equals(decimal2)) {
				result.append(".0").append(decimal2);
			}
		}
		
		return result.toString();
	}
	
	public void initListener()
	{
		// setupView attaches the add-to-cart listener once data has arrived; these listeners are
		// attached up front.
		findViewById(R.id.rl_goto_cart).setOnClickListener(this);
		titlebar.setOnRightClickListener(this);
		mBrandLayout.setOnClickListener(this);
		mPictureDetailText.setOnClickListener(this);
		mOtherProductsText.setOnClickListener(this);
	}
	
	public void initCartNum() {
		int num = 0;
		// Adds up the item counts in both global cart lists; for example counts 1 and 3 in one
		// list and 2 in the other show 6.
		if (BaseApplication.normal_goods.size() > 0 || BaseApplication.sea_goods.size() > 0)
		{
			if (BaseApplication.normal_goods.size() > 0)
			{
				for(CartGood product : BaseApplication.normal_goods)
				{
					num += product.getNum();
				}
			}
			if (BaseApplication.sea_goods.size() > 0)
			{
				for(CartGood product : BaseApplication.sea_goods)
				{
					num += product.getNum();
				}
			}
			detailHot.setText(String.valueOf(num));
			detailHot.setVisibility(View.VISIBLE);
			
			// A total of zero hides the badge even when the lists contain entries.
			if (num == 0) {
				detailHot.setVisibility(View.GONE);
			}
		} else {
			detailHot.setVisibility(View.GONE);
		}
	}
	
	public void initTimer()
	{
		// Runs at once and then once a second on the Timer's own thread; the UI is changed only
		// through handler.
		mTimer=new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Date nowDate = new Date();
				Message msg = handler.obtainMessage();
				// With more than one second left, the time remaining is formatted and sent as
				// message 0; otherwise message 1 is sent and the timer stops itself.
				if ((mProduct.getEnd_time() - (nowDate.getTime() / 1000)) > 1) {
					Date endDate = new Date(mProduct.getEnd_time()*1000L);   
					// Both instants pass through second-resolution text before getDistanceTime
					// parses them back, so milliseconds are dropped.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateString = getDistanceTime(sdf.format(nowDate), sdf.format(endDate));
					msg.what = 0;
					msg.obj = dateString;
					handler.sendMessage(msg);
				}else {
					
					msg.what = 1;
					msg.obj = "已抢光";
					handler.sendMessage(msg);
					mTimer.cancel();
				}
			}

		}, 0, 1000);
	}
	
	/**
	 * Turns two "yyyy-MM-dd HH:mm:ss" strings into the time between them, showing only the largest
	 * units that are non-zero and padding each to two digits; for example a gap of 90,061,000 ms
	 * gives "1天01小时01分钟01秒". If a string fails to parse, every unit stays 0 and the result is
	 * "00秒".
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
            // A start at or after the end returns the fixed finished text.
            if(time1>=time2)
            {
            	return "结束抢购";
            }
            long diff = time2 - time1; 
            // Days are whole 86,400,000 ms periods, and each smaller unit is what remains after
            // the larger ones are taken off.
            day = diff / (24 * 60 * 60 * 1000); 
            hour = (diff / (60 * 60 * 1000) - day * 24); 
            min = ((diff / (60 * 1000)) - day * 24*60 - hour * 60); 
            sec = (diff / 1000 - day * 24*60*60 - hour * 60*60 - min * 60); 
        } catch (ParseException e) { 
            e.printStackTrace(); 
        }

        // The day count is not padded; hours, minutes and seconds are padded to two digits.
        return  day>0?    
        		"" + day + "天"+(String.valueOf(hour).length()==1? "0" + hour:hour)+ "小时" +(String.valueOf(min).length()==1 ? "0"+min:min)+"分钟" +(String.valueOf(sec).length()==1 ? "0"+sec:sec)+"秒" :    
        		hour>0?   
                "" + (String.valueOf(hour).length()==1? "0" + hour:hour) + "小时" +(String.valueOf(min).length()==1 ? "0"+min:min)+"分钟" +(String.valueOf(sec).length()==1 ? "0"+sec:sec)+"秒":   
                min>0?   
                "" +(String.valueOf(min).length()==1 ? "0"+min:min)+"分钟" +(String.valueOf(sec).length()==1 ? "0"+sec:sec)+"秒":   
                "" +(String.valueOf(sec).length()==1 ? "0"+sec:sec)+"秒";   
    } 
	
	
	/**
	 * Runs on the main thread and applies countdown results sent by the Timer task.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mCountDown.setText("还剩"+msg.obj.toString());
				break;
			case 1:
				mCountDown.setText("已抢光");
				// Once the sale is over, taps on the add-to-cart button are turned off.
				mAddCart.setClickable(false);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.addcart:
				
				// The option panel opens only when UserService.isNeedLogin returns true.
				if (UserService.isNeedLogin(this)) {
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					// The first tap adds the fragment hidden with the product as its argument; the
					// same transaction then shows it.
					if (mSkuFragment == null){
						mSkuFragment = new SkuFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable(SkuFragment.DATA_PRODUCT, mProduct);
						mSkuFragment.setArguments(bundle);
						fragmentTransaction.add(R.id.sku_fragment_layout, mSkuFragment, "sku").hide(mSkuFragment);
					}
					// Every tap shows the same fragment instance; the back key hides it again in
					// onKeyDown.
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(mSkuFragment).commitAllowingStateLoss();
				}
				
				break;
			case R.id.rl_goto_cart:
				
				// Posts the event before going to the cart tab, which is index 2 of
				// BottomNavActivity.
				EventBus.getDefault().post(new CartAddEvent(true));
				
				Intent i = new Intent(context, BottomNavActivity.class);
				i.putExtra("tabIndex", 2);
				i.putExtra("productId", String.valueOf(mProductId));
				i.putExtra("isFromDetail", true);
				i.putExtra("app_pay", false);
				startActivity(i);
				break;
			case R.id.banner:
				showBannerBigPic(mProduct.getImages());
				break;
			case R.id.allkoubei:
				Intent allkoubei = new Intent(this,ReputationActivity.class);
				allkoubei.putExtra("productId", String.valueOf(mProductId));
				startActivity(allkoubei);
				break;
			case R.id.brand_layout:
				// The tag is the brand link stored in setupView; without one the tap does nothing.
				if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString()))
				{
					Nav.from(this).toUri(v.getTag().toString());	
				}
				break;
			case R.id.picture_detail_text:
				mOtherProductsText.setTextColor(getResources().getColor(R.color.default_black));
				mPictureDetailText.setTextColor(getResources().getColor(R.color.red));
				mOtherProducts.setVisibility(View.GONE);
				mPictureDetailLayout.setVisibility(View.VISIBLE);
				
				// Moving the underline means changing the ALIGN_LEFT rule and setting the params
				// again so that the change takes effect.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSelectedLine.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_LEFT, mPictureDetailText.getId());
				mSelectedLine.setLayoutParams(lp);
				break;
			case R.id.other_products_text:
				mPictureDetailText.setTextColor(getResources().getColor(R.color.default_black));
				mOtherProductsText.setTextColor(getResources().getColor(R.color.red));
				mPictureDetailLayout.setVisibility(View.GONE);
				mOtherProducts.setVisibility(View.VISIBLE);
				
				lp = (RelativeLayout.LayoutParams) mSelectedLine.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_LEFT, mOtherProductsText.getId());
				mSelectedLine.setLayoutParams(lp);
				break;
			default:
				// Tagged views here are the other-product items, whose tag is a product id; they
				// open a new detail page with this brand's id.
				if (v.getTag() != null) {
					Intent intent = new Intent(this, ProductDetailActivity.class);
					intent.putExtra("productId", v.getTag().toString());
					intent.putExtra("brandId", brand.getBrandId());
					startActivity(intent);
				}
				break;
		}
		
	}
	
	//分享
	private void share() {
		
		// Nothing is shared until a product has been loaded.
		if (mProduct != null) {
			String url = "http://h5.shop.example/detail.html?productId=" + mProductId;
			String title = "商品详情";
			String imageUrl = null;
			// The first product image, when present, becomes the share image.
			if (mProduct.getImages() != null && mProduct.getImages().length > 0 && mProduct.getImages()[0] != null && mProduct.getImages()[0].getUrl() != null) {
				imageUrl = mProduct.getImages()[0].getUrl();
			}
			
			// The share text formats the current price and name into a string resource.
			String content = String.format(getResources().getString(R.string.share_product), mProduct.getCurrent_price(), mProduct.getName());
	        showShare(title, content, url, imageUrl);
		}
        
	}
	
	/***
	 * Event Handler
	 */
	public void onEventMainThread(ShoppingCartEvent event) {
		// Only events with refresh set recount the cart badge.
		if (event.refresh == true) {
			initCartNum();
		}
	}
	
	/**
	 * Shows the price reported by the option panel as it is, without the two-decimal format used
	 * in setupView.
	 */
	public void onEventMainThread(SkuPriceChangeEvent event) {
		((TextView)findViewById(R.id.price)).setText("¥" + event.price);
	}
	
	public void onEventMainThread(SkuConfirmEvent event) {
		
		// Every open detail page hears the confirm; only the page in front adds its product.
		if (!isInFront) {
			return;
		}
		// The cart entry is built from this page's product id and the count and attribute text
		// chosen in the option panel.
		CartGood cartGood = new CartGood();
		cartGood.setProductid(String.valueOf(mProductId));
		cartGood.setNum(event.skuNumber);
		String attrs = event.attr;
		cartGood.setAttr(attrs);
		
		// The listener reports success or failure together with the server's JSON reply, which may
		// be null.
		ShoppingCartService.addToCart(this, cartGood, new ShoppingCartService.CartListener() {
			
			@Override
			public void beforeModifyCart() {}
			
			@Override
			public void afterModifyCart(boolean isSuccess, JSONObject object) {
				// Success shows a custom toast and records the add-to-cart analytics events.
				if (isSuccess) {
		
					TCAgent.onEvent(ProductDetailActivity.this, "button_activityshopcart");
					Toast t = new Toast(getApplicationContext());
					t.setDuration(Toast.LENGTH_SHORT);
					TextView textView = (TextView) getLayoutInflater().inflate(R.layout.toast_detail, null);
					textView.setText("恭喜，宝贝已添加到购物车");
					t.setView(textView);
					t.show();
					
					TalkingDataAppCpa.onCustEvent5();
					
				}else {
					
					Toast t = new Toast(getApplicationContext());
					t.setDuration(Toast.LENGTH_SHORT);
					TextView textView = (TextView) getLayoutInflater().inflate(R.layout.toast_detail, null);
					// On failure the server's desc text is shown when present, otherwise a fixed
					// failure message.
					if (object != null && !TextUtils.isEmpty(object.optString("desc")))
					{
						textView.setText(object.optString("desc"));
					}else {
						textView.setText("宝贝添加购物车失败");
					}
					t.setView(textView);
					t.show();
				}
				// Recounts the badge after either outcome.
				initCartNum();
			}
		});
	}
	
	@Override
	public void onRightClick() {
		//分享
		share();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the countdown thread so it sends no more messages to a destroyed page.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (bigPic != null) {
			bigPic.dismiss();
		}
		if (bannerBigPic != null) {
			bannerBigPic.dismiss();
		}
		// Unregistering matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
		finish();
	}
	
	private void showBigPic(List<ImageInfo> t, Context context, int currentID)
	{
	        // The dialog is created once and reused; it closes on an outside touch or the back
	        // key.
	        if(bigPic==null)
	        {
	        	bigPic=new Dialog(context, R.style.dialog_loaing2);
	        	bigPic.setCanceledOnTouchOutside(true);
	        	bigPic.setCancelable(true);
	        }

	        // A fresh pager view is set on each call, so the list and start index belong to the
	        // tapped review.
	        View viewToLoad=LayoutInflater.from(context).inflate(R.layout.productviewpager, null);
	        bigPic.setContentView(viewToLoad);
	        
			if (t != null && t.size() > 0)
			{
				ArrayList<View> viewList = new ArrayList<View>();
				
				for(ImageInfo image:t)
				{
					ImageView imageView = (ImageView)(LayoutInflater.from(context).inflate(R.layout.comment_banner_item, null));
					VolleyTool.getInstance(context).displayImage(image.getImg(), imageView);
					viewList.add(imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping an image closes the dialog.
							if(bigPic!=null)
								{
								bigPic.dismiss();
								}
						}
					});
				}
				// The pager opens at the index of the tapped thumbnail.
				SimpleAdapter adapter = new SimpleAdapter(viewList);
				((Banner)viewToLoad.findViewById(R.id.banner)).setAdapter(adapter, currentID);
			}
	        
	        bigPic.show();
	}
	
	
	private void showBannerBigPic(Image[] t)
	{
	        // Everything is built only on the first call; later calls show the same images again.
	        if(bannerBigPic==null)
	        {
	        	bannerBigPic=new Dialog(context, R.style.dialog_loaing2);
	 
		        View viewToLoad=LayoutInflater.from(context).inflate(R.layout.productviewpager, null);
		        bannerBigPic.setContentView(viewToLoad);
		        bannerBigPic.setCanceledOnTouchOutside(true);
		        bannerBigPic.setCancelable(true);
		        
				if (t != null && t.length > 0)
				{
					ArrayList<View> viewList = new ArrayList<View>();
					
					for(Image image : t)
					{
						ImageView imageView = (ImageView)(LayoutInflater.from(context).inflate(R.layout.comment_banner_item, null));
						VolleyTool.getInstance(context).displayImage(image.getUrl(), imageView);
						viewList.add(imageView);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// This dialog is hidden rather than dismissed, so it can be shown
								// again.
								if(bannerBigPic!=null)
									bannerBigPic.hide();
							}
						});
					}
					SimpleAdapter adapter = new SimpleAdapter(viewList);
					((Banner)viewToLoad.findViewById(R.id.banner)).setAdapter(adapter);
				}
	        }
	        
	        bannerBigPic.show();
	        

	}
	
	
	/**
	 * Stores the thumbnail index and the review's image list so that a tap opens the pager at that
	 * image.
	 */
	private class OnImageClick implements View.OnClickListener
	{
	    private int currentId;
	    private List<ImageInfo> t;
	    
	    public OnImageClick(int currentId,  List<ImageInfo> t)
	    {
	        this.currentId=currentId;
	        this.t=t;
	    }
	 
	    @Override
	    public void onClick(View v) {
	    	showBigPic(t, context, currentId);
	    }
	 
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isConsumedEvent = false;
		// While the option panel is visible, back hides it and is consumed; otherwise the normal
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSkuFragment != null && mSkuFragment.isVisible()){
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(mSkuFragment).commitAllowingStateLoss();
			isConsumedEvent = true;
		}else {
			isConsumedEvent = super.onKeyDown(keyCode, event);
		}
		
		return isConsumedEvent;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this page as the one in front, which decides whether SkuConfirmEvent adds to the
		// cart; onPause clears it.
		isInFront = true;
	    //TalkingData——商品详情页面
        TCAgent.onPageStart(context, "page_commodity_detail");
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		isInFront = false;
        //TalkingData——商品详情页面
        TCAgent.onPageEnd(context, "page_commodity_detail");
	};

	/**
	 * Pager adapter over a fixed list of prebuilt views; the same view object serves as the page
	 * key.
	 */
	class SimpleAdapter extends PagerAdapter {
		
		private ArrayList<View> mViewList=new ArrayList<View>();

		public SimpleAdapter(ArrayList<View> list) {
			super();
			mViewList = list;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * POSITION_NONE makes the pager rebuild every page whenever the data set changes.
		 */
		@Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViewList.get(position);
			// A view can be handed out again while it still has a parent, and adding a view that
			// has a parent throws, so it is removed first.
			container.removeView(view);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
}
