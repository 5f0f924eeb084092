/*
 * Loads the home page in one signed GET request and fills the header from the returned JSON: a
 * banner carousel, up to four icons, four ads, three hot goods and a list of guides. The guides
 * drive both a ViewPager of BrandListFragments and a grid overlay that mirrors it. The list
 * fragments are cached by guide id, so a refresh reloads the existing ones instead of creating new
 * ones. Touch handling on the outer scroll view, the pager and the overlay share the scroll
 * fields, which decide where a touch goes and whether pull-to-refresh may start. A filter event
 * from the event bus stores the new filter, relabels the filter button and reloads the page.
 */
package com.quabelor.vecn.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.event.bus.EventBusManager;
import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.uikit.component.Banner;
import com.quabelor.uikit.component.pulltorefresh.PtrClassicFrameLayout;
import com.quabelor.uikit.component.pulltorefresh.PtrDefaultHandler;
import com.quabelor.uikit.component.pulltorefresh.PtrFrameLayout;
import com.quabelor.uikit.component.viewpagerindicator.TabPageIndicator;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.BitmapUtil;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.TouchCallbackScrollView;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.model.Guide;
import com.quabelor.vecn.model.HotGood;
import com.quabelor.vecn.model.MainPageIcon;
import com.quabelor.vecn.model.SimpleUrlItem;
import com.quabelor.vecn.model.Version;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.UpdateService;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.UpdateVersion;
import com.quabelor.vecn.utils.Util;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainPageFragment extends BaseFragment
{

	public static String TAG = MainPageFragment.class.getName();
	private View mView;
	private Banner banner;
	/**
	 * Cleared after the first successful load, so initUpdate runs the version check at most once
	 * for each fragment instance.
	 */
	private boolean is_first = true;
	private BrandPagerAdapter brandPagerAdapter;
	private View branTabAll;
	private View brandTabAllTitle;
	private View brandTabAllBg;
	private GridView guidesGrid;
	private ViewPager mViewPager;
	private TouchCallbackScrollView mScrollView;
	private PtrClassicFrameLayout mRefreshLayout;
	/**
	 * Last vertical offset of the outer scroll view, written by onScrollChanged. 0 means it is at
	 * the top, which is one of the two conditions for starting pull-to-refresh.
	 */
	private int mScrollHeight = 0;
	/**
	 * Pager index that setupView restores after it rebuilds the adapter. It is updated on every
	 * page selection.
	 */
	private int selected = 0;
	/**
	 * Height of the header layout, measured once after layout and 0 until then. While the scroll
	 * offset is below this value, the outer scroll view takes every touch.
	 */
	private int mHeaderHeight = 0;
	/**
	 * Last drag state read from the current list fragment. It starts true so the interception
	 * check works before any fragment exists.
	 */
	private boolean mIsViewBeingDragged = true;
	/**
	 * Set when the arrow is tapped while the header is still partly visible. onScrollChanged opens
	 * the overlay once the scroll lands exactly on mHeaderHeight, then clears the flag.
	 */
	private boolean isShowPop = false;
	/**
	 * One list fragment per guide id, filled lazily by BrandPagerAdapter.getItem. Guides that
	 * share an id share one fragment.
	 */
	private Map<String, BrandListFragment> brandListFragments = new HashMap<>();
	/**
	 * Fragment of the selected page. It stays null when the selected guide's fragment has not been
	 * created yet.
	 */
	private BrandListFragment currentBrandListFragments;
	private LinearLayout mHeaderLayoutView;
	/**
	 * True when the last gesture moved more vertically than horizontally. This blocks
	 * pull-to-refresh and interception during horizontal swipes.
	 */
	private boolean isScrollY = true;
	private TextView tvAttr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_main_page, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		CacheService.setSeem(getActivity());
		mRefreshLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.refresh_layout);
		banner = (Banner) mView.findViewById(R.id.banner);
		tvAttr = (TextView) mView.findViewById(R.id.tv_my_attr);
		tvAttr.setOnClickListener(this);
		// The label is still set by initAttr even though the view is hidden here.
		tvAttr.setVisibility(View.GONE);
		// The guard avoids a second registration if onActivityCreated runs again for the same
		// fragment instance.
		if(!EventBusManager.getEventBust().isRegistered(this)) {
			EventBusManager.getEventBust().register(this);
		}

		mRefreshLayout.setPtrHandler(new PtrDefaultHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// A pull reruns the whole page request. Every path in initData ends the refresh
				// indicator.
				initData();
			}


			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh may start only when the outer scroll view is at the top and the last
				// gesture was vertical.
				return isScrollY && mScrollHeight <= 0;
			}
		});
		// initAttr also calls initData, so the first page load starts here.
		initAttr();
	}

	/**
	 * Without a connection it shows a toast and ends any running refresh. Otherwise it sends a GET
	 * with a fixed filter value of "0", a timestamp and a signature. On success it rebuilds the
	 * views, runs the one-time update check and reloads every cached list fragment.
	 */
	public void initData()
	{
		if (!ConnectionUtil.haveConnection(getActivity()))
		{
			UIUtil.toast(getActivity(), "无网络状态，请检查网络");
			mRefreshLayout.refreshComplete();
			return;
		}
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("filter", "0");
		param.addQueryStringParameter("ver", "1.0");
		param.addQueryStringParameter("app", "android");
		param.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
		// The signature is computed over the parameters added so far. Any new query parameter must
		// be added before this line, or it is left out of the signature.
		param.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(param.getQueryStringParams()));
		HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?c=main", param, new RequestCallBack<String>()
		{

			@Override
			public boolean onBeforeSuccess()
			{
				return true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo)
			{

				// The refresh indicator stops before the views are rebuilt. setupView catches its
				// own exceptions, so the code after it still runs on bad data.
				mRefreshLayout.refreshComplete();
				setupView(stringResponseInfo);
				initUpdate();
				// Each list fragment already in the map reloads its own data alongside the header.
				for (String guideId : brandListFragments.keySet())
				{
					brandListFragments.get(guideId).initData();
				}
			}

			@Override
			public void onFailure(HttpException e, String s)
			{
				mRefreshLayout.refreshComplete();
				e.printStackTrace();
			}
		});

	}
	/**
	 * Only events with refresh set are handled. They store the new filter, then initAttr relabels
	 * the button and reloads the page.
	 */
	public void onEventMainThread(MyAttrEvent event) {
		if(event.refresh) {
			CacheService.setUserFilter(getActivity(), event.filter);
			initAttr();
		}
	}

	/**
	 * It is called after every successful load, but only the first call checks for an update.
	 */
	private void initUpdate()
	{
		// check for a newer app version once
		if (is_first)
		{
			final UpdateVersion up = new UpdateVersion(getActivity());
			try
			{
				// Passes the installed version name. A newer Version is handed to
				// UpdateVersion.update, and errors are ignored.
				UpdateService.updateVersion(getActivity(), up.getVersionName(), new UpdateService.VersionListener()
				{
					@Override
					public void getVersion(Version v)
					{
						up.update(v);
					}

					@Override
					public void onError()
					{
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The flag is cleared even when the call throws, so a failed check is not retried.
			is_first = false;
		}
	}

	/**
	 * Only a response whose code is "00000" is applied. Sections are filled in order: banner,
	 * icons, ads, hot goods, guides, pager, banner height. Any exception is logged and stops the
	 * remaining sections, which keep their earlier state.
	 */
	private void setupView(ResponseInfo<String> stringResponseInfo)
	{
		try
		{
			JSONObject json = new JSONObject(stringResponseInfo.result);
			Log.e("VECN", "MainPage: " + json);
			String code = json.getString("code");
			if (code.equals("00000"))
			{
				json = json.getJSONObject("data");
				// init banner
				List<SimpleUrlItem> banners = SimpleUrlItem.parseList(json.getString("banner"), new TypeToken<List<SimpleUrlItem>>()
				{
				});
				ArrayList<View> views = new ArrayList<View>();
				// Each banner view gets id i + 1 and its target URL as tag. With three banners the
				// ids are 1, 2 and 3, so clickWithUrl's default branch logs "home_banner_1" to
				// "home_banner_3".
				for (int i = 0; i < banners.size(); i++)
				{
					final SimpleUrlItem imgURLView = banners.get(i);
					final ImageView imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.banneritem, null);
					imageView.setId(i + 1);
					imageView.setTag(imgURLView.getTargetUrl());
					imageView.setOnClickListener(clickWithUrl);
					final String url = imgURLView.getImageUrl();
					// The image loads asynchronously, and a failed load leaves the view empty.
					// Volley may call onResponse immediately with a null bitmap before the real
					// one arrives.
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(url, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							imageView.setImageBitmap(imageContainer.getBitmap());

						}
					});
					views.add(imageView);
				}
				// A new adapter is built on every load from the freshly inflated views.
				BannerAdapter bannerAdapter = new BannerAdapter(views);
				banner.setAdapter(bannerAdapter);
				// init 4 icons
				List<MainPageIcon> icons = MainPageIcon.parseList(json.getString("icon"), new TypeToken<List<MainPageIcon>>()
				{
				});
				// Each icon slot is filled only if the response has that many icons. Extra icons
				// are ignored, and missing ones leave their slot unchanged.
				if (icons.size() > 0)
				{
					VolleyTool.getInstance(getActivity()).displayImage(icons.get(0).getImageUrl(),
							(ImageView) mView.findViewById(R.id.icon0_image), true);
					((TextView) mView.findViewById(R.id.icon0_text)).setText(icons.get(0).getName());
					LinearLayout icon0_layout = (LinearLayout) mView.findViewById(R.id.icon0_layout);
					icon0_layout.setOnClickListener(clickWithUrl);
					icon0_layout.setTag(icons.get(0).getTargetUrl());
				}
				if (icons.size() > 1)
				{
					VolleyTool.getInstance(getActivity()).displayImage(icons.get(1).getImageUrl(),
							(ImageView) mView.findViewById(R.id.icon1_image), true);
					((TextView) mView.findViewById(R.id.icon1_text)).setText(icons.get(1).getName());
					LinearLayout icon1_layout = (LinearLayout) mView.findViewById(R.id.icon1_layout);
					icon1_layout.setOnClickListener(clickWithUrl);
					icon1_layout.setTag(icons.get(1).getTargetUrl());
				}
				if (icons.size() > 2)
				{
					VolleyTool.getInstance(getActivity()).displayImage(icons.get(2).getImageUrl(),
							(ImageView) mView.findViewById(R.id.icon2_image), true);
					((TextView) mView.findViewById(R.id.icon2_text)).setText(icons.get(2).getName());
					LinearLayout icon2_layout = (LinearLayout) mView.findViewById(R.id.icon2_layout);
					icon2_layout.setOnClickListener(clickWithUrl);
					icon2_layout.setTag(icons.get(2).getTargetUrl());

				}
				if (icons.size() > 3)
				{
					VolleyTool.getInstance(getActivity()).displayImage(icons.get(3).getImageUrl(),
							(ImageView) mView.findViewById(R.id.icon3_image), true);
					((TextView) mView.findViewById(R.id.icon3_text)).setText(icons.get(3).getName());
					LinearLayout icon3_layout = (LinearLayout) mView.findViewById(R.id.icon3_layout);
					icon3_layout.setOnClickListener(clickWithUrl);
					icon3_layout.setTag(icons.get(3).getTargetUrl());
				}
				//init adiv
				List<SimpleUrlItem> advs = SimpleUrlItem.parseList(json.getString("adv"), new TypeToken<List<SimpleUrlItem>>()
				{
				});
				// Ads are applied only when exactly four arrive. Any other count leaves all four
				// ad views untouched.
				if(advs.size() == 4)
				{
					final ImageView adv0 = (ImageView) mView.findViewById(R.id.adv0);
					final ImageView adv1 = (ImageView) mView.findViewById(R.id.adv1);
					final ImageView adv2 = (ImageView) mView.findViewById(R.id.adv2);
					final ImageView adv3 = (ImageView) mView.findViewById(R.id.adv3);
					adv0.setTag(advs.get(0).getTargetUrl());
					adv1.setTag(advs.get(1).getTargetUrl());
					adv2.setTag(advs.get(2).getTargetUrl());
					adv3.setTag(advs.get(3).getTargetUrl());
					adv0.setOnClickListener(clickWithUrl);
					adv1.setOnClickListener(clickWithUrl);
					adv2.setOnClickListener(clickWithUrl);
					adv3.setOnClickListener(clickWithUrl);
					final String url1 = advs.get(0).getImageUrl();
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(url1, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							adv0.setImageBitmap(imageContainer.getBitmap());
							// The first ad's bitmap is also written to the share directory as
							// adv0.jpg.
							BitmapUtil.saveBitmap(imageContainer.getBitmap(), "/sdcard/vecn/share/", "adv0.jpg", 100);
						}
					});
					final String url2 = advs.get(1).getImageUrl();
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(url2, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							adv1.setImageBitmap(imageContainer.getBitmap());
						}
					});
					final String url3 = advs.get(2).getImageUrl();
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(url3, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							adv2.setImageBitmap(imageContainer.getBitmap());
						}
					});
					final String url4 = advs.get(3).getImageUrl();
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(url4, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							adv3.setImageBitmap(imageContainer.getBitmap());
						}
					});
				}
				//加载热点信息
				List<HotGood> hots = SimpleUrlItem.parseList(json.getString("hot"), new TypeToken<List<HotGood>>() {});
				// The hot section is shown only for exactly three items. A null list or any other
				// count hides it.
				if(!(hots == null) && hots.size() == 3) {

					mView.findViewById(R.id.rl_hot).setVisibility(View.VISIBLE);

					final TextView tv_origin_price0 = (TextView) mView.findViewById(R.id.tv_origin_price1);
					final TextView tv_origin_price1 = (TextView) mView.findViewById(R.id.tv_origin_price2);
					final TextView tv_origin_price2 = (TextView) mView.findViewById(R.id.tv_origin_price3);

					tv_origin_price0.setText("￥" + Util.formatIntPrice(hots.get(0).getOriginal_price())); //原价
					tv_origin_price1.setText("￥" + Util.formatIntPrice(hots.get(1).getOriginal_price()));
					tv_origin_price2.setText("￥" + Util.formatIntPrice(hots.get(2).getOriginal_price()));

					//中划线
					tv_origin_price0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					tv_origin_price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					tv_origin_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					final TextView tv_now_price0 = (TextView) mView.findViewById(R.id.tv_now_price1);
					final TextView tv_now_price1 = (TextView) mView.findViewById(R.id.tv_now_price2);
					final TextView tv_now_price2 = (TextView) mView.findViewById(R.id.tv_now_price3);

					//当前价钱
					tv_now_price0.setText("￥" + Util.formatIntPrice(hots.get(0).getPrice()));
					tv_now_price1.setText("￥" + Util.formatIntPrice(hots.get(1).getPrice()));
					tv_now_price2.setText("￥" + Util.formatIntPrice(hots.get(2).getPrice()));

					//折扣
					final TextView tv1 = (TextView) mView.findViewById(R.id.tv_discount1);
					final TextView tv2 = (TextView) mView.findViewById(R.id.tv_discount2);
					final TextView tv3 = (TextView) mView.findViewById(R.id.tv_discount3);
					// Discount is price × 10 / original price, then formatted and suffixed. For
					// price 45 and original 90, 45 × 10 / 90 = 5.0. A non-numeric price throws,
					// and setupView's catch skips the guides and pager setup.
					tv1.setText(Util.formatPointOne(Float.parseFloat(hots.get(0).getPrice())*10/(Float.parseFloat(hots.get(0).getOriginal_price()))) + "折");
					tv2.setText(Util.formatPointOne(Float.parseFloat(hots.get(1).getPrice())*10/(Float.parseFloat(hots.get(1).getOriginal_price()))) + "折");
					tv3.setText(Util.formatPointOne(Float.parseFloat(hots.get(2).getPrice())*10/(Float.parseFloat(hots.get(2).getOriginal_price()))) + "折");

					final ImageView hot_1 = (ImageView) mView.findViewById(R.id.iv_mainpage1);
					final ImageView hot_2 = (ImageView) mView.findViewById(R.id.iv_mainpage2);
					final ImageView hot_3 = (ImageView) mView.findViewById(R.id.iv_mainpage3);
					hot_1.setTag(hots.get(0).getTargetUrl());
					hot_2.setTag(hots.get(1).getTargetUrl());
					hot_3.setTag(hots.get(2).getTargetUrl());
					hot_1.setOnClickListener(clickWithUrl);
					hot_2.setOnClickListener(clickWithUrl);
					hot_3.setOnClickListener(clickWithUrl);
					final String hotUrl1 = hots.get(0).getImageUrl();

					VolleyTool.getInstance(getActivity()).getmImageLoader().get(hotUrl1, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							hot_1.setImageBitmap(imageContainer.getBitmap());
							// The three hot images are saved as hot0.jpg to hot2.jpg next to
							// adv0.jpg.
							BitmapUtil.saveBitmap(imageContainer.getBitmap(), "/sdcard/vecn/share/", "hot0.jpg", 100);
						}
					});
					final String hotUrl2 = hots.get(1).getImageUrl();
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(hotUrl2, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							hot_2.setImageBitmap(imageContainer.getBitmap());
							BitmapUtil.saveBitmap(imageContainer.getBitmap(), "/sdcard/vecn/share/", "hot1.jpg", 100);
						}
					});
					final String hotUrl3 = hots.get(2).getImageUrl();
					VolleyTool.getInstance(getActivity()).getmImageLoader().get(hotUrl3, new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate)
						{
							hot_3.setImageBitmap(imageContainer.getBitmap());
							BitmapUtil.saveBitmap(imageContainer.getBitmap(), "/sdcard/vecn/share/", "hot2.jpg", 100);
						}
					});
				} else {
					mView.findViewById(R.id.rl_hot).setVisibility(View.GONE);
				}
				// The same guide list feeds the grid and the pager, so a grid position equals a
				// pager index.
				List<Guide> guides = SimpleUrlItem.parseList(json.getString("guide"), new TypeToken<List<Guide>>()
				{
				});

				// init brand tab panel
				this.branTabAll = mView.findViewById(R.id.brand_tab_all);
				brandTabAllTitle = mView.findViewById(R.id.brand_tab_all_title);
				brandTabAllBg = mView.findViewById(R.id.brand_tab_all_bg);
				this.guidesGrid = (GridView) mView.findViewById(R.id.brand_tab_all_grid);
				// Tapping the dimmed overlay area closes it through onClick.
				branTabAll.setOnClickListener(this);
				final GuideAdapter guideAdapter = new GuideAdapter(getActivity(), guides, 0);
				guidesGrid.setAdapter(guideAdapter);
				guidesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// A grid tap smooth-scrolls the pager to that page, highlights the cell
						// and closes the overlay.
						mViewPager.setCurrentItem(position,true);
						guideAdapter.selectItem(position);
						dismissAllTab();
					}
				});
				mView.findViewById(R.id.brand_tab_indicator_arror).setOnClickListener(this);

				// init viewpager
				mScrollView = (TouchCallbackScrollView) mView.findViewById(R.id.main_scrollview);
				mScrollView.setOnTouchEventListener(new TouchCallbackScrollView.OnTouchEventListener() {
					private int mDistanceY = 0;
					private boolean isScrollUp = true;
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// Opens the deferred overlay only when the offset equals mHeaderHeight
						// exactly, as set up by the arrow tap in onClick.
						mScrollHeight = t;
						if (t == mHeaderHeight && isShowPop) {
							isShowPop = false;
							showAllTab();
						}
					}

					@Override
					public boolean onScrollViewInterceptTouchEvent(MotionEvent ev) {
						// Once the header is scrolled off, it intercepts only when the list is
						// being dragged, the finger moves down and the gesture is vertical.
						if (mScrollHeight < mHeaderHeight) {
							return true;
						} else {
							if (currentBrandListFragments != null) {
								mIsViewBeingDragged = currentBrandListFragments.isViewBeingDragged();
							}
							return !(!mIsViewBeingDragged || isScrollUp) && isScrollY;
						}
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if(e1 != null && e2 != null) {
							// e1 is the gesture start and e2 the current point, so a finger moving
							// up gives true. Returning false leaves the gesture unconsumed.
							isScrollUp = (e1.getY() > e2.getY()) ? true: false;
						}

						isScrollY = (Math.abs(distanceY) > Math.abs(distanceX)) ? true : false;
						return false;
					}
				});
				mViewPager = (ViewPager) mView.findViewById(R.id.brand_viewPager);
				mHeaderLayoutView = (LinearLayout) mView.findViewById(R.id.header);
				// The pager is as wide as the screen and as tall as the window minus 137 dp. On a
				// 1920 px window at density 3 that is 1920 − 411 = 1509 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AndroidUtil.getScreenWidth(getActivity()),
						AndroidUtil.getWindowHeight(getActivity()) - AndroidUtil.dpToPx(137,getActivity()));
				mViewPager.setLayoutParams(params);
				// The listener stays attached until the header reports a non-zero height, so an
				// early layout pass with zero height does not lock in 0.
				mHeaderLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(mHeaderHeight == 0) {
							mHeaderHeight = mHeaderLayoutView.getHeight();
						}
						if(mHeaderHeight != 0) {
							mHeaderLayoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
				// Keeps four pages on each side of the current one alive instead of recreating
				// them.
				mViewPager.setOffscreenPageLimit(4);
				// getItem reuses fragments from brandListFragments, so a rebuilt adapter hands
				// back the cached fragment for each guide id.
				brandPagerAdapter = new BrandPagerAdapter(activity.getSupportFragmentManager(), guides);
				mViewPager.setAdapter(brandPagerAdapter);

				// Restores the previously selected page after the adapter is replaced.
				mViewPager.setCurrentItem(selected);
				TabPageIndicator indicatorView = (TabPageIndicator) mView.findViewById(R.id.brand_tab_indicator);
				indicatorView.setViewPager(mViewPager);
				// The listener is set on the indicator, which relays the pager's page changes.
				indicatorView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i2) {
					}

					@Override
					public void onPageSelected(int position) {
						guideAdapter.selectItem(position);
						selected = position;
						// This is null until the pager has created the fragment for that guide.
						// While the header is still partly visible, the new page's list is reset
						// to its first item.
						currentBrandListFragments = brandListFragments.get(guides.get(position).getGuideId());
						if (currentBrandListFragments != null && mScrollHeight < mHeaderHeight) {
							currentBrandListFragments.setSelection(0);
						}
					}

					@Override
					public void onPageScrollStateChanged(int i) {
					}
				});

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner.getLayoutParams();
				// Banner height keeps a 640:248 ratio to the screen width. A width of 1080 gives
				// 1080 × 248 / 640 = 418 after integer division.
				int adaptiveHeight = AndroidUtil.getScreenWidth(getActivity()) * 248 / 640;
				lp.height = adaptiveHeight;
				banner.setLayoutParams(lp);

			}

		}
		catch (Exception ex)
		{
			Log.e("error", "error : " + ex.getMessage());
		}

	}

	/**
	 * Runs only when the overlay is not visible. The grid slides down from above its own height to
	 * 0 over 260 ms while the translucent background fades from 0.3 to full alpha.
	 */
	private void showAllTab()
	{
		if (branTabAll.getVisibility() != View.VISIBLE)
		{
			branTabAll.setVisibility(View.VISIBLE);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(guidesGrid, "translationY", -guidesGrid.getHeight(), 0);
			translationY.setInterpolator(new DecelerateInterpolator());
			translationY.setDuration(260);
			translationY.start();
			brandTabAllBg.setBackgroundColor(Color.parseColor("#88000000"));
			ObjectAnimator a2 = ObjectAnimator.ofFloat(brandTabAllBg, "alpha", 0.3f, 1);
			a2.setDuration(260);
			a2.start();
		}
	}

	/**
	 * Reverses showAllTab in 150 ms. The overlay becomes INVISIBLE only when the fade ends, so it
	 * stays visible until then and goBack still treats it as open.
	 */
	private void dismissAllTab()
	{
		if (View.INVISIBLE != branTabAll.getVisibility())
		{
			ObjectAnimator a1 = ObjectAnimator.ofFloat(guidesGrid, "translationY", 0, -guidesGrid.getHeight());
			a1.setInterpolator(new DecelerateInterpolator());
			a1.setDuration(150);
			a1.start();

			ObjectAnimator a2 = ObjectAnimator.ofFloat(brandTabAllBg, "alpha", 1, 0.3f);
			a2.setDuration(150);
			a2.start();

			// Adding the listener after start() still delivers the end callback, because the
			// animation runs on a later frame.
			a2.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation)
				{
					branTabAll.setVisibility(View.INVISIBLE);
				}
			});

		}
	}

	/**
	 * The filter button opens its page through Nav. The arrow either opens the overlay directly or
	 * scrolls the header away first and lets onScrollChanged open it on arrival. Tapping the
	 * overlay background closes it.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_my_attr:
			Nav.from(getActivity()).toUri("http://h5.shop.example/my-attr.html");
			break;
		case R.id.brand_tab_indicator_arror :
			if (mScrollHeight < mHeaderHeight) {
				isShowPop = true;
				mScrollView.smoothScrollTo(0,mHeaderHeight);
			} else {
				showAllTab();
			}

			break;
		case R.id.brand_tab_all:
			dismissAllTab();
			break;
		}
	}

	/**
	 * Pages over banner views that were built in setupView and are held for the adapter's life.
	 */
	class BannerAdapter extends PagerAdapter
	{

		private ArrayList<View> mViewList = new ArrayList<View>();

		public BannerAdapter(ArrayList<View> mViewList)
		{
			super();
			this.mViewList = mViewList;
		}

		@Override
		public int getCount()
		{
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;

		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager drop and re-instantiate every page whenever the data
			// set changes.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = mViewList.get(position);
			// Removing first means a view still attached to this container is not added twice,
			// since addView on a view that already has a parent throws.
			container.removeView(view);
			container.addView(view);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	/**
	 * Page titles come from guide names for the indicator. getItem returns one fragment per guide
	 * id, creating it on first request and making the first one created the current fragment.
	 */
	private class BrandPagerAdapter extends FragmentPagerAdapter
	{

		private List<Guide> mGuides;

		public BrandPagerAdapter(FragmentManager fm, List<Guide> guides)
		{
			super(fm);
			mGuides = guides;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return mGuides.get(position).getName();
		}

		@Override
		public int getCount()
		{
			return mGuides.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			String guideId = mGuides.get(position).getGuideId();
			BrandListFragment fragment = brandListFragments.get(guideId);
			if (fragment == null)
			{
				fragment = BrandListFragment.newInstance(guideId);
				brandListFragments.put(guideId, fragment);
				if(currentBrandListFragments == null) {
					currentBrandListFragments = fragment;
				}
			}
			return fragment;
		}
	}

	/**
	 * Grid cells for the guide overlay. The cell at mSelected gets the selected state, which the
	 * cell layout can style.
	 */
	private class GuideAdapter extends ArrayAdapter<Guide>
	{

		private int mSelected;
		private TextView guideNameView;

		public GuideAdapter(Context context, List<Guide> guides, int selected)
		{
			// Both resource ids are 0 because getView inflates its own layout.
			super(context, 0, 0, guides);
			mSelected = selected;
		}

		/**
		 * Redraws the grid so only the new position shows as selected.
		 */
		public void selectItem(int selected)
		{
			mSelected = selected;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The name TextView is cached in the row's tag, so a recycled row skips findViewById.
			// guideNameView is just scratch shared across calls.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_pop_guide, null);
				guideNameView = (TextView) convertView.findViewById(R.id.guide_name);
				convertView.setTag(guideNameView);
			}
			else
			{
				guideNameView = (TextView) convertView.getTag();
			}
			guideNameView.setText(getItem(position).getName());

			if (position == mSelected)
			{
				guideNameView.setSelected(true);
			}
			else
			{
				guideNameView.setSelected(false);
			}

			return convertView;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Marks the start of the home page view for the analytics agent. onPause marks its end.
		TCAgent.onPageStart(getActivity(), "page_home");
	}

	/**
	 * Maps the stored filter code to a button label; any unknown code gets the same label as ALL.
	 * It then reloads the page. It is called at startup and after each filter event.
	 */
	private void initAttr() {
		int filter = CacheService.getUserFilter(getActivity());
		switch (filter) {
			case ALL:
				tvAttr.setText("我的定制");
				break;
			case BABY:
				tvAttr.setText("婴幼儿");
				break;
			case PREGNANT:
				tvAttr.setText("孕妈");
				break;
			case SMALL:
				tvAttr.setText("小童");
				break;
			case BOY:
				tvAttr.setText("男童");
				break;
			case GIRL:
				tvAttr.setText("女童");
				break;
			default:
				tvAttr.setText("我的定制");
				break;
		}
		initData();
		return;
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(),"page_home");
	}

	/**
	 * Returns false when the back press was used to close an open overlay. It returns true
	 * otherwise, including before setupView has ever run and branTabAll is still null.
	 */
	public boolean goBack() {
		if (branTabAll == null)
			return true;

		if (View.INVISIBLE != branTabAll.getVisibility()) {
			dismissAllTab();
			return false;
		}

		return true;
	}

	/**
	 * Shared by banner, icon, ad and hot-goods views. It navigates to the URL in the view's tag if
	 * one is set, then logs an analytics event chosen by view id. Banner views reach the default
	 * branch through their index-based ids.
	 */
	private View.OnClickListener clickWithUrl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Object targetUrl = v.getTag();
			if(targetUrl != null) {
				Nav.from(getActivity()).toUri((String) targetUrl);
			}
			switch (v.getId()) {
				case R.id.icon0_layout:
					TCAgent.onEvent(getActivity(), "home_button_1");
					break;
				case R.id.icon1_layout:
					TCAgent.onEvent(getActivity(), "home_button_2");
					break;
				case R.id.icon2_layout:
					TCAgent.onEvent(getActivity(), "home_button_3");
					break;
				case R.id.icon3_layout:
					TCAgent.onEvent(getActivity(), "home_button_4");
					break;
				case R.id.adv0:
					TCAgent.onEvent(getActivity(), "home_button_5");
					break;
				case R.id.adv1:
					TCAgent.onEvent(getActivity(), "home_button_6");
					break;
				case R.id.adv2:
					TCAgent.onEvent(getActivity(), "home_button_7");
					break;
				case R.id.adv3:
					TCAgent.onEvent(getActivity(), "home_button_8");
					break;
				case R.id.iv_mainpage1:
					TCAgent.onEvent(getActivity(), "button_rob1");
					break;
				case R.id.iv_mainpage2:
					TCAgent.onEvent(getActivity(), "button_rob2");
					break;
				case R.id.iv_mainpage3:
					TCAgent.onEvent(getActivity(), "button_rob3");
					break;
				default:
					TCAgent.onEvent(getActivity(), "home_banner_" + v.getId());
					break;
			}

		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Filter codes that initAttr compares against the value stored by CacheService.
	 */
	public static final int ALL = 0;
	public static final int BABY = 1;
	public static final int PREGNANT = 2;
	public static final int SMALL = 3;
	public static final int BOY = 4;
	public static final int GIRL = 5;
}
