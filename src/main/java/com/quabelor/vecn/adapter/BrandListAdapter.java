/*
 * Renders one row per brand sale: a logo, a coloured starting price joined to the brand name, the
 * time left, a current price, an optional promotion badge, a new mark, a new-goods count and three
 * preview images. getView inflates the row and caches its views in a ViewHolder on first use, then
 * binds the brand at that position. Images are reset to placeholders before any Volley load, so a
 * recycled row never keeps a previous brand's pictures. Item ids are plain positions.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Brand;
import com.quabelor.vecn.utils.Util;

import java.util.List;

public class BrandListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private List<Brand> mBrands;
	/**
	 * Holder of the row most recently bound; getView overwrites it on every call, so it only has
	 * meaning inside one call.
	 */
	private ViewHolder viewHolder;

	public BrandListAdapter(Activity activity,List<Brand> brands)
	{
		mActivity = activity;
		mBrands = brands;
	}
	
	@Override
	public int getCount()
	{
		return mBrands.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mBrands.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listitem_brand, null);
			
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.isNew = (ImageView) convertView.findViewById(R.id.isNew);
			viewHolder.goodsCount = (TextView) convertView.findViewById(R.id.goodsCount);
			viewHolder.remainDay = (TextView) convertView.findViewById(R.id.remain_day);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			viewHolder.fullImage = (TextView) convertView.findViewById(R.id.manjian_image);
			viewHolder.fullText = (TextView) convertView.findViewById(R.id.manjian_text);

            viewHolder.topShadow = convertView.findViewById(R.id.top_shadow);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Brand data = (Brand)getItem(position);

        // The first row has no shadow above it.
        viewHolder.topShadow.setVisibility(0 == position ? View.GONE : View.VISIBLE);

		viewHolder.logo.setImageResource(R.drawable.place_160x160);
		VolleyTool.getInstance(mActivity).displayImage(data.getLogo(), viewHolder.logo);
		// Prices with a decimal point go through formatPointOne and whole prices through
		// formatIntPrice; either way the result is followed by 元起/ and the brand name in one text,
		// with only the price part coloured.
		if(data.getGood_price().contains("."))
		{
			CharSequence formatPointOne = Util.formatPointOne(data.getGood_price());
			viewHolder.name.setText(Html.fromHtml("<font color='#ff3862'>"+formatPointOne+"元起/" + "</font>" + data.getName()));
		}else{
			CharSequence formatIntPrice = Util.formatIntPrice(data.getGood_price());
			viewHolder.name.setText(Html.fromHtml("<font color='#ff3862'>"+formatIntPrice+"元起/" + "</font>" + data.getName()));
		}

        viewHolder.remainDay.setText(data.getSurplus());

        CharSequence priceSpan = null;
        // The phone-only price applies when is_phone_price is set and not "0"; a null or "0" flag
        // falls back to the current price.
        if(data.getIs_phone_price() != null && !"0".equals(data.getIs_phone_price()))
        {
            priceSpan = Util.formatIntPrice(data.getPhone_price());
        }
        else
        {
            priceSpan = Util.formatIntPrice(data.getCurrent_price());
        }
        viewHolder.price.setText("￥" + priceSpan);   // 如果是掌上专属价的商品显示掌上价

        if (data.getPromotions() != null)
		{
			convertView.findViewById(R.id.rl_main_manjian).setVisibility(View.VISIBLE);
			viewHolder.fullImage.setText(data.getPromotions().getName());
			// The badge label is the promotion's name, and only the name 满减 gets the shape_manjian
			// background; any other name uses shape_manzhen.
			if ("满减".equals(data.getPromotions().getName()))
			{
				viewHolder.fullImage.setBackgroundResource(R.drawable.shape_manjian);
			} else
			{
				viewHolder.fullImage.setBackgroundResource(R.drawable.shape_manzhen);
			}
			viewHolder.fullText.setText(data.getPromotions().getValue());
		} else
		{
			convertView.findViewById(R.id.rl_main_manjian).setVisibility(View.GONE);
		}

		// Only the exact string "1" shows the new mark.
		if("1".equals(data.getIs_new()))
		{
			viewHolder.isNew.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.isNew.setVisibility(View.GONE);
		}
		// isDigitsOnly is checked before parseInt so a non-numeric count hides the label instead
		// of throwing; for example "12" shows as "12+件新品" while "0" or "abc" hides it.
		if(!TextUtils.isEmpty(data.getGoodsCount()) && TextUtils.isDigitsOnly(data.getGoodsCount()) && Integer.parseInt(data.getGoodsCount()) > 0)
		{
			viewHolder.goodsCount.setVisibility(View.VISIBLE);
			viewHolder.goodsCount.setText(data.getGoodsCount()+"+件新品");
		}else
		{
			viewHolder.goodsCount.setVisibility(View.GONE);
		}

		// Placeholders are set first, so a missing URL leaves the placeholder in place rather than
		// an image from the recycled row.
		viewHolder.image1.setImageResource(R.drawable.place_240x240);
		viewHolder.image2.setImageResource(R.drawable.place_160x160);
		viewHolder.image3.setImageResource(R.drawable.place_160x160);
		if(!TextUtils.isEmpty(data.getImageUrl_0()))
		{
			VolleyTool.getInstance(mActivity).displayImage(data.getImageUrl_0(), viewHolder.image1);

		}

		if(!TextUtils.isEmpty(data.getImageUrl_1()))
		{
			VolleyTool.getInstance(mActivity).displayImage(data.getImageUrl_1(), viewHolder.image2);

		}

		if(!TextUtils.isEmpty(data.getImageUrl_2()))
		{
			VolleyTool.getInstance(mActivity).displayImage(data.getImageUrl_2(), viewHolder.image3);

		}



		return convertView;
	}
	
	private class ViewHolder
	{
		public ImageView logo;
		public TextView name;
		public ImageView isNew;
		public TextView goodsCount;
		public TextView price;
		public TextView fullImage;
		public TextView fullText;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView remainDay;
        public View topShadow;
	}

}
