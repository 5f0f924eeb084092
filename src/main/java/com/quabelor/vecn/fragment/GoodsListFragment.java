/*
 * Shows a paged, filterable grid of products for one brand or category, fetched from the shop
 * server and shared from the title bar. Setup runs in a fixed order: views are bound, then the
 * filter source and title are read from the launching intent or the fragment arguments, then click
 * and scroll listeners are attached. Every load goes through getSortData, which builds a signed
 * GET request from the current page, stock filter and sort code. Its callback fills the shared
 * products list behind the adapter and updates the promotion banner and paging state. Sort and
 * stock clicks change is_sort or is_have and restart the refresh with those values.
 */
package com.quabelor.vecn.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelor.http.HttpManger;
import com.quabelor.uikit.component.refresh.PullToRefreshBase;
import com.quabelor.uikit.component.refresh.PullToRefreshGridView;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.PageUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.BaseFragmentActivity;
import com.quabelor.vecn.adapter.GoodsListAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.ShareService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品筛选列表
 */
public class GoodsListFragment extends BaseFragment implements TitleBar.OnRightClickListener
{
	public static String TAG = GoodsListFragment.class.getName();
	/**
	 * The one list instance handed to GoodsListAdapter, so rows change only by mutating this list
	 * and then calling notifyDataSetChanged.
	 */
	private List<Product> products = new ArrayList<Product>();
	private GoodsListAdapter cartAdapter;
	private BaseFragmentActivity activity;

	private TitleBar  titlebar;
	private LinearLayout rlHave;
	private LinearLayout rlSales;
	private LinearLayout rlPrice;
	private RelativeLayout rlPopularity;
	private TextView haveText;
	private TextView salesText;
	private TextView priceText;
	private TextView popularityText;
	private ImageView haveImage;
	private ImageView salesImage;
	private ImageView priceImage;
	public PullToRefreshGridView cartGridView;
	private GridView mGridView;
	/**
	 * Holds the page number and size for each request; every network or server failure calls
	 * stepBack so a later pull-up asks for the same page again.
	 */
	private PageUtil pageUtil = new PageUtil();

	private LinearLayout top;

	private RelativeLayout manjianLayout;

	private String imgurl,type,mTitle;
	private int page;

	/**
	 * Only one of these is sent per request: brandId when type is "brandId", categoryId otherwise.
	 */
	private String brandId = null,categoryId=null;
	private final static String ALL_GOOD = "0",HAVE_GOOD = "1";
	/**
	 * Stock filter sent as is_have; "1" asks for in-stock goods only, and each press of the stock
	 * button toggles it between the two values.
	 */
	private String is_have = ALL_GOOD;
	private String cate_id = "0";
	private final static String POPULARITY = "7";//人气
	private final static String PRICE_ASC = "3",PRICE_DESC = "4",SALES_ASC="5",SALES_DESC="6";
	/**
	 * Sort code sent as is_sort; the default is the popularity code until a sort button is
	 * pressed.
	 */
	private String is_sort = POPULARITY;
	/**
	 * Tracks which direction the next press of the sales or price button picks; pressing a
	 * different sort button sets the other flag back to true.
	 */
	private boolean isSalesFirst = true,isPriceFirst = true;

	private final static int BALCK_COLOR = 0xff333333;
	private final static int RED_COLOR = 0xFFFB2270;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_goods_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Kept as a field because the request and share callbacks need a Context and runOnUiThread
		// after this method returns.
		activity = (BaseFragmentActivity)getActivity();
		MobclickAgent.onEvent(activity, "page_product_list");

		initView();
		initData();
		initListener();
	}
	private void initView(){
		//标题
		titlebar = (TitleBar) getView().findViewById(R.id.titlebar);
		titlebar.setOnRightClickListener(this);

		//有货
		haveText = (TextView) getView().findViewById(R.id.tv_have_good);
		rlHave = (LinearLayout) getView().findViewById(R.id.rl_have_good);
		top = (LinearLayout) getView().findViewById(R.id.top);
		salesImage = (ImageView) getView().findViewById(R.id.iv_sales);
		priceImage = (ImageView) getView().findViewById(R.id.iv_price);
		haveImage = (ImageView) getView().findViewById(R.id.iv_have_good);


		//满减控件
		manjianLayout = (RelativeLayout) getView().findViewById(R.id.ll_manjian);

		rlSales = (LinearLayout) getView().findViewById(R.id.rl_sales);
		salesText = (TextView) getView().findViewById(R.id.tv_sales);
		rlPrice = (LinearLayout) getView().findViewById(R.id.rl_price);
		priceText = (TextView) getView().findViewById(R.id.tv_price);
		rlPopularity = (RelativeLayout) getView().findViewById(R.id.rl_popularity);
		popularityText = (TextView) getView().findViewById(R.id.tv_popularity);

		cartGridView = (PullToRefreshGridView) getView().findViewById(R.id.shopping_cart_grid);
		//商品列表

		pageUtil.setPageSize(20);
		pageUtil.setPageNo(1);
		mGridView = cartGridView.getRefreshableView();
		// cartAdapter has not been created yet at this point; initData builds it and sets it on
		// the grid again, and also replaces this refresh listener with an identical one.
		mGridView.setAdapter(cartAdapter);
		cartGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				pageUtil.setPageNo(1);
				getSortData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Moves to the next page before the request; if the request fails, stepBack in
				// getSortData or onFailure moves the counter back.
				pageUtil.setPageNo(pageUtil.getNextPage());
				getSortData();
				if(pageUtil.isLastPage()){
					UIUtil.toast(getActivity(), "没有更多数据了");
				}
			}
		});

		showLoading(true);

	}
	/**
	 * 初始化数据
	 */
	private void initData()
	{

		Bundle bundle = getArguments();
		if(activity.getIntent() != null)
		{
			Intent intent = activity.getIntent();
			imgurl = intent.getStringExtra("imgurl");
			String action = intent.getAction();
			// A link that opens the screen carries its filters and title as URI query parameters,
			// while an in-app launch passes them through the fragment arguments.
			if(Intent.ACTION_VIEW.equals(action))
			{
				Uri uri = intent.getData();
				Log.e("VECN", "good-list uri: " + uri);
				if (uri != null) {
					brandId = uri.getQueryParameter("brandId");
					mTitle ="品牌专场列表";
					categoryId=uri.getQueryParameter("categoryId");
					// Brand mode is chosen only when the link has a brandId, so a link with only
					// categoryId filters by category.
					type=brandId!=null?"brandId":null;
					String title = "宝贝列表";
					if (!TextUtils.isEmpty(uri.getQueryParameter("title"))) {
						try {
							// The title comes URL-encoded; if decoding fails the default title
							// stays, and an empty decoded title also falls back to it.
							title = URLDecoder.decode(uri.getQueryParameter("title"), "UTF-8");
						} catch (UnsupportedEncodingException | IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.isEmpty(title)) {
						title = "宝贝列表";
					}
					// 去掉标题中的 "/"
					if (title.contains("/")) {
						// Every slash is removed, so a title "A/B" is shown as "AB".
						title = title.replace("/", "");
					}
					titlebar.setTitle(title);

					// The sort and filter bar is hidden for category links; onSuccess then also
					// keeps the promotion banner hidden, because it shows that banner only while
					// this bar is visible.
					if(categoryId!=null){
						top.setVisibility(View.GONE);
					}else{
						top.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				type = bundle.getString("type");
				if(type!=null&&type.equals("brandId")){
					brandId = bundle.getString("brandId");
				}else{
					categoryId=bundle.getString("categoryId");
				}
				page = bundle.getInt("page");
				mTitle = bundle.getString("title");
			}
		}
		// The first load starts here, before the adapter exists; the adapter is created right
		// after, and the response callback uses it only once the request returns.
		getSortData();

		cartGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// The brandId passed here is the value read above, so the adapter sees null when the
		// screen filters by category.
		cartAdapter = new GoodsListAdapter(getActivity(),this, products,brandId);
		pageUtil.setPageSize(20);
		pageUtil.setPageNo(1);


		mGridView = cartGridView.getRefreshableView();
		mGridView.setAdapter(cartAdapter);
		cartGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				pageUtil.setPageNo(1);
				getSortData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				pageUtil.setPageNo(pageUtil.getNextPage());
				getSortData();
				if(pageUtil.isLastPage()){
					UIUtil.toast(getActivity(), "没有更多数据了");
				}
			}
		});
		showLoading(true);

	}

	//停止上拉，下拉加载更多
	private void stopBothLoad(){
		hideLoading();
		cartGridView.onRefreshComplete();
	}

	private void initListener()
	{

		rlSales.setOnClickListener(this);
		rlPrice.setOnClickListener(this);
		rlHave.setOnClickListener(this);
		rlPopularity.setOnClickListener(this);
		ShareService.ShareResult result = new ShareService.ShareResult()
		{

			@Override
			public void onError()
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
			}

			@Override
			public void onComplete()
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						hideLoading();
					}
				});
			}
		};
		cartGridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						// Pull-to-refresh overscroll is allowed only while the first grid item is
						// at the top, so a downward overscroll in the middle of the list does not
						// start a reload.
						if (view.getFirstVisiblePosition() == 0)
						{
							cartGridView.setPullToRefreshOverScrollEnabled(true);
						}
						else
						{
							cartGridView.setPullToRefreshOverScrollEnabled(false);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	/**
	 * 从服务器加载新的数据
	 */
	private void getSortData()
	{
		// Without a connection no request is sent and the page counter is stepped back, so a
		// pull-up advance is not lost.
		if(!ConnectionUtil.haveConnection(getActivity())){
			UIUtil.toast(getActivity(), "无网络状态，请检查网络");
			pageUtil.stepBack();
			return ;
		}


		RequestParams params = new RequestParams();
		if(type!=null&&type.equals("brandId")){
			params.addQueryStringParameter("brandId", brandId);
		}else{
			params.addQueryStringParameter("categoryId",categoryId);
		}

		params.addQueryStringParameter("page", pageUtil.getPageNo() + "");
		params.addQueryStringParameter("count", pageUtil.getPageSize() + "");
		params.addQueryStringParameter("is_have", is_have);
		params.addQueryStringParameter("cate_id", cate_id);
		params.addQueryStringParameter("is_sort", is_sort);
		params.addQueryStringParameter("ver", "1.0");
		params.addQueryStringParameter("app", "android");
		params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
		// 对以上查询参数签名
		params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

		HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?c=deal&a=goodslist", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				stopBothLoad();
				hideLoading();
				cartGridView.onRefreshComplete();
				JSONObject dataJson;
				try
				{
					dataJson = new JSONObject(responseInfo.result);
					// Any code other than "00000" counts as a server error: the page is stepped
					// back and the server's desc text is shown as a toast.
					if (dataJson.getString("code").equals("00000"))
					{
						// The promotion banner is considered only when the response has a
						// remaining-time text, a full-gift object or a full-reduce object;
						// otherwise it is hidden and the grid stops clipping to its padding.
						if (!TextUtils.isEmpty(dataJson.optString("surplus")) || dataJson.optJSONObject("fullGifts") != null || dataJson.optJSONObject("fullReduce") != null)
						{
							if (top.getVisibility() == View.VISIBLE && dataJson.optString("surplus")!=null)
							{
								manjianLayout.setVisibility(View.VISIBLE);
								((TextView) getView().findViewById(R.id.tv_remain_time)).setText(dataJson.optString("surplus"));
								cartGridView.getRefreshableView().setClipToPadding(true);
							} else
							{
								manjianLayout.setVisibility(View.GONE);
								cartGridView.getRefreshableView().setClipToPadding(false);
							}
							// With both promotions, both icons show and the text is hidden; with
							// only one, that promotion's icon shows and its value fills the text.
							if(dataJson.optJSONObject("fullGifts")!=null&&dataJson.optJSONObject("fullReduce")!=null)
							{
								getView().findViewById(R.id.manzeng_image).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.manjian_image).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.manjian_text).setVisibility(View.GONE);
							} else if(dataJson.optJSONObject("fullGifts")!=null){
								getView().findViewById(R.id.manzeng_image).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.manjian_image).setVisibility(View.GONE);
								((TextView)getView().findViewById(R.id.manjian_text)).setText(dataJson.optJSONObject("fullGifts").optString("value"));
							} else if(dataJson.optJSONObject("fullReduce")!=null)
							{
								getView().findViewById(R.id.manjian_image).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.manzeng_image).setVisibility(View.GONE);
								((TextView)getView().findViewById(R.id.manjian_text)).setText(dataJson.optJSONObject("fullReduce").optString("value"));
							} else
							{
								getView().findViewById(R.id.manzeng_image).setVisibility(View.GONE);
								getView().findViewById(R.id.manjian_image).setVisibility(View.GONE);
								getView().findViewById(R.id.manjian_text).setVisibility(View.GONE);
							}
						} else
						{
							manjianLayout.setVisibility(View.GONE);
							cartGridView.getRefreshableView().setClipToPadding(false);
						}
						List<Product> mProducts = Product.parseList(dataJson.optString("products"), new TypeToken<List<Product>>() {
						});
						// A full page means more may follow. With a page size of 20, a result of
						// 20 keeps pull-up enabled, while 13 marks the last page and switches to
						// pull-down only.
						if(mProducts!=null&&mProducts.size()>=pageUtil.getPageSize()){
							pageUtil.setLastPage(false);
							cartGridView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							pageUtil.setLastPage(true);
							cartGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if (mProducts != null && !mProducts.isEmpty())
						{
							// Page 1 replaces the list and later pages append to it. An empty or
							// null result empties the list on page 1 and leaves it unchanged after.
							if (pageUtil.getPageNo() == 1)
							{
								products.clear();
								products.addAll(mProducts);
								cartAdapter.notifyDataSetChanged();
								cartGridView.onRefreshComplete();
							}
							else
							{
								products.addAll(mProducts);
								cartAdapter.notifyDataSetChanged();
								cartGridView.onRefreshComplete();
							}
						} else if (pageUtil.getPageNo() == 1)
						{
							products.clear();
							cartAdapter.notifyDataSetChanged();
						}
						stopBothLoad();
					} else
					{
						stopBothLoad();
						pageUtil.stepBack();
						UIUtil.toast(activity, dataJson.getString("desc"));
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The share button is offered only when there is at least one product, because
				// share reads the first product's image.
				if(products.isEmpty()){
					titlebar.hideRight();
				}else{
					titlebar.showRight();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				stopBothLoad();
				// A failed request leaves the list as it is and only steps the page counter back,
				// so the next pull-up asks for the same page again.
				pageUtil.stepBack();
			}

			@Override
			public boolean onBeforeSuccess()
			{
				// Returns false once the fragment's view is gone, since onSuccess looks up widgets
				// through getView().
				View view = getView();
				return view != null;
			}
		}, true);
	}

	@Override
	public void onDestroyView()
	{
		// 释放缓存的品牌图片
		if(BaseApplication.brandBitmap!=null){
			// Clears the shared brand image held in the application class when this screen's view
			// goes away.
			BaseApplication.brandBitmap = null;
		}
		super.onDestroyView();
	}


	/**
	 * Resets the popularity, sales and price indicators to black with black arrows; the stock
	 * filter indicator is not touched.
	 */
	public void clearAllStatus()
	{
		popularityText.setTextColor(BALCK_COLOR);
		salesImage.setImageResource(R.drawable.session_black_arrow);
		salesText.setTextColor(BALCK_COLOR);
		priceImage.setImageResource(R.drawable.session_black_arrow);
		priceText.setTextColor(BALCK_COLOR);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.rl_popularity:
				clearAllStatus();
				isPriceFirst = true;
				isSalesFirst = true;
				popularityText.setTextColor(RED_COLOR);
				is_sort = POPULARITY;
				break;
			case R.id.rl_price:
				clearAllStatus();
				isSalesFirst = true;
				priceText.setTextColor(RED_COLOR);
				// Price goes ascending on the first press and descending on the next, so presses
				// alternate between codes "3" and "4".
				if (isPriceFirst)
				{
					priceImage.setImageResource(R.drawable.session_red_arrow_up);
					is_sort = PRICE_ASC;
					isPriceFirst = false;
				} else
				{
					priceImage.setImageResource(R.drawable.session_red_arrow_down);
					is_sort = PRICE_DESC;
					isPriceFirst = true;
				}
				break;
			case R.id.rl_sales:
				clearAllStatus();
				isPriceFirst = true;
				salesText.setTextColor(RED_COLOR);
				// Sales goes in the opposite order from price: descending first, then ascending.
				if (isSalesFirst)
				{
					salesImage.setImageResource(R.drawable.session_red_arrow_down);
					is_sort =SALES_DESC;
					isSalesFirst = false;
				} else
				{
					salesImage.setImageResource(R.drawable.session_red_arrow_up);
					is_sort = SALES_ASC;
					isSalesFirst = true;
				}
				break;


			case R.id.rl_have_good:
				if (ALL_GOOD.equals(is_have))
				{
					is_have = HAVE_GOOD;
					haveText.setTextColor(RED_COLOR);
					haveImage.setImageResource(R.drawable.session_have_good);
				} else
				{
					is_have = ALL_GOOD;
					haveText.setTextColor(BALCK_COLOR);
					haveImage.setImageResource(R.drawable.session_no_good);
				}
				break;
		}
		// Runs for every click, so each sort or stock change starts the grid's refresh and a new
		// request is sent with the updated values.
		cartGridView.onRefreshStart();
	}

	private void share() {
		// Uses the URL of the first product's first image when every link in that chain exists,
		// and passes null as the image otherwise.
		imgurl = products.get(0) != null && products.get(0).getImages() != null && products.get(0).getImages().length > 0 && products.get(0).getImages()[0] != null ? products.get(0).getImages()[0].getUrl() : null;
		String res = "%1$s， @示例商城 超低折扣热卖中 !";
		// The shared link filters by brandId when one is set and by categoryId otherwise.
		String url = "http://h5.shop.example/list.html?brandId="+(brandId!=null?brandId:categoryId);

		// Puts mTitle into the %1$s slot of the template to build the share text.
		String content = String.format(res, mTitle);
		showShare(mTitle, content, url, imgurl);

	}


	@Override
	public void onResume() {
		super.onResume();
		// Starts page-time tracking here; onPause ends it, so the two calls stay paired for each
		// visible period.
		TCAgent.onPageStart(getActivity(),"page_product_list");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(),"page_product_list");
	}

	@Override
	public void onRightClick() {
		share();
	}
}
