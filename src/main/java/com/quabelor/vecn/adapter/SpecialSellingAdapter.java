/*
 * Shows banners in a grid of two per row and loads each banner's picture through VolleyTool. The
 * type string given at construction picks the Banner field that supplies the URL: "baners" reads
 * getImageUrl, "bands" reads getImgurl, and any other value leaves only the placeholder. Every
 * getView resizes the row's layout from the current screen width.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Banner;

import java.util.List;

public class SpecialSellingAdapter extends BaseAdapter {
	private String type;
	private Context		  context;
	/**
	 * Declared as List<?>, but getView casts each item to Banner, so it must hold only Banner
	 * objects.
	 */
	private List<?>		  items;

	public SpecialSellingAdapter(Context context, List<?> items, String type) {
		this.context = context;
		this.items = items;
		this.type=type;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special_selling, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Banner mbanner = (Banner) items.get(position);
		holder.getNameView().setVisibility(View.GONE);
		// The placeholder is set first, so a recycled row does not show its previous banner while
		// the new one loads or when the URL is null.
		holder.getLogoButton().setImageResource(R.drawable.place_616x200);
		if(type.equals("baners")){
			if (mbanner.getImageUrl() != null) {
			VolleyTool.getInstance(context).displayImage(mbanner.getImageUrl(), holder.getLogoButton());
			}
		}else if(type.equals("bands")){
			if (mbanner.getImgurl() != null) {				
			VolleyTool.getInstance(context).displayImage(mbanner.getImgurl(), holder.getLogoButton());
			}
		}
		
		
		// two items per row with 30px margins, image aspect ratio 293:175
		WindowManager wm = ((Activity) context).getWindowManager();
		// context is cast to Activity to reach the WindowManager, so this adapter must be given an
		// Activity.
		int width =wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams layoutParams=holder.getSpecialLayout().getLayoutParams();
		// A 1080-pixel screen gives (1080-90)/2 = 495 for the width and 495*175/293 = 295 for the
		// height after integer division.
		layoutParams.width=(width-30*3)/2;
		layoutParams.height=((width-30*3)/2)*175/293;
		
		return convertView;
	}

	/**
	 * Finds each child view on the first call of its getter and caches it.
	 */
	private class ViewHolder {
		private View				baseView;
		private LinearLayout specialLayout;
		private ImageView logoButton;
		private TextView nameView;

		public ViewHolder(View baseView) {
			this.baseView = baseView;

		}
		public LinearLayout getSpecialLayout(){
			if (specialLayout ==null) {
				specialLayout = (LinearLayout) baseView.findViewById(R.id.special_selling_layout);
			}
			return specialLayout;
		}

		public ImageView getLogoButton() {
			if (logoButton == null) {
				logoButton = (ImageView) baseView.findViewById(R.id.special_button_logo);
			}
			return logoButton;
		}
		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.special_text_name);
			}
			return nameView;
		}
		

	}

}
