/*
 * Supplies ViewPager pages of product images and inflates one view per position, tagged
 * "item"+position so that destroyItem can find it again. Each page shows its loading view until
 * Volley's ImageLoader returns a bitmap for that page's URL. The first bitmap to arrive is kept,
 * put in BaseApplication.shareBitmap and written to a share file. An optional GetView callback
 * receives each new page view before the page is added.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.BitmapUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.Image;

import java.util.List;

public class ProductHeaderAdapter extends PagerAdapter {
	private int mResouce = R.layout.item_product_header;
	private List<Image> list;
	private Context context;
	private LayoutInflater mInflater;
	private GetView getView;
	private Bitmap mBitmap;

	public ProductHeaderAdapter(Context context, List<Image> list, GetView getView) {
		super();
		this.context = context;
		this.list = list;
		this.getView = getView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		final View baseView = mInflater.inflate(mResouce, null);
		// destroyItem finds the page by this tag.
		baseView.setTag("item" + position);
		String imgUrl = list.get(position).getUrl();
		final ImageView imageView = (ImageView) baseView.findViewById(R.id.image);
		showLoading(baseView);
		// With no URL, no request is made and the page keeps its loading view.
		if(imgUrl != null){
			imageView.setTag(imgUrl);
			VolleyTool.getInstance(context).displayImage(imgUrl, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading(baseView);

				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// ignore responses for a view that has been rebound to another URL
					if(response.getBitmap() != null && response.getRequestUrl().equals(imageView.getTag())) {
						imageView.setImageBitmap(response.getBitmap());
						// Pages may load in any order, so the kept bitmap is whichever non-null
						// one matches its view first.
						if (mBitmap == null) {
							mBitmap = response.getBitmap();
							saveBitmap();
						}
						hideLoading(baseView);
					}
				}
			});
		}

		if (getView != null) {
			getView.getView(baseView);
		}

		((ViewPager) container).addView(baseView, 0);
		return baseView;
	}

	private void showLoading(View view) {
		view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}
	
	public void hideLoading(View view) {
		view.findViewById(R.id.image).setVisibility(View.VISIBLE);
		view.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(container
				.findViewWithTag("item" + position));
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	public interface GetView {
		public void getView(View view);
	}

	/**
	 * Writes mBitmap at quality 100 to a fixed path under external storage.
	 */
	public void saveBitmap() {
		if (mBitmap != null) {
			BaseApplication.shareBitmap = mBitmap;
		}
		BitmapUtil.saveBitmap(mBitmap, "/sdcard/vecn/share/","share.jpg",100);
	}
	public Bitmap getBitmap() {
		return mBitmap;
	}

}
