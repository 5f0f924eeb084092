/*
 * Lists promotions as rows labelled 满赠 for type "gift" and 满减 otherwise, with each label coloured
 * from a four-colour cycle. Gift rows load the first gift's small picture. When a gift row has
 * that picture, a tap calls showNewCutomDialog, which shows the first gift's large picture, its
 * name and the promotion title. The dialog and its views are created once and kept in fields, so
 * later taps reuse them. The dialog appears only after the large picture's load reports back.
 */
package com.quabelor.vecn.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Promotion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardActivityAdapter extends ArrayAdapter<Promotion> {
	/**
	 * Maps position % 4 to a colour resource; the constructor fills keys 0 to 3.
	 */
	private Map<Integer,Integer> map = new HashMap<Integer,Integer>();
	private Context mContext;
	private Dialog customerDialog;
	private TextView dialog_name,dialog_discribe;
	private ImageView  dialogClose,dialogPic;
	private boolean customerShow = true;
	public RewardActivityAdapter(Context context, List<Promotion> list) {
		super(context, 0, list);
		mContext = context;
		map.put(0, R.color.activity_1);
		map.put(1, R.color.activity_2);
		map.put(2, R.color.activity_3);
		map.put(3, R.color.activity_4);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_activity_reward, null);
			vholder = new ViewHolder(convertView);
			convertView.setTag(vholder);
			
		}else{
			vholder = (ViewHolder) convertView.getTag();
		}
		vholder.getLabelView().setText(getItem(position).getType().equals("gift")?"满赠":"满减");
		// Position 5 gives key 1 and so activity_2, so the colours repeat every four rows.
		vholder.getLabelView().setBackgroundColor(convertView.getResources().getColor(map.get(position%4)));
		
		vholder.getTextView().setText(getItem(position).getTitle());
		
		if (getItem(position).getType().equals("gift")) {
			vholder.getMinPic().setVisibility(View.VISIBLE);
			ImageView img = vholder.getMinPic();
			// Only the first entry of the gift array is used, both for the small picture and, on
			// tap, for the large one.
			String url = getItem(position).getGoods_gift() != null
					? getItem(position).getGoods_gift()[0].getGift_minpic() : null;
			vholder.getRightLabel().setVisibility(View.VISIBLE);
			if (getItem(position).getGoods_gift()!=null && !TextUtils.isEmpty(url)) {
				// The launcher icon is shown until the small picture loads.
				img.setImageResource(R.drawable.ic_launcher);
				if (url!= null) {							
				 	img.setTag(url);
				 	VolleyTool.getInstance(mContext).displayImage(url, img, false);
				}else{
					img.setTag(null);
				}
				// Every branch sets a click listener, including empty ones, so a recycled row does
				// not keep the dialog-opening listener of a gift row it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showNewCutomDialog(getItem(position).getGoods_gift()[0].getGift_maxpic(),getItem(position));
					}
				});
				
			} else {
				// With no picture, the tag is emptied and the image cleared.
				img.setTag("");
				img.setImageDrawable(null);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		
		}else {
			vholder.getMinPic().setVisibility(View.GONE);	
			vholder.getRightLabel().setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		return convertView;
	}
	/**
	 * Wraps the row view and finds each child on the first call of its getter, caching it for
	 * later calls.
	 */
	public class ViewHolder{
		private View baseView;
		private TextView labelView;
		private TextView textView;
		private ImageView rewardView;
		private ImageView rightLabel;
		private ImageView wocao;
		
		public ViewHolder(View baseView){
			this.baseView = baseView;
		}
		public ImageView getMinPic(){
			if (rewardView == null) {
				rewardView =  (ImageView)baseView.findViewById(R.id.reward_minPicture );
			}
			return rewardView;
		}
		public ImageView getWocao(){
			if (wocao == null) {
				wocao = (ImageView)baseView.findViewById(R.id.wocao);
			}
			return wocao;
		}
		public TextView getLabelView(){
			if (labelView == null) {
				labelView  = (TextView) baseView.findViewById(R.id.reward_type);		
			}
			return labelView ;
		}
		public TextView getTextView(){
			if (textView == null) {
				textView  = (TextView) baseView.findViewById(R.id.reward_text);		
			}
			return textView ;
		}
		public ImageView getRightLabel(){
			if (rightLabel == null) {
				rightLabel = (ImageView)baseView.findViewById(R.id.reward_label);
			}
			return rightLabel;
		}
		
		
		
	}
	/**
	 * Shows the promotion's first gift in a modal dialog; the caller passes that gift's large
	 * picture URL as imgURL.
	 */
	private void showNewCutomDialog(final String imgURL, Promotion object) {

		// Built on first use only. The dialog cannot be cancelled by back press or by a touch
		// outside it, so the close icon is its only way to dismiss.
		if (customerDialog == null) {
			customerDialog = new Dialog(getContext(),
					R.style.dialog_loaing2);
			View viewToLoad = LayoutInflater.from(getContext())
					.inflate(R.layout.dialog_reward, null);
			customerDialog.setContentView(viewToLoad);
			customerDialog.setCanceledOnTouchOutside(false);
			customerDialog.setCancelable(false);
			
			dialogClose = (ImageView) viewToLoad
					.findViewById(R.id.close_zeng);
			dialogPic = (ImageView) viewToLoad
					.findViewById(R.id.reward_img);
			dialog_name = (TextView) viewToLoad.findViewById(R.id.name_text);
			dialog_discribe = (TextView) viewToLoad
					.findViewById(R.id.rule_text);
			dialogClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (customerDialog != null) {
						customerDialog.dismiss();						
					}
				}
			});
			
		}
		// The texts are set before the load starts, so they belong to this promotion when the
		// dialog appears.
		dialog_name.setText(object.getGoods_gift()[0].getGoods_name());
		dialog_discribe.setText(object.getTitle());
		// The dialog is shown only from the load callback, so an empty URL leaves it hidden.
		if (!TextUtils.isEmpty(imgURL)) {
			// The tag records the latest requested URL, and the callback uses a response only
			// while the tag still equals the URL that response was requested for.
			dialogPic.setTag(imgURL);
			VolleyTool.getInstance(getContext()).displayImage(
					imgURL, dialogPic.getWidth(), dialogPic.getHeight(), new ImageLoader.ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
					
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
						if (imgURL != null && imgURL.equals(dialogPic.getTag())) {
							dialogPic.setImageBitmap(response.getBitmap());
							if (!customerDialog.isShowing() && customerShow) {
								customerShow = false;
							}
							customerDialog.show();
						}
					}
				});
			VolleyTool.getInstance(getContext()).displayImage(
					imgURL,dialogPic, dialogPic.getWidth(), dialogPic.getHeight(), false);
		} else {
			dialogPic.setTag(null);
		
		}
		
		
	}

}
