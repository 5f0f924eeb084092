/*
 * Shows a five-product window over list in a ViewPager for flash buying. initList fills it with
 * the first five products, and freshPaper slides it one step, wrapping to the start of list. A
 * page's position sets its button state through setButtonStatus. Only the enabled page gets a
 * click handler, which records the product and opens a LinkLinkLook check. When that check
 * succeeds, checkBuy sends a signed request to the tool URL, and if its rand field is 1, one unit
 * is added to the cart through ShoppingCartService and the result is shown in a dialog.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseForthTabActivity;
import com.quabelor.vecn.custom.LinkLinkLook;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.ShoppingCartService;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickBuyAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private List<Product> list;
	/**
	 * Built with five products, and freshPaper removes one and adds one, so the size stays five.
	 */
	private List<Product> showList;
	/**
	 * Window offset: freshPaper appends list[count + 5]. With eight products, calls append
	 * list[5], list[6] and list[7]; then count is 3, 3 + 5 >= 8 resets it to -5, list[0] is
	 * appended and count becomes -4.
	 */
	private int count = 0;
	private int p;
	/**
	 * Set by the latest button click and read when the check succeeds, so it is shared by all
	 * pages.
	 */
	private Product product;
	private Activity context;
	/**
	 * Created on each successful check and dismissed in each branch of the response handler.
	 */
	private ProgressDialog progDialog;
	public QuickBuyAdapter(Activity context, List<Product> list) {
		super();
		this.list = list;
		// Reads list[0] to list[4], so list must hold at least five products.
		initList();
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return showList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(container
				.findViewWithTag("item" + position));
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View baseView = mInflater.inflate(R.layout.item_quick_buy, null);
		// Pages are filled and added to the container only when showList has entries.
		if(showList.size() != 0) {
			String imgUrl = showList.get(position).getImg();
			// Each page gets its own check, which is shown only from that page's button.
			final LinkLinkLook lll = new LinkLinkLook(context);
	        lll.setOnResultListener(new LinkLinkLook.OnResultListener() {
	            @Override
	            public void success() {
	                // The check is closed before the progress dialog opens and the purchase
	                // request starts.
	                lll.close();
					progDialog = new ProgressDialog(context);
					progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progDialog.setIndeterminate(false);
					progDialog.setCancelable(true);
					progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							
						}
					});
					progDialog.setMessage("请稍后...");
					progDialog.show();
					checkBuy(product);
	            }
	        });
			baseView.setTag("item" + position);
			TextView primPrice = (TextView) baseView.findViewById(R.id.prim_price);
			primPrice.setText(showList.get(position).getOrigin_price() + "元");
			// These flags replace the paint's flags, so anti-aliasing is set again along with
			// strike-through.
			primPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			TextView price = (TextView) baseView.findViewById(R.id.price);
			TextView name = (TextView) baseView.findViewById(R.id.product_name);
			price.setText(showList.get(position).getCurrent_price() + "元");
			Log.e("name" + position, showList.get(position).getName());
			name.setText(Html.fromHtml("<font color='#ff2b7f'>每30秒闪购一次 </font>"
					+ "<font color='white'>" + showList.get(position).getName() + "</font>"));
			ImageView productImg = (ImageView) baseView.findViewById(R.id.product_img);
			if(imgUrl != null) {
				productImg.setTag(imgUrl);
				VolleyTool.getInstance(context).displayImage(imgUrl, productImg);
			}
			
			TextView flashBuy = (TextView) baseView.findViewById(R.id.flash_buy);
			setButtonStatus(flashBuy, position);
			// The text comparison passes only for the text that case 2 sets, so only the page at
			// position 2 becomes clickable.
			if(flashBuy.getText().equals("立即闪购")) {
				flashBuy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
					    product = showList.get(position);
						Log.e("name", product.getName());
						lll.init();
						lll.show();
					}
				});
			} 

			((ViewPager) container).addView(baseView, 0);
		} 

		return baseView;
	}

	/**
	 * Positions 0 and 1 get one disabled text and positions 3 and 4 others, all with the same
	 * background. Position 2 is enabled and keeps the layout's background.
	 */
	private void setButtonStatus(TextView textView, int position) {
		switch (position) {
		case 0:
			textView.setText("已抢光");
			textView.setBackgroundResource(R.drawable.button1_flash);
			textView.setClickable(false);
			break;

		case 1:
			textView.setText("已抢光");
			textView.setBackgroundResource(R.drawable.button1_flash);
			textView.setClickable(false);
			break;

		case 2:
			textView.setText("立即闪购");
			textView.setClickable(true);
			break;

		case 3:
			textView.setText("下个30秒开抢");
			textView.setBackgroundResource(R.drawable.button1_flash);
			textView.setClickable(false);
			break;
		case 4:
			textView.setText("即将开抢");
			textView.setBackgroundResource(R.drawable.button1_flash);
			textView.setClickable(false);
			break;

		default:
			break;
		}
	}

	private void initList() {
		showList = new ArrayList<Product>();
		for (int i = 0; i < 5; i++) {
			showList.add(list.get(i));
		}
	}

	/**
	 * Drops the first product, appends the next one from list, advances count and redraws every
	 * page.
	 */
	public void freshPaper() {
		if (count + 5 >= list.size()) {
			count = -5;
		}
		showList.remove(0);
		showList.add(list.get(count + 5));
		for (int i = 0; i < showList.size(); i++) {
		}
		count++;
		notifyDataSetChanged();
	}

	private void checkBuy(final Product product) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ver", "1.0");
		params.addQueryStringParameter("app", "android");
		params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
		// The signature covers only ver, app and timestamp, because it is computed before api_sign
		// is added.
		String api_sign = ApiEncryptService.getApiSign(params.getQueryStringParams());
		params.addQueryStringParameter("api_sign", api_sign);
		HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_TOOL_URL, params, new RequestCallBack<String>() {
			
			@Override
			public boolean onBeforeSuccess() {
				return context != null;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// optInt gives 0 for a missing or non-numeric field, so those cases take the
					// failure branch.
					int check = object.optInt("rand");
					if (check == 1) {
						// One unit with an empty attr string is added for the chosen product.
						CartProduct cProduct = new CartProduct();
						cProduct.setProductid(product.getProductid());
						cProduct.setAttr("");
						cProduct.setNum(1);
						ShoppingCartService.addToCart(context, cProduct, new ShoppingCartService.CartListener() {
							@Override
							public void beforeModifyCart() {
							}

							@Override
							public void afterModifyCart(boolean isSuccess, JSONObject jobj) {
								Log.e("result", "ok");
								// Copied to a final local so the button listener can read it.
								final boolean added = isSuccess;
								AlertDialog.Builder dialog = new AlertDialog.Builder(context);
								dialog.setTitle("提示");
								dialog.setMessage(added ? "闪购成功！请到购物车结算~" : "闪购失败！是否继续闪购？");
					           	dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					               	public void onClick(DialogInterface dialog, int i) {
					               		dialog.dismiss();
					               		// After a failed add the button only closes the dialog.
					               		// After a successful one it opens the tab activity on the
					               		// cart fragment with tab 4 and finishes this activity.
					               		if (!added) {
					               			return;
					               		}
						               	Intent intent = new Intent(context, BaseForthTabActivity.class);
						                intent.putExtra("tag", ShoppingCartFragment.TAG);
						                intent.putExtra("tab", 4);
					               		context.startActivity(intent);
					               		context.finish();
					               	}
			               		});
					           	dialog.show();
							} 
						});
					} else {
						// When rand is not 1, both buttons only dismiss the dialog.
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setTitle("提示");
						dialog.setMessage("闪购失败！是否继续闪购？");
			           	dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			               	public void onClick(DialogInterface dialog, int i) {
				               	dialog.dismiss();
			               	}
	               		});
			           	dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			               	public void onClick(DialogInterface dialog, int i) {
				               	dialog.dismiss();
			               	}
	               		});
			           	dialog.show();
					}
					// Runs right after addToCart is started, not after its callback.
					progDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					progDialog.dismiss();
					Toast.makeText(context, "闪购失败！", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progDialog.dismiss();
				Toast.makeText(context, "闪购失败！", Toast.LENGTH_SHORT).show();
				
			}
		}, true);
	}
}
