/*
 * Binds cart items to list rows and turns plus, minus, long-press and tap gestures into cart
 * updates sent through ShoppingCartService. BaseApplication.isNormal picks which pair of shared
 * lists is used: normal_goods with normal_products, or sea_goods with sea_products. In each pair
 * the goods list is the flattened orders of the products. Each change first writes the new count
 * into the shared goods list, sends that entry, and marks the row as loading until the reply
 * arrives. On success it updates the matching product's order, rebuilds the flattened list and
 * calls the callback; on failure it restores the old count and shows a toast.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.callback.ShoppingCartCallback;
import com.quabelor.vecn.custom.MyList;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.model.CartInfo;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Promotion;
import com.quabelor.vecn.model.Supplier;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ShoppingCartService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 购物车Adapter
 *
 */
public class ShoppingCartAdapter extends ArrayAdapter<CartGood> {

	/**
	 * Notified through update() after every successful change. It must be set via
	 * setShoppingCartCallback before the first change succeeds, because the success paths call it
	 * without a null check.
	 */
	private ShoppingCartCallback cartCallback;
	/**
	 * Used for inflating promotion rows, reading colors and navigating.
	 */
	private Activity activity;
	/**
	 * Same list passed to the super constructor; the reply callbacks flip the loading flag on it
	 * by position.
	 */
	private List<CartGood> cartGoods;
	/**
	 * Holder of the row most recently bound in getView. setNumBtnBackground and EditButtonListener
	 * read from it, so they rely on getView having set it first.
	 */
	private ViewHolder holder = null;

	public ShoppingCartAdapter(Activity activity, List<CartGood> cartGoods) {
		// Resource id 0 is passed because getView inflates its own row layout instead of letting
		// ArrayAdapter do it.
		super(activity, 0, cartGoods);
		this.activity = activity;
		this.cartGoods = cartGoods;
	}

	public void setShoppingCartCallback(ShoppingCartCallback cartCallback) {
		this.cartCallback = cartCallback;
	}

	/**
	 * Builds or reuses a row, then rebinds every view from the item at position. Because rows are
	 * recycled, each view that can change is reset here, including the header visibility, the
	 * promotion rows and the image placeholder.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// First use of this row: inflate it and cache the looked-up children in a ViewHolder
		// stored as the view's tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shopping_cart, null);
			holder.conditionView = (TextView) convertView.findViewById(R.id.condition);
			holder.sourceLayout = convertView.findViewById(R.id.source_layout);
			holder.productLayout = convertView.findViewById(R.id.product_layout);
			holder.sourceView = (TextView) convertView.findViewById(R.id.cart_list_label);
			holder.shuxingView = (TextView) convertView.findViewById(R.id.shuxing_content);
			holder.pictureView = (ImageView) convertView.findViewById(R.id.cart_details_product_logo);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.iv_single_good_select);
			holder.nameView = (TextView) convertView.findViewById(R.id.cart_details_text_name);
			holder.countView = (TextView) convertView.findViewById(R.id.cart_details_text_amount);
			holder.priceView = (TextView) convertView.findViewById(R.id.cart_details_text_price);
			holder.originPriceView = (TextView) convertView.findViewById(R.id.cart_details_text_origin_price);
			holder.plusButton = (Button) convertView.findViewById(R.id.cart_details_plus_logo);
			holder.decreaseButton = (Button) convertView.findViewById(R.id.cart_details_decrease_logo);
			holder.manjian_layout = (LinearLayout) convertView.findViewById(R.id.manjian_layout);
			holder.conditionView = (TextView) convertView.findViewById(R.id.condition);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CartGood cartGood = getItem(position);

		// A non-null source marks an item that opens a supplier group, so only those rows show the
		// supplier header.
		if (cartGood.getSource() != null) {
			holder.sourceLayout.setVisibility(View.VISIBLE);
			holder.sourceView.setText(cartGood.getSource().getName());
			if (BaseApplication.isNormal) {
				holder.conditionView.setText("");
			} else {
				// In sea mode the header shows the limit message of the sea product at the
				// source's position index, or an empty string when that message is null.
				holder.conditionView.setText(BaseApplication.sea_products.get(cartGood.getSource().getPosition()).getSea_limit_message() == null ? ""
						: BaseApplication.sea_products.get(getItem(position).getSource().getPosition()).getSea_limit_message());
			}
		} else {
			holder.sourceLayout.setVisibility(View.GONE);
		}
		holder.productLayout.setVisibility(View.VISIBLE);
		holder.countView.setText(String.valueOf(cartGood.getNum()));
		// While a request for this item is in flight, both count buttons are greyed and disabled,
		// so the user cannot queue a second change on the same row.
		if (cartGood.isLoading()) {
			setNumBtnBackground(false);
		} else {
			setNumBtnBackground(true);
		}
		// The placeholder is set on every bind so a recycled row does not show the previous item's
		// picture while loading.
		holder.pictureView.setBackgroundResource(R.drawable.place_240x240);
		// Prefers imgurl and falls back to img. Either way the view is tagged with the address it
		// is requested for, and the image is sized to 64 by 64 dp.
		if (cartGood.getImgurl() != null) {
			holder.pictureView.setTag(cartGood.getImgurl());
			VolleyTool.getInstance(getContext()).displayImage(cartGood.getImgurl(), holder.pictureView,
					AndroidUtil.dpToPx(64, getContext()), AndroidUtil.dpToPx(64, getContext()), false);
		} else {
			holder.pictureView.setTag(cartGood.getImg());
			VolleyTool.getInstance(getContext()).displayImage(cartGood.getImg(), holder.pictureView, AndroidUtil.dpToPx(64, getContext()),
					AndroidUtil.dpToPx(64, getContext()), false);
		}
		holder.nameView.setText(cartGood.getProduct_name());
		// Price is shown with two decimals, e.g. 12.5 becomes ￥12.50.
		holder.priceView.setText("￥" + String.format("%.2f", cartGood.getPrice()));

		// The original price appears, struck through, only when it is higher than the current
		// price. For example, price 80 and origin 100 shows ￥100.00 crossed out; an equal or lower
		// origin hides it.
		if (cartGood.getPrice() < cartGood.getOrigin_price()) {
			holder.originPriceView.setVisibility(View.VISIBLE);
			holder.originPriceView.setText("￥" + String.format("%.2f", cartGood.getOrigin_price()));
			// setFlags replaces the paint's flags, so strike-through and anti-aliasing are the
			// only ones left on.
			holder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 删除线
		} else {
			holder.originPriceView.setVisibility(View.GONE);
		}

		// A new listener carrying this row's position is attached on every bind, so a recycled
		// button always acts on the item now shown.
		holder.plusButton.setOnClickListener(new EditButtonListener(position));
		holder.decreaseButton.setOnClickListener(new EditButtonListener(position));
		// Long press goes straight to the delete confirmation, the same dialog a minus tap reaches
		// at a count of 1.
		holder.productLayout.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				initDeleteDialog(position, cartGood);
				return true;
			}
		});
		if (getItem(position).getSuxing() != null) {
			holder.shuxingView.setText(getItem(position).getSuxing().getAttr_name());
		} else {
			holder.shuxingView.setText("");
		}
		holder.productLayout.setOnClickListener(new EditButtonListener(position));

		holder.manjian_layout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		// Cleared first because a recycled row would otherwise keep the promotion and
		// free-shipping rows of its previous item.
		holder.manjian_layout.removeAllViews();
		if (cartGood.getPromotions() != null && cartGood.getPromotions().length > 0) {
			holder.manjian_layout.setVisibility(View.VISIBLE);
			for (Promotion proTag : cartGood.getPromotions()) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.detail_item_manjian, null);

				// "gift" gets the 满赠 badge and "discount" the 满减 badge; any other type keeps
				// whatever label the inflated layout has and still shows its title.
				if ("gift".equals(proTag.getType())) {
					((TextView) layout.findViewById(R.id.manjian_image)).setText("满赠");
					layout.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_manzhen);
				} else if ("discount".equals(proTag.getType())) {
					((TextView) layout.findViewById(R.id.manjian_image)).setText("满减");
					layout.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_manjian);
				}
				((TextView) layout.findViewById(R.id.manjian_text)).setText(proTag.getTitle());
				holder.manjian_layout.addView(layout);
			}
		}
		// Free shipping is flagged only when the string is exactly "1"; it adds one more badge row
		// after any promotions.
		if (cartGood.getFree_ship() != null && cartGood.getFree_ship().equals("1")) {

			LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.detail_item_manjian, null);
			holder.manjian_layout.setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.manjian_image)).setText("包邮");
			layout.findViewById(R.id.manjian_image).setBackgroundResource(R.drawable.shape_baoyou);
			((TextView) layout.findViewById(R.id.manjian_text)).setText("该商品包邮");
			holder.manjian_layout.addView(layout);
		}
		return convertView;
	}

	/**
	 * Returns a new array holding the elements of srcpaths that are not equal to path, in their
	 * original order. Every equal element is dropped, e.g. removing b from [a, b, c] gives [a, c],
	 * and removing the only element gives an empty array.
	 */
	private CartGood[] removePaths(CartGood path, CartGood[] srcpaths) {
		List<CartGood> list = new ArrayList<CartGood>();
		int k = srcpaths.length;
		for (int i = 0; i < k; i++) {
			if (!srcpaths[i].equals(path)) {
				list.add(srcpaths[i]);
			}
		}
		CartGood[] temp = new CartGood[list.size()];
		for (int j = 0; j < list.size(); j++) {
			temp[j] = list.get(j);
		}
		return temp;
	}

	/**
	 *
	 * 添加购物车商品
	 */
	public void addShoppingCart(Context context, final CartGood cartGood, final int position) {
		// amount is the count before the change; it is captured so the reply can set amount + 1 on
		// success or restore amount on failure.
		final int amount = getItem(position).getNum();
		// Stock check: with a count of 3 and is_stock 3, 3 + 1 > 3, so the toast shows and nothing
		// is sent.
		if ((amount + 1) > getItem(position).getIs_stock()) {
			UIUtil.toast(getContext(), "库存不足");
		} else {
			// A null user_max_bought is read as 0, which disables the per-user limit. With a limit
			// of "5" and a count of 5, 5 >= 5 blocks the increase. A value that is not a number
			// makes parseInt throw.
			if (Integer.parseInt(getItem(position).getUser_max_bought() == null ? "0" : getItem(position).getUser_max_bought()) > 0
					&& amount >= Integer.parseInt(getItem(position).getUser_max_bought())) {
				UIUtil.toast(getContext(), "亲，该商品只能购买" + getItem(position).getUser_max_bought() + "件哦！");
			} else {
				// The new count is written into the shared goods list before the request, because
				// that entry is the object handed to modifyCartDataByOne.
				if (BaseApplication.isNormal) {
					BaseApplication.normal_goods.get(position).setNum(amount + 1);
				} else {
					BaseApplication.sea_goods.get(position).setNum(amount + 1);
				}
				ShoppingCartService.modifyCartDataByOne(context, (BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods)
						.get(position), new ShoppingCartService.CartListenerByOne() {
					@Override
					public void beforeModifyCart() {
						// The loading flag makes getView disable this row's buttons until the
						// reply arrives.
						cartGoods.get(position).setLoading(true);
						notifyDataSetChanged();
					}

					@Override
					public void afterModifyCart(boolean isSuccess, JSONObject object) {
						cartGoods.get(position).setLoading(false);
						notifyDataSetChanged();
						// On failure the count in the shared goods list is put back to amount and
						// a toast is shown; the adapter item itself was not changed.
						if (isSuccess) {
							getItem(position).setNum(amount + 1);
							// The whole reply is parsed as the new cart totals. Its "supplier"
							// entry, when present, carries the supplier's free-shipping and gift
							// data.
							BaseApplication.cart_info = CartInfo.parseModel(object.toString(), CartInfo.class);
							Supplier s = Supplier.parseModel(object.optString("supplier"), Supplier.class);
							if (BaseApplication.isNormal) {
								for (int i = 0; i < BaseApplication.normal_products.size(); i++) {
									// The product whose id matches the item's source id owns it.
									// The item's position is its index in that product's orders,
									// so that order's count is updated and the flattened goods
									// list is rebuilt from all products.
									if (cartGood.getSourceId().equals(String.valueOf(BaseApplication.normal_products.get(i).getId()))) {
										Log.e("+position", cartGood.getPosition() + "");
										BaseApplication.normal_products.get(i).getOrders()[cartGood.getPosition()].setNum(amount + 1);
										BaseApplication.normal_goods.clear();
										BaseApplication.normal_goods.addAll(ShoppingCartService.getListCartProduct(BaseApplication.normal_products));
										// Supplier fields are copied only when the reply's
										// supplier parses to a non-null object; otherwise the
										// product keeps its old free-shipping values.
										if (s != null) {
											BaseApplication.normal_products.get(i).setFree_ship(s.getFree_ship());
											BaseApplication.normal_products.get(i).setFree_ship_price(s.getFree_ship_price());
											BaseApplication.normal_products.get(i).setNofree_ship_info(s.getNofree_ship_info());
											BaseApplication.normal_products.get(i).setGoods_gift(s.getGoods_gift());
										}
									}
								}
							} else {
								for (int i = 0; i < BaseApplication.sea_products.size(); i++) {
									if (cartGood.getSourceId().equals(String.valueOf(BaseApplication.sea_products.get(i).getId()))) {

										BaseApplication.sea_products.get(i).getOrders()[cartGood.getPosition()].setNum(amount + 1);
										BaseApplication.sea_goods.clear();
										BaseApplication.sea_goods.addAll(ShoppingCartService.getListCartProduct(BaseApplication.sea_products));
										if (s != null) {
											BaseApplication.sea_products.get(i).setFree_ship(s.getFree_ship());
											BaseApplication.sea_products.get(i).setFree_ship_price(s.getFree_ship_price());
											BaseApplication.sea_products.get(i).setNofree_ship_info(s.getNofree_ship_info());
											BaseApplication.sea_products.get(i).setGoods_gift(s.getGoods_gift());
										}
									}
								}
							}
							// The callback runs after the shared lists are rebuilt, so whatever it
							// refreshes sees the new count.
							cartCallback.update();
							notifyDataSetChanged();
						} else {
							(BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods).get(position).setNum(amount);
							UIUtil.toast(getContext(), "操作失败");
						}

					}
				});
			}
		}
	}

	/**
	 *
	 * 减少购物车商品
	 */
	public void decreaseShoppingCart(Context context, final CartGood cartGood, final int position) {
		// Here the count comes from the passed item rather than getItem; EditButtonListener
		// fetches that item from the same position.
		final int amount = cartGood.getNum();
		// Only counts above 1 are decreased. At a count of 1, 1 - 1 = 0 is not > 0, so the delete
		// dialog is shown instead of sending the change.
		if ((amount - 1) > 0) {
			if (BaseApplication.isNormal) {
				BaseApplication.normal_goods.get(position).setNum(amount - 1);
			} else {
				BaseApplication.sea_goods.get(position).setNum(amount - 1);
			}
			ShoppingCartService.modifyCartDataByOne(context, (BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods)
					.get(position), new ShoppingCartService.CartListenerByOne() {
				@Override
				public void beforeModifyCart() {
					cartGoods.get(position).setLoading(true);
					notifyDataSetChanged();
				}

				@Override
				public void afterModifyCart(boolean isSuccess, JSONObject object) {
					cartGoods.get(position).setLoading(false);
					notifyDataSetChanged();
					// Same success path as addShoppingCart with amount - 1: update the owning
					// product's order, rebuild the flattened list, copy supplier data and notify
					// the callback. Failure restores amount.
					if (isSuccess) {
						getItem(position).setNum(amount - 1);
						Supplier s = Supplier.parseModel(object.optString("supplier"), Supplier.class);
						BaseApplication.cart_info = CartInfo.parseModel(object.toString(), CartInfo.class);
						if (BaseApplication.isNormal) {
							for (int i = 0; i < BaseApplication.normal_products.size(); i++) {
								if (cartGood.getSourceId().equals(String.valueOf(BaseApplication.normal_products.get(i).getId()))) {
									BaseApplication.normal_products.get(i).getOrders()[cartGood.getPosition()].setNum(amount - 1);
									BaseApplication.normal_goods.clear();
									BaseApplication.normal_goods.addAll(ShoppingCartService.getListCartProduct(BaseApplication.normal_products));
									if (s != null) {
										BaseApplication.normal_products.get(i).setFree_ship(s.getFree_ship());
										BaseApplication.normal_products.get(i).setFree_ship_price(s.getFree_ship_price());
										BaseApplication.normal_products.get(i).setNofree_ship_info(s.getNofree_ship_info());
										BaseApplication.normal_products.get(i).setGoods_gift(s.getGoods_gift());
									}
								}
							}
						} else {
							for (int i = 0; i < BaseApplication.sea_products.size(); i++) {
								if (String.valueOf(BaseApplication.sea_products.get(i).getId()).equals(cartGood.getSourceId())) {
									BaseApplication.sea_products.get(i).getOrders()[cartGood.getPosition()].setNum(amount - 1);
									BaseApplication.sea_goods.clear();
									BaseApplication.sea_goods.addAll(ShoppingCartService.getListCartProduct(BaseApplication.sea_products));
									if (s != null) {
										BaseApplication.sea_products.get(i).setFree_ship(s.getFree_ship());
										BaseApplication.sea_products.get(i).setFree_ship_price(s.getFree_ship_price());
										BaseApplication.sea_products.get(i).setNofree_ship_info(s.getNofree_ship_info());
										BaseApplication.sea_products.get(i).setGoods_gift(s.getGoods_gift());
									}
								}
							}
						}
						cartCallback.update();
						notifyDataSetChanged();
					} else {
						(BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods).get(position).setNum(amount);
						UIUtil.toast(getContext(), "操作失败");
					}

				}
			});
		} else {
			initDeleteDialog(position, cartGood);
		}

	}

	/**
	 * Asks for confirmation and, on confirm, sends the item with a count of zero. On success the
	 * order is removed from its product, a product left with no orders is dropped, and the
	 * flattened goods list and positions are rebuilt before the row leaves the adapter.
	 */
	public void initDeleteDialog(final int position, final CartGood cartGood) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("确认删除该购物车商品吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The previous count is kept so a failed request can restore it.
				final int oldNum = (BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods).get(position).getNum();
				if (BaseApplication.isNormal) {
					BaseApplication.normal_goods.get(position).setNum(0);
				} else {
					BaseApplication.sea_goods.get(position).setNum(0);
				}
				MyList listCartGood = BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods;
				ShoppingCartService.modifyCartDataByOne(getContext(), listCartGood.get(position), new ShoppingCartService.CartListenerByOne() {
					@Override
					public void beforeModifyCart() {
						cartGoods.get(position).setLoading(true);
						notifyDataSetChanged();
					}

					@Override
					public void afterModifyCart(boolean isSuccess, JSONObject object) {
						cartGoods.get(position).setLoading(false);
						notifyDataSetChanged();
						if (isSuccess) {
							Supplier s = Supplier.parseModel(object.optString("supplier"), Supplier.class);
							if (BaseApplication.isNormal) {
								// The goods list is emptied up front and refilled from the
								// products after the removal loop, so it never mixes old and new
								// entries.
								BaseApplication.normal_goods.clear();
								for (int i = 0; i < BaseApplication.normal_products.size(); i++) {
									if (String.valueOf(BaseApplication.normal_products.get(i).getId()).equals(cartGood.getSourceId())) {
										// Removes the order at the item's position by equality and
										// stores the shorter array back on the product.
										BaseApplication.normal_products.get(i).setOrders(
												removePaths(BaseApplication.normal_products.get(i).getOrders()[cartGood.getPosition()],
														BaseApplication.normal_products.get(i).getOrders()));

										// When a product's last order goes, the product itself is
										// removed and i is stepped back, so the loop does not skip
										// the product that slid into index i.
										if (BaseApplication.normal_products.get(i).getOrders().length == 0) {
											BaseApplication.normal_products.remove(i);
											i--;
										} else {
											// Removing the first order of a group moves its
											// supplier header onto the next adapter item, since
											// only items with a source show the header.
											if (cartGood.getPosition() == 0) {
												getItem(position + 1).setSource(cartGood.getSource());
											}
											if (s != null) {
												BaseApplication.normal_products.get(i).setFree_ship(s.getFree_ship());
												BaseApplication.normal_products.get(i).setFree_ship_price(s.getFree_ship_price());
												BaseApplication.normal_products.get(i).setNofree_ship_info(s.getNofree_ship_info());
												BaseApplication.normal_products.get(i).setGoods_gift(s.getGoods_gift());
											}
										}
									}
								}
								// Positions are renumbered from 0 within each product's orders
								// because removal shifted them, and later changes index orders by
								// these positions. Arrays.asList wraps the array itself, so the
								// renumbered items are the ones added to the list.
								for (CartProduct cp : BaseApplication.normal_products) {
									List<CartGood> temp = Arrays.asList(cp.getOrders());
									for (int j = 0; j < temp.size(); j++) {
										temp.get(j).setPosition(j);
									}
									BaseApplication.normal_goods.addAll(temp);
								}

							} else {
								BaseApplication.sea_goods.clear();
								for (int i = 0; i < BaseApplication.sea_products.size(); i++) {
									if (String.valueOf(BaseApplication.sea_products.get(i).getId()).equals(cartGood.getSourceId())) {
										BaseApplication.sea_products.get(i).setOrders(
												removePaths(BaseApplication.sea_products.get(i).getOrders()[cartGood.getPosition()],
														BaseApplication.sea_products.get(i).getOrders()));
										if (BaseApplication.sea_products.get(i).getOrders().length == 0) {
											BaseApplication.sea_products.remove(i);
											i--;
										} else {
											if (cartGood.getPosition() == 0) {
												getItem(position + 1).setSource(cartGood.getSource());
											}
											if (s != null) {
												BaseApplication.sea_products.get(i).setFree_ship(s.getFree_ship());
												BaseApplication.sea_products.get(i).setFree_ship_price(s.getFree_ship_price());
												BaseApplication.sea_products.get(i).setNofree_ship_info(s.getNofree_ship_info());
												BaseApplication.sea_products.get(i).setGoods_gift(s.getGoods_gift());
											}
										}

									}
								}
								for (CartProduct cp : BaseApplication.sea_products) {
									List<CartGood> temp = Arrays.asList(cp.getOrders());
									for (int j = 0; j < temp.size(); j++) {
										temp.get(j).setPosition(j);
									}
									BaseApplication.sea_goods.addAll(temp);
								}
							}
							// The adapter row is removed only after the shared lists are rebuilt;
							// then the list and the callback are refreshed.
							remove(cartGood);
							notifyDataSetChanged();
							cartCallback.update();
						} else {
							(BaseApplication.isNormal ? BaseApplication.normal_goods : BaseApplication.sea_goods).get(position).setNum(oldNum);
							UIUtil.toast(getContext(), "操作失败");
						}

					}
				});
			}
		});
		// Cancel just closes the dialog; no count has changed yet, since the zero is written only
		// on confirm.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * One instance per bound view, fixed to that row's position at bind time.
	 */
	private class EditButtonListener implements View.OnClickListener {

		private int position;

		private EditButtonListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// Dispatches by comparing the view id with the ids in the shared holder. Every row
			// inflates the same layout, so these ids match whichever row was clicked.
			int vid = v.getId();
			CartGood product = getItem(position);
			if (vid == holder.plusButton.getId()) {
				addShoppingCart(getContext(), product, position);
			} else if (vid == holder.decreaseButton.getId()) {
				decreaseShoppingCart(getContext(), product, position);
			} else if (vid == holder.productLayout.getId()) {
				// Tapping the product area opens the detail page with the product id and the row
				// position as query parameters.
				Nav.from(activity).toUri(
						"http://h5.store.example/detail.html?productId=" + getItem(position).getProductid() + "&position=" + position);
			}
		}
	}

	/**
	 * Styles and enables both count buttons of the row in holder. true gives the normal grey
	 * border and enabled buttons; false gives the disabled border, disabled buttons and pale text.
	 */
	private void setNumBtnBackground(boolean state) {
		if (state) {
			holder.plusButton.setBackgroundResource(R.drawable.shape_border_gray);
			holder.decreaseButton.setBackgroundResource(R.drawable.shape_border_gray);
			holder.plusButton.setEnabled(true);
			holder.decreaseButton.setEnabled(true);
			holder.plusButton.setTextColor(activity.getResources().getColor(R.color.default_gray_9));
			holder.decreaseButton.setTextColor(activity.getResources().getColor(R.color.default_gray_9));
		} else {
			holder.plusButton.setBackgroundResource(R.drawable.shape_border_gray_disable);
			holder.decreaseButton.setBackgroundResource(R.drawable.shape_border_gray_disable);
			holder.plusButton.setEnabled(false);
			holder.decreaseButton.setEnabled(false);
			holder.plusButton.setTextColor(0xFFE5E5E5);
			holder.decreaseButton.setTextColor(0xFFE5E5E5);
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	public class ViewHolder {
		public TextView sourceView;
		public View sourceLayout;
		public View productLayout;
		public ImageView pictureView;
		public ImageView selectImage;
		public TextView nameView;
		public TextView shuxingView;
		public TextView countView;
		public TextView priceView;
		public TextView originPriceView;
		public Button plusButton;
		public Button decreaseButton;
		/**
		 * Container that getView refills with one badge row per promotion plus one for free
		 * shipping.
		 */
		public LinearLayout manjian_layout;
		public TextView conditionView;
	}
}
