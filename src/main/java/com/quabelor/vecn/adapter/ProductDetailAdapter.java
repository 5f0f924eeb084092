/*
 * Binds a product detail screen as a seven-row list in which every row inflates the same item
 * layout, hides all seven sections, then shows only the section for its position. Row 0 is an
 * image pager with dot indicators and drives the activity's buy button by stock; row 1 shows
 * prices, a discount and a per-second countdown fed by initTimer; rows 2, 4 and 5 show name,
 * description and static guarantee content. Row 3 builds option chips through addSuxingLayout,
 * whose taps rewrite the price views of the holder saved in priceHolder and record choices in
 * clickXxsx and selectAttr for the caller to read. Row 6 loads the detail web page (at once on
 * wifi, otherwise on tap) and the reputation list. Row 1 has to be bound before row 3 for chip
 * taps to change the visible price row.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyMe;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.FuncUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.ReputationActivity;
import com.quabelor.vecn.custom.ChildViewPagerNoDrum;
import com.quabelor.vecn.model.Image;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.model.Reputation;
import com.quabelor.vecn.service.ConnectService;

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

/**
 * 产品详情适配器
 */
public class ProductDetailAdapter extends BaseAdapter{
	/**
	 * Must be an Activity: getView, the countdown timer and the tab listeners cast it to Activity
	 * to find views such as buy_right and to post work to the UI thread.
	 */
	private Context context;//上下文
	/**
	 * Single source for every section; its prices, stock flag, end time and attribute groups are
	 * read again on each bind.
	 */
	private Product product;
	/**
	 * Holder of the row currently being bound, overwritten on each getView call, so row 6 copies
	 * it into a final local before its click listeners capture it.
	 */
	private ViewHolder holder;
	/**
	 * Holder of the most recently bound price row (position 1); addSuxingLayout writes option
	 * prices into its views so a chip tap changes the visible price row rather than the hidden
	 * price views inside the options row.
	 */
	private ViewHolder priceHolder;
	/**
	 * Reputation entries listed in row 6; when null no adapter is set on the reputation list.
	 */
	private List<Reputation> reputations;
	/**
	 * The one countdown timer; initTimer cancels the previous instance before creating a new one,
	 * so rebinding the price row does not leave two timers ticking.
	 */
	private Timer timer;
	/**
	 * Receives a message with what 0 and the remaining-time text on every countdown tick while the
	 * sale is running.
	 */
	private Handler handler;
	/**
	 * View outside the list that mirrors whatever text priceView holds; it is rewritten whenever
	 * the price row is bound or a chip changes the price.
	 */
	private TextView payTextView;

    /**
     * Page view handed back by ProductHeaderAdapter's callback; passed to hideLoading when the
     * product has no images.
     */
    private View headerView;

    /**
     * Optional callback that receives the image pager each time row 0 is bound.
     */
    private GetViewPagerListener getViewPagerListener;
    /**
     * Optional callback told about every option chosen, whether tapped or auto-selected.
     */
    private GetClickXxsxListener getClickXxsxListener;

	//选择的子项
	private Product.suxing.xxsx clickXxsx = null;
	/**
	 * Attribute group name mapped to the id of the chosen option; a later choice in the same group
	 * replaces the earlier id, so there is at most one entry per group. Read by the caller through
	 * getSelectAttr.
	 */
	private Map<String, String> selectAttr = new HashMap<String, String>();//保存的每个属性的选择情况 <属性名, 属性值ID>

	/**
	 * Only stores the references; nothing is inflated or looked up until getView runs.
	 */
	public ProductDetailAdapter(Context context, Product product, Handler handler, TextView payTextView, List<Reputation> reputations, GetClickXxsxListener getClickXxsxListener, GetViewPagerListener getViewPagerListener) {
		super();
		this.context = context;
		this.product = product;
		this.handler = handler;
		this.payTextView = payTextView;
		this.reputations = reputations;
        this.getClickXxsxListener = getClickXxsxListener;
        this.getViewPagerListener = getViewPagerListener;
	}

	/**
	 * 商品详情页面是有很多内容的，因此，选择了一个一个项目地加载，解决显示的问题
	 * 0是图片
	 * 1是价钱
	 * 2是产品名称
	 * 3是选择子项目（包括市场价和Ze）
	 * 4是介绍
	 * 5是八项保证
	 * 6是商品详情下面所有的内容（webview）
	 */
	@Override
	public int getCount() {
		// Fixed count that matches switch cases 0 to 6 in getView; adding a section needs both a
		// larger count and a new case.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not backed by data items; the position alone decides what a row shows.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as a stable row id.
		return position;
	}

	/**
	 * Reuses a recycled row for every position except 3, hides all sections, then fills the one
	 * section chosen by the switch. The view returned always has exactly one of the seven section
	 * layouts visible.
	 */
	@Override
	public View getView(int position, View v, ViewGroup vg) {
		// No recycled view yet: inflate the shared layout and attach a new holder as its tag.
		if(v == null){//不存在，直接创建
			v = LayoutInflater.from(context).inflate(R.layout.item_product_detail, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else if(position == 3) {//子选择一样，每次都要刷新
			// Position 3 is always inflated fresh because addSuxingLayout appends headings and
			// chip rows to suxingLayoutParent without clearing it, so a reused view would show
			// every option group twice.
			v = LayoutInflater.from(context).inflate(R.layout.item_product_detail, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {//缓存
			// Reuse the holder cached on the recycled view; its view lookups are already done.
			holder = (ViewHolder) v.getTag();
		}
		// Hide all seven sections first, since a recycled view may still be showing the section of
		// the position it served before.
		holder.getImagesLayout().setVisibility(View.GONE);
		holder.getPriceLayout().setVisibility(View.GONE);
		holder.getNameLayout().setVisibility(View.GONE);
		holder.getSizeLayout().setVisibility(View.GONE);
		holder.getDescribeLayout().setVisibility(View.GONE);
		holder.getGuaranteeLayout().setVisibility(View.GONE);
		holder.getDetailAndReputationLayout().setVisibility(View.GONE);
		switch (position) {
			// Row 0: image pager, dot indicators and the sold-out state.
			case 0: {//第一部分，显示图表
				holder.getImagesLayout().setVisibility(View.VISIBLE);
				// Starts with one blank Image so the pager and the indicator each have one page
				// before the product's images are copied in.
				List<Image> smallList = new ArrayList<Image>();
				smallList.add(new Image());
				// Indicator array sized to the list, one slot for now; initHeaderFooter fills one
				// dot per list entry.
				final ImageView imageViews[] = new ImageView[smallList.size()];
				initHeaderFooter(imageViews, smallList, holder.getViewGroup(), holder.getImageViewPager());
                // The header adapter reports its page view back, and it is kept in headerView for
                // hideLoading.
                ProductHeaderAdapter headerAdapter = new ProductHeaderAdapter(context, smallList, new ProductHeaderAdapter.GetView() {
                    @Override
                    public void getView(View view) {
                        headerView = view;
                    }
                });
				// The adapter holds smallList itself, so refilling that same list below and
				// calling notifyDataSetChanged updates the pager without setting a new adapter.
				holder.getImageViewPager().setAdapter(headerAdapter);
				// With images present the blank entry is cleared and replaced; the dots are
				// rebuilt with a new array sized to the new count, e.g. four images give four dots
				// with the first highlighted.
				if(product.getSmallImages() != null){
					smallList.clear();
					//重新添加数据
					for(Image image : product.getSmallImages()){
						smallList.add(image);
					}
					final ImageView imageViews1[] = new ImageView[smallList.size()];
					//重新加载数据
					headerAdapter.notifyDataSetChanged();
					//初始化焦点
					initHeaderFooter(imageViews1, smallList, holder.getViewGroup(), holder.getImageViewPager());

				}else{
                    //不存在图片,隐藏进度条
                    headerAdapter.hideLoading(headerView);
                }
				// Give the caller the pager once it has an adapter.
				if(getViewPagerListener != null){
					getViewPagerListener.getViewPager(holder.getImageViewPager());
				}
				//如果没有库存，直接改变样式,设置为不可点击状态
				if(product.getIs_stock() == 0){
					// A stock flag of 0 shows the sold-out overlay and swaps the activity's
					// buy_right button to the button_buying_0 background, made unclickable; any
					// other value hides the overlay and restores the button.
					holder.getSaleOutView().setVisibility(View.VISIBLE);
					((Activity)context).findViewById(R.id.buy_right).setBackgroundResource(R.drawable.button_buying_0);
					((Activity)context).findViewById(R.id.buy_right).setClickable(false);
				} else {
					// In stock: hide the overlay and make buy_right clickable again with its
					// normal background.
					holder.getSaleOutView().setVisibility(View.GONE);
					((Activity)context).findViewById(R.id.buy_right).setBackgroundResource(R.drawable.button_buying);
					((Activity)context).findViewById(R.id.buy_right).setClickable(true);
				}
				break;
			}

			// Row 1: current, market and mobile prices, discount and countdown.
			case 1: {//第二部分，显示价格
				holder.getPriceLayout().setVisibility(View.VISIBLE);
				// Saved so option chips built for row 3 can write prices into this row's views.
				priceHolder = holder;
				//默认状态
				holder.getMobiIcon().setVisibility(View.GONE);
				// Default layout with no mobile price: every mobile widget hidden and only the
				// struck-through old price shown.
				holder.getMobiTitle().setVisibility(View.GONE);
				holder.getMobiZeLayout().setVisibility(View.GONE);
				holder.getMobiMarketLayout().setVisibility(View.GONE);
				holder.getMobiMarket().setVisibility(View.GONE);
				holder.getMobiNet().setVisibility(View.GONE);
				holder.getMobiNetPrice().setVisibility(View.GONE);
				holder.getMobiBlue().setVisibility(View.GONE);
				holder.getOldPriceView().setVisibility(View.VISIBLE);

				//保留两位小数
				DecimalFormat dfd = new DecimalFormat("0.00");
				// Current price is formatted to two decimals, e.g. 12.5 gives "12.50"; origin and
				// phone prices keep Java's default number text from String.valueOf.
				String current_price = dfd.format(product.getCurrent_price());
				String origin_price = String.valueOf(product.getOrigin_price());
				String phone_price = String.valueOf(product.getPhone_price());
				String marketPrice, currentPrice, phonePrice;
				double dis;

				// An is_phone_price value of "1" means a separate mobile price exists: the mobile
				// widgets appear, the old-price view hides, and the phone price becomes the main
				// price.
				if(product.getIs_phone_price() != null && product.getIs_phone_price().equals("1")){//存在移动端价格
					// Amount saved by buying on mobile, e.g. 99 minus 89 gives 10.
					dis = product.getCurrent_price() - product.getPhone_price();
					currentPrice = dfd.format(product.getCurrent_price());
					phonePrice = dfd.format(product.getPhone_price());
					marketPrice = dfd.format(product.getOrigin_price());
					String disString = dfd.format(dis);

					holder.getMobiIcon().setVisibility(View.VISIBLE);
					holder.getMobiTitle().setVisibility(View.VISIBLE);
					holder.getMobiZeLayout().setVisibility(View.VISIBLE);
					holder.getMobiMarketLayout().setVisibility(View.VISIBLE);
					holder.getMobiMarket().setVisibility(View.VISIBLE);
					holder.getMobiNet().setVisibility(View.VISIBLE);
					holder.getMobiNetPrice().setVisibility(View.VISIBLE);
					holder.getMobiBlue().setVisibility(View.VISIBLE);
					holder.getOldPriceView().setVisibility(View.GONE);

					DecimalFormat df = new DecimalFormat("0.0");
					// Ratio of phone price to origin price; below 1 it is multiplied by ten to
					// give a one-decimal discount figure, e.g. 89 / 199 = 0.447 shows "4.5", while
					// a ratio of 1 or more is shown unscaled.
					double ze = product.getPhone_price() / product.getOrigin_price();
					if (ze < 1) {
						ze = ze * 10;
						holder.getMobiZeNum().setText(df.format(ze));
					} else {
						holder.getMobiZeNum().setText(df.format(ze));
					}

					// setFlags replaces every paint flag with strike-through plus anti-aliasing.
					holder.getMobiMarket().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					// Two-decimal text with its last digit dropped, e.g. "199.50" becomes "199.5".
					marketPrice = dfd.format(product.getOrigin_price()).substring(0, dfd.format(product.getOrigin_price()).length() - 1);
					// Trimming rule used for all prices here: zero shows "0"; if the default text
					// ends in "0", the one-decimal form is used and a trailing ".0" is cut, e.g.
					// 199 gives "199"; otherwise the default text is kept, e.g. 199.5 gives
					// "199.5".
					holder.getMobiOldPrice().setText("¥" + (product.getOrigin_price() == 0 ? "0" : origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0") ? (marketPrice.subSequence(marketPrice.length() - 1, marketPrice.length()).equals("0") ? marketPrice.substring(0, marketPrice.length() - 2) : marketPrice) : origin_price));
					holder.getMobiOldPrice().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

					phonePrice = dfd.format(product.getPhone_price());
					String tempPhonePrice = phonePrice.substring(0, phonePrice.length() - 1);
					// Main price shows the phone price with the same trimming, e.g. "89.90" to
					// "89.9", "89.00" to "89", while "89.95" stays as it is.
					holder.getPriceView().setText("¥ " + (product.getPhone_price() == 0 ? "0" : phonePrice.subSequence(phonePrice.length() - 1, phonePrice.length()).equals("0") ? (tempPhonePrice.subSequence(tempPhonePrice.length() - 1, tempPhonePrice.length()).equals("0") ? tempPhonePrice.substring(0, tempPhonePrice.length() - 2) : tempPhonePrice) : phonePrice));
					holder.getPriceView().setVisibility(View.VISIBLE);

					String tempNetPrice = currentPrice.substring(0, currentPrice.length() - 1);
					// The normal (non-mobile) price goes into the net-price slot, trimmed the same
					// way.
					holder.getMobiNetPrice().setText("¥" + (product.getCurrent_price() == 0 ? "0" : current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0") ? (tempNetPrice.subSequence(tempNetPrice.length() - 1, tempNetPrice.length()).equals("0") ? tempNetPrice.substring(0, tempNetPrice.length() - 2) : tempNetPrice) : current_price));
					String tempDis = disString.substring(0, disString.length() - 1);
					// Savings line: the product_detail_phone string, then "¥" and the trimmed
					// difference; zero savings shows "0".
					holder.getMobiBlue().setText(context.getResources().getString(R.string.product_detail_phone) + "¥" + (dis == 0 ? "0" : disString.subSequence(disString.length() - 1, disString.length()).equals("0") ? (tempDis.subSequence(tempDis.length() - 1, tempDis.length()).equals("0") ? tempDis.substring(0, tempDis.length() - 2) : tempDis) : disString));

					// Keep the external pay label in step with the main price just shown.
					payTextView.setText(holder.getPriceView().getText().toString());
					Log.e("price", payTextView.getText().toString());
				} else {
					// No mobile price: the mobile widgets stay hidden, the struck-through old
					// price shows, and the current price is the main price.
					holder.getMobiIcon().setVisibility(View.GONE);
					holder.getMobiTitle().setVisibility(View.GONE);
					holder.getMobiZeLayout().setVisibility(View.GONE);
					holder.getMobiMarketLayout().setVisibility(View.GONE);
					holder.getMobiMarket().setVisibility(View.GONE);
					holder.getMobiNet().setVisibility(View.GONE);
					holder.getMobiNetPrice().setVisibility(View.GONE);
					holder.getMobiBlue().setVisibility(View.GONE);
					holder.getOldPriceView().setVisibility(View.VISIBLE);

					// Old price: a default text ending in "0" loses its last two characters, e.g.
					// "199.0" becomes "199", while "199.5" is kept.
					holder.getOldPriceView().setText("¥" + (product.getOrigin_price() == 0 ? "0" : origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0") ? origin_price.subSequence(0, origin_price.length() - 2) : origin_price));
					holder.getOldPriceView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					current_price = dfd.format(product.getCurrent_price());
					String tempPrice = current_price.substring(0, current_price.length() - 1);
					// Current price trimmed with the two-step rule, e.g. "59.00" gives "59" and
					// "59.90" gives "59.9".
					holder.getPriceView().setText("¥" + (product.getCurrent_price() == 0 ? "0" : current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0") ? (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0") ? tempPrice.substring(0, tempPrice.length() - 2) : tempPrice) : current_price));
					holder.getPriceView().setVisibility(View.VISIBLE);

					payTextView.setText(holder.getPriceView().getText().toString());
				}

                //折扣信息
                float discount = (float) (product.getCurrent_price() / product.getOrigin_price()) * 10;
                // Discount is the current price over the origin price times ten, shown with one
                // decimal and 折, e.g. 59 / 199 × 10 = 2.96 shows "3.0折".
                DecimalFormat fnum = new DecimalFormat("##0.0");
                String decount = fnum.format(discount);
                holder.getDiscountView().setText(decount + "折");

                // End time is compared in seconds; with more than one second left the countdown
                // timer starts, otherwise the fixed ended text is shown at once.
                Date nowDate = new Date();
                if (product.getEnd_time() - (nowDate.getTime() / 1000) > 1) {//未结束，开始倒计时
                    initTimer(holder.getDateView());
                } else {
                    holder.getDateView().setText("已结束");
                }
                break;
            }

            // Row 2: product name only.
            case 2: {//商品名称
                holder.getNameLayout().setVisibility(View.VISIBLE);
                holder.getNameView().setText(product.getName());
                break;
            }

            // Row 3: option groups. The group-to-chips map is new on each bind and is captured by
            // the chip listeners built for this view.
            case 3: {//配置信息
                final Map<String, List<TextView>> suxingMap = new HashMap<String, List<TextView>>();
                if (product.getSuxing() != null && product.getSuxing().length > 0) {
                    holder.getSizeLayout().setVisibility(View.VISIBLE);
                    // Uses the bound price row's views when they exist, falling back to this row's
                    // own hidden price views if row 1 has not been bound yet.
                    ViewHolder priceRow = priceHolder != null ? priceHolder : holder;
                    addSuxingLayout(suxingMap, holder.getSuxingLayoutParent(), priceRow.getMobiZeLayout(), priceRow.getMobiMarketLayout(), priceRow.getMobiIcon(), priceRow.getMobiTitle(), priceRow.getMobiZeNum(), priceRow.getMobiMarket(), priceRow.getMobiNet(), priceRow.getMobiNetPrice(), priceRow.getMobiBlue(), priceRow.getMobiOldPrice(), priceRow.getOldPriceView(), priceRow.getPriceView());
                }
                break;
            }
            // Row 4: description text.
            case 4: {//商品介绍
                holder.getDescribeLayout().setVisibility(View.VISIBLE);
                holder.getIntroView().setText(product.getDescription());
                break;
            }

            // Row 5: the guarantee section has no dynamic content; it is only made visible.
            case 5: {//8项保证
                holder.getGuaranteeLayout().setVisibility(View.VISIBLE);
                break;
            }

            // Row 6: web detail, reputation tabs and their buttons.
            case 6: {//商品详情
                // Final copy of the field so the listeners below keep this row's holder even after
                // later getView calls reassign the field.
                final ViewHolder holder = this.holder;
                holder.getDetailAndReputationLayout().setVisibility(View.VISIBLE);

                // On wifi the WebView is set up with JavaScript, DOM storage, a database and an
                // app cache under the app's files directory, then loads the detail URL right away.
                // Off wifi the WebView is hidden and a button that loads the URL on tap is shown.
                if (ConnectService.isWifi(context)) {//判断链接
                    holder.getProductDetailWebView().getSettings().setJavaScriptEnabled(true);
                    holder.getProductDetailWebView().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    holder.getProductDetailWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    holder.getProductDetailWebView().getSettings().setDomStorageEnabled(true);
                    holder.getProductDetailWebView().getSettings().setDatabaseEnabled(true);
                    final String cacheDirPath = context.getFilesDir().getAbsolutePath() + VolleyMe.getDiskCache();
                    holder.getProductDetailWebView().getSettings().setDatabasePath(cacheDirPath);
                    holder.getProductDetailWebView().getSettings().setAppCachePath(cacheDirPath);
                    holder.getProductDetailWebView().getSettings().setAppCacheEnabled(true);
                    holder.getPhoneConnectButton().setVisibility(View.GONE);
                    holder.getProductDetailWebView().setVisibility(View.VISIBLE);
                    holder.getProductDetailWebView().loadUrl(product.getXq_url());
                } else {
                    holder.getProductDetailWebView().setVisibility(View.GONE);
                    holder.getPhoneConnectButton().setVisibility(View.VISIBLE);
                }
                // The reputation list gets a new adapter over the shared list each time this row
                // is bound.
                if (reputations != null) {//口碑
                    ReputationAdapter reputationAdapter = new ReputationAdapter(context, reputations);
                    holder.getReputationListView().setAdapter(reputationAdapter);
                }
                //商品详情和口碑详情
                holder.getProductDatailBtn().setOnClickListener(new View.OnClickListener() {
                    // Detail tab: styles this row's tab buttons and the activity's
                    // product_detail_btn1 / product_reputation_btn1 pair the same way, keeping the
                    // two tab bars matched, then shows the detail panel and hides the reputation
                    // panel.
                    @Override
                    public void onClick(View view) {
                        holder.getProductDatailBtn().setTextColor(context.getResources().getColor(R.color.white));
                        ((Button) ((Activity) context).findViewById(R.id.product_detail_btn1)).setTextColor(context.getResources().getColor(R.color.white));
                        holder.getProductDatailBtn().setBackgroundResource(R.drawable.btn_left_1);
                        ((Activity) context).findViewById(R.id.product_detail_btn1).setBackgroundResource(R.drawable.btn_left_1);

                        holder.getProductReputationBtn().setTextColor(context.getResources().getColor(R.color.pink));
                        ((Button) ((Activity) context).findViewById(R.id.product_reputation_btn1)).setTextColor(context.getResources().getColor(R.color.pink));
                        holder.getProductReputationBtn().setBackgroundResource(R.drawable.btn_right_0);
                        ((Activity) context).findViewById(R.id.product_reputation_btn1).setBackgroundResource(R.drawable.btn_right_0);

                        holder.getDetailLayout().setVisibility(View.VISIBLE);
                        holder.getReputationLayout().setVisibility(View.GONE);
                    }
                });
                holder.getProductReputationBtn().setOnClickListener(new View.OnClickListener() {
                    // Reputation tab: the mirror image of the detail tab, swapping colors and
                    // backgrounds on both tab bars and showing the reputation panel.
                    @Override
                    public void onClick(View view) {
                        holder.getProductDatailBtn().setTextColor(context.getResources().getColor(R.color.pink));
                        ((Button) ((Activity) context).findViewById(R.id.product_detail_btn1)).setTextColor(context.getResources().getColor(R.color.pink));
                        holder.getProductDatailBtn().setBackgroundResource(R.drawable.btn_left_0);
                        ((Activity) context).findViewById(R.id.product_detail_btn1).setBackgroundResource(R.drawable.btn_left_0);

                        holder.getProductReputationBtn().setTextColor(context.getResources().getColor(R.color.white));
                        ((Button) ((Activity) context).findViewById(R.id.product_reputation_btn1)).setTextColor(context.getResources().getColor(R.color.white));
                        holder.getProductReputationBtn().setBackgroundResource(R.drawable.btn_right_1);
                        ((Activity) context).findViewById(R.id.product_reputation_btn1).setBackgroundResource(R.drawable.btn_right_1);

                        holder.getDetailLayout().setVisibility(View.GONE);
                        holder.getReputationLayout().setVisibility(View.VISIBLE);
                    }
                });
                // Focus goes to the detail button and then to the reputation button, so the
                // reputation button ends up holding focus.
                holder.getProductDatailBtn().requestFocus();
                holder.getProductReputationBtn().requestFocus();
                //移动端连接
                holder.getPhoneConnectButton().setOnClickListener(new View.OnClickListener() {
                    // Loads the detail page on demand when off wifi, enabling only JavaScript and
                    // DOM storage, without the cache settings used on wifi.
                    @Override
                    public void onClick(View view) {
                        holder.getPhoneConnectButton().setVisibility(View.GONE);
                        holder.getProductDetailWebView().getSettings().setJavaScriptEnabled(true);
                        holder.getProductDetailWebView().getSettings().setDomStorageEnabled(true);
                        holder.getProductDetailWebView().setVisibility(View.VISIBLE);
                        holder.getProductDetailWebView().loadUrl(product.getXq_url());
                    }
                });
                //查看全部口碑
                holder.getSearchAllReputationBtn().setOnClickListener(new View.OnClickListener() {
                    // Opens the full reputation screen and passes the product id as a string extra
                    // under "productId".
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ReputationActivity.class);
                        intent.putExtra("productId", String.valueOf(product.getProductid()));
                        context.startActivity(intent);
                    }
                });
                break;
            }

            default:
                break;
        }
		// The same view comes back for every position, with only the chosen section visible.
		return v;
	}

	/**
	 * 计算两个时间之间的剩余时间
	 */
	public static String getDistanceTime(String date1, String date2) {
		// Both arguments are parsed as "yyyy-MM-dd HH:mm:ss". If the first is not earlier than the
		// second the ended text is returned; otherwise the gap is split into days, hours, minutes
		// and seconds, e.g. 90,061,000 ms gives 1 day 01 h 01 min 01 s.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date one;
		Date two;
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		try {
			one = df.parse(date1);
			two = df.parse(date2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			if (time1 >= time2) {
				return "结束抢购";
			}
			long diff = time2 - time1;
			day = diff / (24 * 60 * 60 * 1000);
			hour = (diff / (60 * 60 * 1000) - day * 24);
			min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		} catch (ParseException e) {
			// If either string fails to parse, all four units stay 0 and the method falls through
			// to the seconds-only form, "00秒".
			e.printStackTrace();
		}
		// Leading units that are zero are left out and the remaining units are padded to two
		// digits, e.g. 0 days, 0 hours, 5 minutes, 7 seconds gives "05分钟07秒".
		if (day > 0) {
			return day + "天" + (String.valueOf(hour).length() == 1 ? "0" + hour : hour) + "小时" + (String.valueOf(min).length() == 1 ? "0" + min : min) + "分钟" + (String.valueOf(sec).length() == 1 ? "0" + sec : sec) + "秒";
		} else if (hour > 0) {
			return (String.valueOf(hour).length() == 1 ? "0" + hour : hour) + "小时" + (String.valueOf(min).length() == 1 ? "0" + min : min) + "分钟" + (String.valueOf(sec).length() == 1 ? "0" + sec : sec) + "秒";
		} else if (min > 0) {
			return (String.valueOf(min).length() == 1 ? "0" + min : min) + "分钟" + (String.valueOf(sec).length() == 1 ? "0" + sec : sec) + "秒";
		} else {
			return (String.valueOf(sec).length() == 1 ? "0" + sec : sec) + "秒";
		}
	}

	/**
	 * Schedules a tick right away and then every 1000 ms; each tick recomputes the remaining time
	 * from the current clock rather than counting down a stored value.
	 */
	public void initTimer(final TextView dateView) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Ticks run on the Timer's background thread, so view updates below are posted to
				// the UI thread through the Activity.
				Date nowDate = new Date();
				Message msg = handler.obtainMessage();
				if (product.getEnd_time() - (nowDate.getTime() / 1000) > 1) {//未结束，更新倒计时
					// End time is stored in seconds and is converted to milliseconds; both dates
					// are formatted to text and parsed again by getDistanceTime, which drops
					// sub-second parts.
					Date endDate = new Date(product.getEnd_time() * 1000L);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					final String dateString = getDistanceTime(sdf.format(nowDate), sdf.format(endDate));
					// The handler gets the same remaining-time text, tagged what 0, on every
					// running tick.
					msg.what = 0;
					msg.obj = dateString;
					handler.sendMessage(msg);
					((Activity) context).runOnUiThread(new Runnable() {

						// Runs on the UI thread, where changing the TextView is allowed.
						@Override
						public void run() {
							dateView.setText(dateString);
						}
					});
				} else {
					// Sale over: the sold-out text is posted to dateView and the timer is
					// cancelled, so no more ticks follow.
					msg.what = 1;
					msg.obj = "已抢光";
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dateView.setText("已抢光");
						}
					});
                    // Cancelling from inside its own task stops all later runs of this timer.
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * 添加子项的布局
     */
    public void addSuxingLayout(Map<String, List<TextView>> suxingMap, LinearLayout suxingLayoutParent, LinearLayout mobiZeLayout, LinearLayout mobiMarketLayout, ImageView mobiIcon, TextView mobiTitle, TextView mobiZeNum, TextView mobiMarket, TextView mobiNet, TextView mobiNetPrice, TextView mobiBlue, TextView mobiOldPrice, TextView oldPriceView, TextView priceView) {
        // For each attribute group this adds a heading and a divider, then wraps the group's
        // option chips into rows by subtracting each chip's estimated width from the screen width.
        // Chip taps update the price views passed in, the selection styling, clickXxsx and
        // selectAttr. currentXxsx ends up holding the last option visited.
        Product.suxing.xxsx currentXxsx = null;//当前属性对象
        int firstIndex = 0;
        Product.suxing.xxsx firstXxsx = null;
        // Groups are laid out in array order, each directly below the previous one in
        // suxingLayoutParent.
        for (Product.suxing suxing : product.getSuxing()) {
            //加入属性
            TextView textView = new TextView(context);
            // Heading row is full width and 32 dp high, with 16 dp of left padding and 16 sp text
            // reading "选择" plus the group name.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(32, context));
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            textView.setPadding(AndroidUtil.dpToPx(16, context), 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            textView.setLayoutParams(params);
            textView.setText("选择" + suxing.getName());
            List<TextView> textViewList = new ArrayList<TextView>();
            // The group's chip list is registered under its name before any chip exists; taps
            // later find their group's chips by this name, and a second group with the same name
            // replaces the first list.
            suxingMap.put(suxing.getName(), textViewList);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            suxingLayoutParent.addView(textView);

            // Divider one pixel high in the light gray line color.
            View view = new View(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params1);
            view.setBackgroundColor(context.getResources().getColor(R.color.line_light_gray));
            suxingLayoutParent.addView(view);
            //加入Xxsx
            if (suxing.getXxsx() != null) {
                LinearLayout eachChildLayout = new LinearLayout(context);
                eachChildLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                eachChildLayout.setPadding(0, AndroidUtil.dpToPx(10, context), 0, AndroidUtil.dpToPx(10, context));
                // Remaining width on the current row, in pixels, starting at the full screen
                // width.
                int disWidth = AndroidUtil.getDisplayMetrics(context).widthPixels;
                //统计长度
                int countWidth = disWidth;
                // Row layouts collected in order, the first already included; they are added to
                // the parent only after all chips have been placed.
                List<View> childView = new ArrayList<View>();
                childView.add(eachChildLayout);
                TextView lastChildText = null;
                for (Product.suxing.xxsx xxsx : suxing.getXxsx()) {
                    currentXxsx = xxsx;
                    final TextView textViewChild = new TextView(context);
                    //判断是否为选择模式
                    if (clickXxsx != null && currentXxsx.getId().equals(clickXxsx.getId())) {
                        textViewChild.setTag(suxing.getName() + "-select");
                        textViewChild.setBackgroundResource(R.drawable.red_border);
                        textViewChild.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        textViewChild.setTag(suxing.getName() + "-unselect");
                        textViewChild.setBackgroundResource(R.drawable.gray_border);
                        textViewChild.setTextColor(context.getResources().getColor(R.color.font_light_gray2));
                    }
                    textViewChild.setPadding(AndroidUtil.dpToPx(16, context), AndroidUtil.dpToPx(10, context), AndroidUtil.dpToPx(16, context), AndroidUtil.dpToPx(10, context));
                    textViewChild.setTextSize(16f);
                    textViewChild.setText(xxsx.getName());

                    // Kept in the group's list so a tap can reset every sibling chip.
                    textViewList.add(textViewChild);

                    // -2 is WRAP_CONTENT for both width and height; each chip gets a 16 dp left
                    // margin.
                    LinearLayout.LayoutParams childparams = new LinearLayout.LayoutParams(-2, -2);
                    childparams.setMargins(AndroidUtil.dpToPx(16, context), 0, 0, 0);
                    textViewChild.setLayoutParams(childparams);
                    //计算长度
                    int textLength = (int) (FuncUtil.getTextViewLength(xxsx.getName(), textViewChild) + AndroidUtil.dpToPx(48, context));
                    countWidth = countWidth - textLength;
                    if (countWidth > AndroidUtil.dpToPx(32, context)) {
                        eachChildLayout.addView(textViewChild);
                    } else {
                        eachChildLayout = new LinearLayout(context);
                        countWidth = disWidth - textLength;
                        eachChildLayout.setPadding(0, AndroidUtil.dpToPx(10, context), 0, AndroidUtil.dpToPx(10, context));
                        eachChildLayout.addView(textViewChild);
                        childView.add(eachChildLayout);
                    }
                    // Tap handler: records the option, updates the prices from the option,
                    // restyles the group, and stores the choice.
                    textViewChild.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The choice is stored and reported before any view changes, so the
                            // listener sees it even if the price code below throws.
                            clickXxsx = xxsx;
                            if (getClickXxsxListener != null) {
                                getClickXxsxListener.getXxsx(clickXxsx);
                            }

                            //设置金额信息
                            DecimalFormat dfd = new DecimalFormat("0.00");
                            // Option with its own mobile price: its current and phone prices, held
                            // as strings, are parsed to doubles and combined with the product's
                            // origin price.
                            if (xxsx.getIs_phone_price() != null && xxsx.getIs_phone_price().equals("1")) {
                                String origin_price = String.valueOf(product.getOrigin_price());
                                String current_price = String.valueOf(xxsx.getCurrent_price());
                                String phone_price = String.valueOf(xxsx.getPhone_price());
                                double mcurrent_price = Double.valueOf(xxsx.getCurrent_price());
                                double mphone_price = Double.valueOf(xxsx.getPhone_price());
                                double dis = mcurrent_price - mphone_price;

                                //保留两位小数
                                String currentPrice = dfd.format(mcurrent_price);
                                String phonePrice = dfd.format(mphone_price);
                                String marketPrice = dfd.format(product.getOrigin_price());
                                String disString = dfd.format(dis);

                                mobiIcon.setVisibility(View.VISIBLE);
                                mobiTitle.setVisibility(View.VISIBLE);
                                mobiZeLayout.setVisibility(View.VISIBLE);
                                mobiMarketLayout.setVisibility(View.VISIBLE);
                                mobiMarket.setVisibility(View.VISIBLE);
                                mobiNet.setVisibility(View.VISIBLE);
                                mobiNetPrice.setVisibility(View.VISIBLE);
                                mobiBlue.setVisibility(View.VISIBLE);
                                oldPriceView.setVisibility(View.GONE);

                                DecimalFormat df = new DecimalFormat("0.0");
                                // Here the ratio is always multiplied by ten, e.g. 89 / 199 × 10 =
                                // 4.47 shows "4.5".
                                double ze = mphone_price / Double.parseDouble(origin_price) * 10;
                                mobiZeNum.setText(df.format(ze));

                                mobiMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                marketPrice = marketPrice.substring(0, marketPrice.length() - 1);
                                mobiOldPrice.setText("¥" + (product.getOrigin_price() == 0 ? "0" : origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0") ? (marketPrice.subSequence(marketPrice.length() - 1, marketPrice.length()).equals("0") ? marketPrice.substring(0, marketPrice.length() - 2) : marketPrice) : origin_price));
                                mobiOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                                phonePrice = phonePrice.substring(0, phonePrice.length() - 1);
                                // Main price uses the option's phone price with the same two-step
                                // trimming as the bound price row.
                                priceView.setText("¥" + (mphone_price == 0 ? "0" : phone_price.subSequence(phone_price.length() - 1, phone_price.length()).equals("0") ? (phonePrice.subSequence(phonePrice.length() - 1, phonePrice.length()).equals("0") ? phonePrice.substring(0, phonePrice.length() - 2) : phonePrice) : phone_price));
                                priceView.setVisibility(View.VISIBLE);

                                currentPrice = currentPrice.substring(0, currentPrice.length() - 1);
                                // A zero net price is detected by the option's raw string being
                                // exactly "0"; other values are trimmed as usual.
                                mobiNetPrice.setText("¥" + (xxsx.getCurrent_price().equals("0") ? "0" : current_price.subSequence(current_price.length() - 1, current_price.length()).equals("0") ? (currentPrice.subSequence(currentPrice.length() - 1, currentPrice.length()).equals("0") ? currentPrice.substring(0, currentPrice.length() - 2) : currentPrice) : current_price));
                                String tempDis = disString.substring(0, disString.length() - 1);
                                mobiBlue.setText(context.getResources().getString(R.string.product_detail_phone) + "¥" + (dis == 0 ? "0" : disString.subSequence(disString.length() - 1, disString.length()).equals("0") ? (tempDis.subSequence(tempDis.length() - 1, tempDis.length()).equals("0") ? tempDis.substring(0, tempDis.length() - 2) : tempDis) : disString));

                                payTextView.setText(priceView.getText().toString());
                            } else {
                                // Option without a mobile price: mobile widgets hidden, the
                                // product's origin price struck through, and the option's current
                                // price as the main price.
                                mobiIcon.setVisibility(View.GONE);
                                mobiTitle.setVisibility(View.GONE);
                                mobiZeLayout.setVisibility(View.GONE);
                                mobiMarketLayout.setVisibility(View.GONE);
                                mobiMarket.setVisibility(View.GONE);
                                mobiNet.setVisibility(View.GONE);
                                mobiNetPrice.setVisibility(View.GONE);
                                mobiBlue.setVisibility(View.GONE);
                                oldPriceView.setVisibility(View.VISIBLE);

                                String XXorigin_price = String.valueOf(product.getOrigin_price());
                                String tempOriginPrice = dfd.format(product.getOrigin_price()).substring(0, dfd.format(product.getOrigin_price()).length() - 1);
                                // Origin price trimmed with the same rule, e.g. 199 gives "199"
                                // and 199.5 gives "199.5".
                                oldPriceView.setText("¥" + (product.getOrigin_price() == 0 ? "0" : XXorigin_price.subSequence(XXorigin_price.length() - 1, XXorigin_price.length()).equals("0") ? (tempOriginPrice.subSequence(tempOriginPrice.length() - 1, tempOriginPrice.length()).equals("0") ? tempOriginPrice.substring(0, tempOriginPrice.length() - 2) : tempOriginPrice) : XXorigin_price));
                                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                                String XXcurrent_price = String.valueOf(xxsx.getCurrent_price());
                                String tempPrice = dfd.format(Double.parseDouble(xxsx.getCurrent_price())).substring(0, dfd.format(Double.parseDouble(xxsx.getCurrent_price())).length() - 1);
                                // Option current price is parsed from its string; zero shows "0"
                                // and other values are trimmed as above.
                                priceView.setText("¥" + (Double.parseDouble(xxsx.getCurrent_price()) == 0 ? "0" : XXcurrent_price.subSequence(XXcurrent_price.length() - 1, XXcurrent_price.length()).equals("0") ? (tempPrice.subSequence(tempPrice.length() - 1, tempPrice.length()).equals("0") ? tempPrice.substring(0, tempPrice.length() - 2) : tempPrice) : XXcurrent_price));

                                // Pay label follows the option's price.
                                payTextView.setText(priceView.getText().toString());
                            }

                            //对应KEY的属性设置为选中状态，并将其他属性设置为未选中
                            String tag = (String) textViewChild.getTag();
                            String key = tag.split("-")[0];
                            List<TextView> textViewList = suxingMap.get(key);
                            for (TextView childText : textViewList) {
                                childText.setTag(suxing.getName() + "-unselect");
                                childText.setBackgroundResource(R.drawable.gray_border);
                                childText.setTextColor(context.getResources().getColor(R.color.font_light_gray2));
                            }
                            textViewChild.setTag(suxing.getName() + "-select");
                            textViewChild.setBackgroundResource(R.drawable.red_border);
                            textViewChild.setTextColor(context.getResources().getColor(R.color.red));

                            //加入选择
                            selectAttr.put(suxing.getName(), xxsx.getId());
                            if (xxsx.getIs_stock() == 0) {

                            }
                        }
                    });
                    // Remembered so the single-option auto-selection below can style the one chip.
                    lastChildText = textViewChild;
                }

                //添加最终的LAYOUT
                for (View v : childView) {
                    // Rows are attached after the heading and divider; the selection blocks below
                    // sit inside this per-row loop, so they run once for each row the group
                    // produced.
                    suxingLayoutParent.addView(v);

	/************************************	第一步选择     ************************************/	
					//判断是否只存在一个大类和一个子类
					if (product.getSuxing().length == 1 && product.getSuxing()[0].getXxsx().length == 1) {
						// With exactly one group holding exactly one option, that option is chosen
						// without a tap: stored, reported, styled as selected and recorded in
						// selectAttr, just like a click.
						clickXxsx = currentXxsx;
						if(getClickXxsxListener != null){
							getClickXxsxListener.getXxsx(clickXxsx);
						}

						/************************************	第二步选择     ************************************/
						//对应KEY的属性设置为选中状态，并将其他属性设置为未选中
						String tag = (String) lastChildText.getTag();
						// Same group reset as in the tap handler, applied to the last chip built.
						String key = tag.split("-")[0];
						List<TextView> keyTextViewList = suxingMap.get(key);
						for (TextView childText : keyTextViewList) {
							childText.setTag(suxing.getName() + "-unselect");
							childText.setBackgroundResource(R.drawable.gray_border);
							childText.setTextColor(context.getResources().getColor(R.color.font_light_gray2));
						}
						// The only chip becomes the highlighted one.
						lastChildText.setTag(suxing.getName() + "-select");
						lastChildText.setBackgroundResource(R.drawable.red_border);
						lastChildText.setTextColor(context.getResources().getColor(R.color.red));

						/************************************ 	第三步选择	 ************************************/
						//加入选择
						selectAttr.put(suxing.getName(), currentXxsx.getId());
					}

					/************************************ 	默认选择框	 ************************************/
					if(firstIndex != 0 && firstXxsx.getIs_phone_price() != null && firstXxsx.getIs_phone_price().equals("1" )){
						// Fills the price views from firstXxsx with the same mobile-price layout a
						// chip tap produces; it runs only when firstIndex is non-zero and that
						// option has a mobile price.
						String origin_price = String.valueOf(product.getOrigin_price());
						String current_price = String.valueOf(firstXxsx.getCurrent_price());
						String phone_price = String.valueOf(firstXxsx.getPhone_price());
						double mcurrent_price = Double.valueOf(firstXxsx.getCurrent_price());
						double mphone_price = Double.valueOf(firstXxsx.getPhone_price());
						double dis = mcurrent_price - mphone_price;
						//保留两位小数
						DecimalFormat dfd = new DecimalFormat("0.00");
						String currentPrice = dfd.format(mcurrent_price);
						String phonePrice = dfd.format(mphone_price);
						String marketPrice = dfd.format(product.getOrigin_price());
						String disString = dfd.format(dis);

						mobiIcon.setVisibility(View.VISIBLE);
						mobiTitle.setVisibility(View.VISIBLE);
						mobiZeLayout.setVisibility(View.VISIBLE);
						mobiMarketLayout.setVisibility(View.VISIBLE);
						mobiMarket.setVisibility(View.VISIBLE);
						mobiNet.setVisibility(View.VISIBLE);
						mobiNetPrice.setVisibility(View.VISIBLE);
						mobiBlue.setVisibility(View.VISIBLE);
						oldPriceView.setVisibility(View.GONE);

						DecimalFormat df = new DecimalFormat("0.0");
						// Mobile discount figure, multiplied by ten as in the tap handler.
						double ze = mphone_price / Double.parseDouble(origin_price) * 10;
						mobiZeNum.setText(df.format(ze));

						mobiMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						marketPrice = marketPrice.substring(0, marketPrice.length() - 1);
						mobiOldPrice.setText("¥" + (product.getOrigin_price() == 0 ? "0" : origin_price.subSequence(origin_price.length() - 1, origin_price.length()).equals("0") ? (marketPrice.subSequence(marketPrice.length() - 1, marketPrice.length()).equals("0") ? marketPrice.substring(0, marketPrice.length() - 2) : marketPrice) : origin_price));
						mobiOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

						phonePrice = phonePrice.substring(0, phonePrice.length()-1);
						priceView.setText("¥" + (mphone_price == 0 ? "0" : phone_price.subSequence(phone_price.length()-1,phone_price.length()).equals("0") ? (phonePrice.subSequence(phonePrice.length() - 1, phonePrice.length()).equals("0") ? phonePrice.substring(0, phonePrice.length() - 2) : phonePrice) : phone_price));
						priceView.setVisibility(View.VISIBLE);

						currentPrice = currentPrice.substring(0, currentPrice.length()-1);
						mobiNetPrice.setText("¥" + (firstXxsx.getCurrent_price().equals("0") ? "0" : current_price.subSequence(current_price.length()-1,current_price.length()).equals("0") ? (currentPrice.subSequence(currentPrice.length() - 1, currentPrice.length()).equals("0") ? currentPrice.substring(0, currentPrice.length() - 2) : currentPrice) : current_price));
						String tempDis = disString.substring(0, disString.length()-1);
						mobiBlue.setText(context.getResources().getString(R.string.product_detail_phone) + "¥" + (dis == 0 ? "0" : disString.subSequence(disString.length()-1,disString.length()).equals("0") ? (tempDis.subSequence(tempDis.length() - 1, tempDis.length()).equals("0") ? tempDis.substring(0, tempDis.length() - 2) : tempDis) : disString));

						// Pay label mirrors the default option's main price.
						payTextView.setText(priceView.getText().toString());
					}
						
				}
			}
		}
	}

	/**
	 * 初始化图片轮播的指示点
	 */
	public void initHeaderFooter(final ImageView[] imageViews, List<Image> smallList, LinearLayout group, ChildViewPagerNoDrum topPager) {
		// Clears old dots, then adds one dot per list entry with 5 dp side padding, highlighting
		// the first. The caller must size imageViews to smallList.size(), or the loop runs past
		// the array.
		group.removeAllViews();
		//热点个数与图片特殊相等
		for (int i = 0; i < smallList.size(); i++) {
			imageViews[i] = new ImageView(context);
			imageViews[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageViews[i].setPadding(AndroidUtil.dpToPx(5, context), 0, AndroidUtil.dpToPx(5, context), 0);
			if (i == 0) {//默认选中第一张图片
				imageViews[i].setImageResource(R.drawable.point1);
			} else {
				imageViews[i].setImageResource(R.drawable.point0);
			}
			group.addView(imageViews[i]);

		}
		//设置监听
		topPager.setOnPageChangeListener(new OnPageChangeListener() {
			// Highlights the dot at the selected position and resets every other dot, so exactly
			// one dot shows point1.
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setImageResource(R.drawable.point1);
					if (position != i) {
						imageViews[i].setImageResource(R.drawable.point0);
					}
				}

			}

			// Scroll progress and state changes are not used; only page selection moves the dots.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Last option tapped or auto-selected; null until a choice is made.
	 */
	public Product.suxing.xxsx getClickXxsx() {
		return clickXxsx;
	}

	/**
	 * Returns the live map, so later taps keep changing what the caller sees.
	 */
	public Map<String, String> getSelectAttr() {
		return selectAttr;
	}

	/**
	 * 视图类
	 */
	private class ViewHolder {
		/**
		 * Each getter finds its view by id under baseView the first time it is called and caches
		 * the result, so sections that are never shown are never searched for.
		 */
		private TextView mobiTitle;
		private TextView mobiOldPrice;
		private TextView mobiZe;
		private TextView mobiZeNum;
		private TextView mobiNet;
		private TextView mobiMarket;
		private TextView discountView;
		private LinearLayout mobiZeLayout;
		private LinearLayout mobiMarketLayout;
		private TextView mobiNetPrice;
		private TextView mobiBlue;
		private ImageView mobiIcon;
		private TextView priceView;
		private ChildViewPagerNoDrum imageViewPager;
		private LinearLayout viewGroup;
		private LinearLayout suxingLayoutParent;
		private TextView dateView;
		private TextView oldPriceView;
		private ImageView saleOutView;

		/**
		 * Root of one inflated row; every lookup searches below it.
		 */
		private View baseView;

		/**
		 * Section layouts layout1 to layout7 match list positions 0 to 6.
		 */
		private View imagesLayout;//布局1
		private View priceLayout;//布局2
		private View nameLayout;//布局3
		private View sizeLayout;//布局4
		private View describeLayout;//布局5
		private View guaranteeLayout;//布局6
		private View detailAndReputationLayout;//布局7

		private TextView nameView;
		private TextView introView;

		/**
		 * Detail and reputation panels inside row 6, switched by the two tab buttons.
		 */
		private View detailLayout;
		private View reputationLayout;
		private View detailButtonGroup;
		private WebView productDetailWebView;
		private ImageView phoneConnectButton;
		private ListView reputationListView;
		private TextView searchAllReputationBtn;
		private Button productDatailBtn;
		private Button productReputationBtn;


		/**
		 * Container that addSuxingLayout appends headings and chip rows to.
		 */
		public LinearLayout getSuxingLayoutParent() {
			if (suxingLayoutParent == null)
				suxingLayoutParent = (LinearLayout) baseView.findViewById(R.id.suxing_layout_parent);
			return suxingLayoutParent;
		}

		/**
		 * Stores only the root; no lookup happens until a getter is called.
		 */
		private ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public View getImagesLayout() {
			if (imagesLayout == null)
				imagesLayout = baseView.findViewById(R.id.layout1);
			return imagesLayout;
		}

		public View getPriceLayout() {
			if (priceLayout == null)
				priceLayout = baseView.findViewById(R.id.layout2);
			return priceLayout;
		}

		public View getNameLayout() {
			if (nameLayout == null)
				nameLayout = baseView.findViewById(R.id.layout3);
			return nameLayout;
		}

		public View getSizeLayout() {
			if (sizeLayout == null)
				sizeLayout = baseView.findViewById(R.id.layout4);
			return sizeLayout;
		}

		public View getDescribeLayout() {
			if (describeLayout == null)
				describeLayout = baseView.findViewById(R.id.layout5);
			return describeLayout;
		}

		public View getGuaranteeLayout() {
			if (guaranteeLayout == null)
				guaranteeLayout = baseView.findViewById(R.id.layout6);
			return guaranteeLayout;
		}

		public View getDetailAndReputationLayout() {
			if (detailAndReputationLayout == null)
				detailAndReputationLayout = baseView.findViewById(R.id.layout7);
			return detailAndReputationLayout;
		}

		public LinearLayout getViewGroup() {
			if (viewGroup == null)
				viewGroup = (LinearLayout) baseView.findViewById(R.id.viewGroup);
			return viewGroup;
		}

		public ChildViewPagerNoDrum getImageViewPager() {
			if (imageViewPager == null)
				imageViewPager = (ChildViewPagerNoDrum) baseView.findViewById(R.id.top_view_pager);
			return imageViewPager;
		}

		public ImageView getSaleOutView() {
			if (saleOutView == null)
				saleOutView = (ImageView) baseView.findViewById(R.id.sale_out);
			return saleOutView;
		}

        public TextView getDiscountView() {
            if (discountView == null)
                discountView = (TextView) baseView.findViewById(R.id.discount);
            return discountView;
        }

        public TextView getOldPriceView() {
            if (oldPriceView == null)
                oldPriceView = (TextView) baseView.findViewById(R.id.old_price);
            return oldPriceView;
        }

        public TextView getPriceView() {
            if (priceView == null)
                priceView = (TextView) baseView.findViewById(R.id.price);
            return priceView;
        }

        /**
         * Countdown text target, written by getView and the timer.
         */
        public TextView getDateView() {
            if (dateView == null)
                dateView = (TextView) baseView.findViewById(R.id.textView1);
            return dateView;
        }

        public TextView getMobiTitle() {
            if (mobiTitle == null)
                mobiTitle = (TextView) baseView.findViewById(R.id.detail_mobi);
            return mobiTitle;
        }

        public TextView getMobiZe() {
            if (mobiZe == null)
                mobiZe = (TextView) baseView.findViewById(R.id.detail_mobi_ze);
            return mobiZe;
        }

        /**
         * Shows the mobile discount figure computed from the phone and origin prices.
         */
        public TextView getMobiZeNum() {
            if (mobiZeNum == null)
                mobiZeNum = (TextView) baseView.findViewById(R.id.detail_mobi_num);
            return mobiZeNum;
        }

        /**
         * Market-price label that receives the strike-through paint flags.
         */
        public TextView getMobiMarket() {
            if (mobiMarket == null)
                mobiMarket = (TextView) baseView.findViewById(R.id.old_price_titile);
            return mobiMarket;
        }

        public TextView getMobiNet() {
            if (mobiNet == null)
                mobiNet = (TextView) baseView.findViewById(R.id.mobi_titile);
            return mobiNet;
        }

        public TextView getMobiNetPrice() {
            if (mobiNetPrice == null)
                mobiNetPrice = (TextView) baseView.findViewById(R.id.mobi_price);
            return mobiNetPrice;
        }

        public TextView getMobiBlue() {
            if (mobiBlue == null)
                mobiBlue = (TextView) baseView.findViewById(R.id.mobi_blue);
            return mobiBlue;
        }

        public TextView getMobiOldPrice() {
            if (mobiOldPrice == null)
                mobiOldPrice = (TextView) baseView.findViewById(R.id.mobi_old_price);
            return mobiOldPrice;
        }

        public ImageView getMobiIcon() {
            if (mobiIcon == null)
                mobiIcon = (ImageView) baseView.findViewById(R.id.imageview_mobi);
            return mobiIcon;
        }

        public LinearLayout getMobiZeLayout() {
            if (mobiZeLayout == null)
                mobiZeLayout = (LinearLayout) baseView.findViewById(R.id.layout_mobi);
            return mobiZeLayout;
        }

        public LinearLayout getMobiMarketLayout() {
            if (mobiMarketLayout == null)
                mobiMarketLayout = (LinearLayout) baseView.findViewById(R.id.detail_price_layout2);
            return mobiMarketLayout;
        }

        public TextView getNameView() {
            if (nameView == null)
                nameView = (TextView) baseView.findViewById(R.id.name);
            return nameView;
        }

        public TextView getIntroView() {
            if (introView == null)
                introView = (TextView) baseView.findViewById(R.id.intro);
            return introView;
        }

        public View getDetailLayout() {
            if (detailLayout == null)
                detailLayout = baseView.findViewById(R.id.detail_web_layout);
            return detailLayout;
        }

        public View getReputationLayout() {
            if (reputationLayout == null)
                reputationLayout = baseView.findViewById(R.id.detail_reputation_layout);
            return reputationLayout;
        }

        public WebView getProductDetailWebView() {
            if (productDetailWebView == null)
                productDetailWebView = (WebView) baseView.findViewById(R.id.product_detail_web);
            return productDetailWebView;
        }

        /**
         * Tap target shown off wifi; tapping it loads the detail page.
         */
        public ImageView getPhoneConnectButton() {
            if (phoneConnectButton == null)
                phoneConnectButton = (ImageView) baseView.findViewById(R.id.is_connect_wifi);
            return phoneConnectButton;
        }

        public ListView getReputationListView() {
            if (reputationListView == null)
                reputationListView = (ListView) baseView.findViewById(R.id.list_reputation);
            return reputationListView;
        }

        public TextView getSearchAllReputationBtn() {
            if (searchAllReputationBtn == null)
                searchAllReputationBtn = (TextView) baseView.findViewById(R.id.search_all_reputation_btn);
            return searchAllReputationBtn;
        }

        public Button getProductDatailBtn() {
            if (productDatailBtn == null)
                productDatailBtn = (Button) baseView.findViewById(R.id.product_detail_btn);
            return productDatailBtn;
        }

        public Button getProductReputationBtn() {
            if (productReputationBtn == null)
                productReputationBtn = (Button) baseView.findViewById(R.id.product_reputation_btn);
            return productReputationBtn;
        }

        /**
         * Container for the row's detail and reputation tab buttons.
         */
        public View getDetailButtonGroup() {
            if (detailButtonGroup == null)
                detailButtonGroup = baseView.findViewById(R.id.detail_layout);
            return detailButtonGroup;
        }
    }

    /**
     * 选中属性子项时执行该方法
     */
    public interface GetClickXxsxListener {

        /**
         * Called with the option when a chip is tapped, or when the single available option is
         * auto-selected.
         */
        void getXxsx(Product.suxing.xxsx aXxsx);
    }

    /**
     * 获取ViewPager对象
     */
    public interface GetViewPagerListener {

        /**
         * Called each time row 0 is bound, after its adapter has been set.
         */
        void getViewPager(ChildViewPagerNoDrum childViewPagerNoDrum);
    }

}
