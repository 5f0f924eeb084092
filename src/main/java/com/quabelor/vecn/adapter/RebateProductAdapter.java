/*
 * Fills item_rebate_product rows with a rebate product's image, price, name, rebate amount and
 * discount. A ViewHolder stored as the row's tag finds each child view on first use and caches it,
 * so recycled rows skip the lookups. Each call writes every field, either with the product's value
 * or with a cleared or placeholder state.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.RotateTextView;
import com.quabelor.vecn.model.RebateProduct;

import java.util.List;

public class RebateProductAdapter extends ArrayAdapter<RebateProduct> {
	/**
	 * Holds the list passed to the constructor; getView reads items from here by position.
	 */
	private List<RebateProduct> list;
	private LayoutInflater mInflater;
	private Context context;

	public RebateProductAdapter(Context context, List<RebateProduct> list) {
		super(context, 0, list);
		this.list = list;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		View view = convertView;
		RebateProduct p = list.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.item_rebate_product, parent,
					false);
			vholder = new ViewHolder(view);
			view.setTag(vholder);

		} else {
			vholder = (ViewHolder) view.getTag();
		}

		ImageView imgView = vholder.getImgView();
		TextView priceView = vholder.getPriceView();
		TextView nameView = vholder.getNameView();
		TextView rebatView = vholder.getRebatView();
		RotateTextView discount = vholder.getDiscountView();

		String url = p.getWap_img();
		// A null field clears its view, so a recycled row does not keep that value from the
		// product it showed before.
		if (url != null) {
			// The URL tag is set before the load. With no URL, the tag is emptied and the
			// placeholder drawable is shown.
			imgView.setTag(url);
			VolleyTool.getInstance(context).displayImage(url, imgView);
		} else {
			imgView.setTag("");
			imgView.setImageResource(R.drawable.place_160x160);
		}
		if (p.getPrice() != null) {
			// Values are shown with a unit suffix: a price whose text is 39.9 becomes 39.9元. The
			// rebate and discount follow the same pattern as 返利…元 and …折.
			priceView.setText("" + p.getPrice() + "元");
		} else {
			priceView.setText("");
		}
		if (p.getName() != null) {
			nameView.setText(p.getName());
		} else {
			nameView.setText("");
		}
		if (p.getRebate_amount() != null) {
			rebatView.setText("返利" + p.getRebate_amount() + "元");
		} else {
			rebatView.setText("");
		}
		if (p.getDiscount() != null) {
			discount.setText(p.getDiscount() + "折");
		} else {
			discount.setText("");
		}

		return view;
	}

	/**
	 * Wraps one row view so its children are looked up at most once.
	 */
	private class ViewHolder {
		private View baseView;
		private ImageView imgView;
		private TextView nameView;
		private TextView priceView;
		private TextView rebatView;
		private RotateTextView discountView;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImgView() {
			// Each getter calls findViewById only while its field is null, then returns the cached
			// view.
			if (imgView == null) {
				imgView = (ImageView) baseView.findViewById(R.id.product_img);
			}
			return imgView;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.name);
			}
			return nameView;
		}

		public TextView getPriceView() {
			if (priceView == null) {
				priceView = (TextView) baseView.findViewById(R.id.price);
			}

			return priceView;
		}

		public TextView getRebatView() {
			if (rebatView == null) {
				rebatView = (TextView) baseView.findViewById(R.id.rebate);
			}

			return rebatView;
		}

		public RotateTextView getDiscountView() {
			if (discountView == null) {
				discountView = (RotateTextView) baseView
						.findViewById(R.id.discount);
			}

			return discountView;
		}

	}
}
