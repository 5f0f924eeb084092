/*
 * Flash-sale screen that shows cached products in a ViewPager, with a five-dot page indicator and
 * a ClockView countdown. Products come from CacheService.productList when it has entries;
 * otherwise the empty list field is used. ininData must run before initView, because the adapter
 * is built from products. When the clock reports time up, the adapter is refreshed and the pager
 * returns to index 2.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;
import com.quabelor.vecn.adapter.QuickBuyAdapter;
import com.quabelor.vecn.custom.ClockView;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.CacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢购购买
 */
public class QuickBuyActivity extends BaseActivity{
	private ImageButton back;
	private ClockView clock;
	private ViewPager viewPager;
	private ImageView[] imageViews;
	private LinearLayout group;
	private List<Product> products = new ArrayList<Product>();
	private QuickBuyAdapter adapter;
	
	int width ;
	int height ;

	int item = 0;
	
	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_qucik_buy);
		super.onCreate(bundle);
		MobclickAgent.onEvent(this, "page_Flash_purchase");
		ininData();
		initView();
	}
	
	private void ininData(){
		// When the cache has entries, products is pointed at that same cached list rather than a
		// copy. The raw List cast allows it to be assigned to List<Product>.
		if (!CacheService.productList.isEmpty()) {
			products = (List) CacheService.productList;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	private void initView(){
		back = (ImageButton) findViewById(R.id.back);
		clock = (ClockView) findViewById(R.id.clock);
		back.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpaper);
		initViewPaper();
		clock.setOnCountOutListener(new mOnTimeUpListener());
	}
	private void initViewPaper(){
		// Five indicator dots are built with 5 dp horizontal padding each, and dot 0 starts
		// highlighted.
		imageViews = new ImageView[5];
		group = (LinearLayout) findViewById(R.id.viewGroup);
		for (int i = 0; i < 5; i++) {
			imageViews[i] = new ImageView(this);
			imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			imageViews[i].setPadding(AndroidUtil.dpToPx(5, this), 0,
					AndroidUtil.dpToPx(5, this), 0);
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.point1_flash);
			} else {
				imageViews[i].setImageResource(R.drawable.point0_flash);
			}
			group.addView(imageViews[i]);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Highlights the dot at position and dims all the others. For position 2, dot 2
				// gets point1_flash and dots 0, 1, 3 and 4 get point0_flash. position must be
				// below five, or the array access throws.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setImageResource(R.drawable.point1_flash);
					if (position != i) {
						imageViews[i].setImageResource(R.drawable.point0_flash);
					}
				}
			}
		});
		adapter = new QuickBuyAdapter(this, products);
		viewPager.setAdapter(adapter);
		// The page-change listener is registered before this call, so a change of selected page
		// here is reported to it too.
		viewPager.setCurrentItem(2);
		viewPager.setVisibility(View.VISIBLE);
		
	}
	
	private class mOnTimeUpListener implements ClockView.CountOutListener{

		
		@Override
		public void onTimeUp() {
			// When the countdown ends, freshPaper refreshes the adapter's pages and the pager
			// jumps back to index 2.
			adapter.freshPaper();
			viewPager.setCurrentItem(2);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}
}
