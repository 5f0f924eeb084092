/*
 * Shows a list of product images, each stretched to the full screen width with its height kept in
 * proportion. Each image is loaded through VolleyTool with a listener that resizes the row's
 * ImageView once the bitmap arrives.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Image;

import java.util.List;

public class ProductImgAdapter extends ArrayAdapter<Image> {
	private Context context;
	private LayoutInflater mInflater;
	private int mResource = R.layout.item_product_img;
	
	public ProductImgAdapter(Context context, List<Image> objects) {
		super(context, 0,objects);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView=null; 
		if (convertView == null) {
			itemView=mInflater.inflate(mResource, parent, false);
		}else{
			itemView=convertView;
		}
		// The listener below captures this call's URL and image view, and the view's tag holds the
		// same URL.
		final String imgUrl = getItem(position).getUrl();
		final ImageView image = (ImageView) itemView.findViewById(
				R.id.image);
		image.setTag(imgUrl);
		if(imgUrl != null){
			VolleyTool.getInstance(getContext()).displayImage(imgUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Volley's ImageLoader can call onResponse first with no bitmap when the image
					// is not cached, so only a non-null bitmap is applied.
					if(response.getBitmap() != null){
						if(response.getRequestUrl().equals(imgUrl)){
							Bitmap resouBitmap = response.getBitmap();
							// scale the height so the image fills the screen width
							int height = AndroidUtil.getDisplayMetrics(context).widthPixels 
									* resouBitmap.getHeight()/ resouBitmap.getWidth();
							// A 1080-pixel-wide screen and a 600x400 bitmap give 1080*400/600 =
							// 720; multiplying before dividing keeps integer precision.
							image.setLayoutParams (new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height));
							image.setImageBitmap(response.getBitmap());
						}
					}
				}
			});
		}
		return itemView;	
	}
}
