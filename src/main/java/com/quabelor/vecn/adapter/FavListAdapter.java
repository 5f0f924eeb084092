/*
 * Fills each row of a saved-products list from a Product: image, name, price, promotion badge,
 * original price and discount, and wires three actions per row. Tapping the row opens
 * ProductDetailActivity. The delete button asks for confirmation and calls CollectService; only
 * when its getMyData callback runs is the item removed and the activity's empty view toggled. The
 * add button sends one unit to ShoppingCartService, shows a blocking loading dialog before the
 * request, and hides it afterwards. The context must be an Activity because the constructor and
 * the delete callback cast it, and the fragment's activity must be a BaseSixthTabActivity for the
 * add-to-cart success path.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.ProductDetailActivity;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.quabelor.vecn.anim.AddCarAnim;
import com.quabelor.vecn.fragment.BaseFragment;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.CollectService;
import com.quabelor.vecn.service.ShoppingCartService;

import java.text.DecimalFormat;
import java.util.List;

public class FavListAdapter extends ArrayAdapter<Product> {
    private Context context;
    /**
     * Used only by addToCart, to reach the hosting activity, its R.id.btn4 view (the animation
     * target) and its onResume.
     */
    private BaseFragment fragment;
    private AddCarAnim addCarAnim;//加入购物车的动画
    private Dialog cancleDialog;

    public FavListAdapter(Context context, BaseFragment fragment, List<Product> objects) {
        super(context, 0, 0, objects);
        this.fragment = fragment;
        this.context = context;
        // One animation helper is built and initialised per adapter and shared by every row; the
        // cast fails unless the context passed in is an Activity.
        addCarAnim = new AddCarAnim((Activity) context);
        addCarAnim.init();
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("current_position-1", position + "");
        // The position and product are captured as finals so the click listeners below act on the
        // item this row was bound to.
        final int current_position = position;
        final Product product = getItem(position);
        ViewHolder holder;
        // A recycled row reuses its ViewHolder through the view tag. Because of this, every
        // visibility and text set below must be set on every pass, or values from the previous
        // item would remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //加载图片
        holder.getPictureView().setImageResource(R.drawable.place_160x160);
        // The placeholder is set first, so a recycled row never shows the previous item's picture;
        // with no image URL the placeholder stays. The URL is stored as the view's tag before the
        // request.
        if (product.getImg() != null) {
            holder.getPictureView().setTag(product.getImg());
            VolleyTool.getInstance(context).displayImage(product.getImg(), holder.getPictureView());
        }
        //加载商品名称
        holder.getNameView().setText(product.getName());
        holder.getNameView().setText(product.getName());
        // 加载价格
        String price = String.valueOf(product.getCurrent_price());
        // Drops a trailing ".0" from the price's string form: 12.0 gives "12", 10.0 gives "10",
        // 12.5 stays "12.5". Zero is forced to "0".
        CharSequence text_price = price;
        TextView textPriceView = holder.getPriceView();
        if (product.getCurrent_price() == 0) {
            text_price = "0";
        } else if (price.subSequence(price.length() - 1, price.length()).equals("0")) {
            text_price = price.subSequence(0, price.length() - 2);
        }
        textPriceView.setText(text_price);
        //不同促销类型对应图片处理
        if (((product.getIs_phone_price() != null) && product.getIs_phone_price().equals("1")) ||
                ((product.getIs_new() != null) && product.getIs_new().equals("1")) ||
                ((product.getIs_best() != null) && product.getIs_best().equals("1")) ||
                ((product.getIs_today() != null) && product.getIs_today().equals("1"))) {
            // At least one flag is "1", so the badge is shown and the two phone-price labels are
            // reset to hidden. A flag that is null or any other value counts as off.
            holder.getIconView().setVisibility(View.VISIBLE);
            holder.getDiscut_phone().setVisibility(View.GONE);
            holder.getDiscut_blue().setVisibility(View.GONE);
            holder.getDiscountView().setVisibility(View.VISIBLE);

            if ((product.getIs_phone_price() != null) && product.getIs_phone_price().equals("1")) {//手机专享
                // The phone-price branch wins over the other flags. It hides the discount label,
                // puts the phone price in the main price view, and shows the site price and the
                // amount saved.
                holder.getDiscountView().setVisibility(View.GONE);
                holder.getIconView().setImageResource(R.drawable.mobile_price_icon);

                // The amount saved is the site price minus the phone price, e.g. 99.0 minus 89.0
                // gives 10.0.
                double p0 = product.getCurrent_price() - product.getPhone_price();
                String p1 = String.valueOf(product.getCurrent_price());
                CharSequence t1 = p1;

                // The saving is formatted to exactly two decimals, so 10.0 becomes "10.00".
                DecimalFormat df = new DecimalFormat("0.00");
                String p0s = df.format(p0);

                p1 = String.valueOf(product.getPhone_price());
                t1 = p1;
                // This overwrites the current price set above with the phone price, trimmed by the
                // same ".0" rule.
                TextView textPriceView1 = holder.getPriceView();
                if (product.getPhone_price() == 0) {
                    t1 = "0";
                } else if (p1.subSequence(p1.length() - 1, p1.length()).equals("0")) {
                    t1 = p1.subSequence(0, p1.length() - 2);
                }
                textPriceView1.setText(t1);

                holder.getDiscut_phone().setVisibility(View.VISIBLE);
                // The site (current) price goes into the second label, trimmed the same way.
                p1 = String.valueOf(product.getCurrent_price());
                t1 = product.getCurrent_price() == 0 ? "0" :
                        p1.subSequence(p1.length() - 1, p1.length()).equals("0") ? p1.subSequence(0, p1.length() - 2) : p1;
                holder.getDiscut_phone().setText("网站 ￥" + t1);
                holder.getDiscut_blue().setVisibility(View.VISIBLE);

                // 节省金额，去掉末尾多余的 0
                String p3 = p0s.substring(0, p0s.length() - 1);
                CharSequence t3 = p3;
                // Trims the two-decimal saving: "10.00" gives p3 "10.0" and then "10"; "10.50"
                // keeps p3 "10.5"; "10.25" keeps the full "10.25". A saving of exactly zero shows
                // "0".
                if (p0 == 0) {
                    t3 = "0";
                } else if (p0s.subSequence(p0s.length() - 1, p0s.length()).equals("0")) {
                    if (p3.subSequence(p3.length() - 1, p3.length()).equals("0")) {
                        t3 = p3.subSequence(0, p3.length() - 2);
                    }
                } else {
                    t3 = p0s;
                }
                holder.getDiscut_blue().setText("省 ￥" + t3);

            } else if ((product.getIs_new() != null) && product.getIs_new().equals("1")) {//新品上市
                // These branches are checked in order, so only the first flag that is "1" picks
                // the badge image.
                holder.getIconView().setImageResource(R.drawable.icon_mobile);
            } else if ((product.getIs_best() != null) && product.getIs_best().equals("1")) {//新品推荐
                holder.getIconView().setImageResource(R.drawable.icon_recommend);
            } else if ((product.getIs_today() != null) && product.getIs_today().equals("1")) {//今日新品
                holder.getIconView().setImageResource(R.drawable.icon_new);
            }
        } else {
            // No promotion flag is set, so every promotion view is hidden.
            holder.getIconView().setVisibility(View.GONE);
            holder.getDiscut_phone().setVisibility(View.GONE);
            holder.getDiscut_blue().setVisibility(View.GONE);
            holder.getDiscountView().setVisibility(View.GONE);
        }

        //添加到购物车按钮
        holder.getAddToCartView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Product is passed so the cart request and the later animation use the
                // same item.
                addToCart(v, product);
            }
        });

        holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens only after the user confirms in the dialog.
                initDeleteDialog(current_position, product);
            }
        });
        //点击进入详情页
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the product id and the row's list position.
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("productId", product.getProductid());
                intent.putExtra("position", current_position);
                Log.e("id", getItem(current_position).toString());
                context.startActivity(intent);

            }
        });

        price = String.valueOf(product.getOrigin_price());
        CharSequence text_origin_price = price;
        // The original price uses the same ".0" trimming and is drawn with a strike-through.
        text_origin_price = product.getOrigin_price() == 0 ? "0" : price.subSequence(price.length() - 1, price.length()).equals("0") ? price.subSequence(0, price.length() - 2) : price;
        holder.getOriginalPriceView().setText("¥" + text_origin_price);
        holder.getOriginalPriceView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线

        //折扣
        String sDiscount = String.format("%.1f", product.getCurrent_price() / product.getOrigin_price() * 10);
        // The discount in tenths is current divided by original, times 10, with one decimal: 80
        // over 100 gives "8.0". The label becomes invisible when there is no original price or the
        // text contains "10". This block never makes the label visible, so otherwise its
        // visibility stays as the promotion block left it.
        if (product.getOrigin_price() == 0 || sDiscount.contains("10")) {
            holder.getDiscountView().setVisibility(View.INVISIBLE);
        } else {
            // A trailing zero is cut to the first digit, so "8.0" gives "8折", while "8.5" gives
            // "8.5折".
            sDiscount = sDiscount.subSequence(sDiscount.length() - 1, sDiscount.length()).equals("0") ? sDiscount.contains("10") ? "10折" : sDiscount.subSequence(0, 1) + "折" : sDiscount + "折";
            holder.getDiscountView().setText(sDiscount);
        }

        return convertView;
    }

    /**
     * 初始化删除确认对话框
     */
    protected void initDeleteDialog(final int position, final Product product) {
        // The dialog uses the adapter's context and stays open until the user picks a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确认删除该心愿单商品吗？");//提示信息
        builder.setTitle("提示");//标题
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            //确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the collection service to remove the product by id. The adapter's list is
                // not touched until getMyData reports back.
                CollectService.removeCollect(context, product.getProductid(), new CollectService.CollectListener() {
                    @Override
                    public void getData(Object data) {
                        Log.e("position", position + "");
                    }

                    @Override
                    public void getMyData(Object data) {
                        // The product is removed by object, not by the captured position, so
                        // earlier deletions that shifted indices do not remove the wrong item.
                        remove(product);
                        notifyDataSetChanged();

                        // The hosting activity must contain an R.id.empty view; it is shown once
                        // the last item is removed.
                        if (getCount() == 0) {
                            ((Activity) context).findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        } else {
                            ((Activity) context).findViewById(R.id.empty).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        //取消
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 加入购物车
     */
    private void addToCart(final View v, final Product mPruduct) {
        // The cart entry always has quantity 1 and an empty attribute string.
        CartProduct cartProduct = new CartProduct();
        cartProduct.setProductid(mPruduct.getProductid());
        cartProduct.setNum(1);
        String attrs = "";
        cartProduct.setAttr(attrs);

        // The callback shows the loading dialog before the request, and afterwards picks one of
        // three outcomes, then always hides the dialog.
        ShoppingCartService.addToCart(context, cartProduct, new ShoppingCartService.CartListener() {
            @Override
            public void beforeModifyCart() {
                showHoldLoading();
            }

            //成功后播放动画
            @Override
            public void afterModifyCart(boolean is_success, org.json.JSONObject jobj) {
                if (is_success) {
                    //成功后进行特效
                    if (mPruduct.getAttr_str() != null) {
                        // When the product has an attribute string, the detail page opens instead
                        // of the animation so the user can choose attributes.
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productId", mPruduct.getProductid());
                        context.startActivity(intent);
                    } else {

                        // Animates from the tapped button to R.id.btn4, passing an empty URL when
                        // there is no image. The host activity's onResume is then called directly,
                        // and the cast requires it to be a BaseSixthTabActivity.
                        if (mPruduct.getImg() == null) {
                            addCarAnim.startAnim("", v, fragment.getActivity().findViewById(R.id.btn4));
                        } else {
                            addCarAnim.startAnim(mPruduct.getImg(), v, fragment.getActivity().findViewById(R.id.btn4));
                        }
                        ((BaseSixthTabActivity) fragment.getActivity()).onResume();

                    }
                } else {
                    // If the request fails, the user is sent to the product's detail page.
                    Intent intent = new Intent(fragment.getActivity(), ProductDetailActivity.class);
                    intent.putExtra("productId", mPruduct.getProductid());
                    context.startActivity(intent);
                }

                // Runs after every outcome, so the non-cancelable dialog is always closed.
                hideHoldLoading();

            }
        });
    }


    /**
     * Holds only the most recently created loading dialog; hideHoldLoading dismisses that one.
     */
    private Dialog dialog;

    public void showHoldLoading() {
        // A new dialog is built on each call. Outside touches and the back key cannot close it, so
        // hideHoldLoading must follow.
        dialog = new Dialog(context, R.style.dialog_loaing);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.global_loading_dialog,
                null);
        dialog.setContentView(loadingView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hideHoldLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Caches each child view on first lookup, so findViewById runs at most once per view per row.
     */
    private class ViewHolder {
        private View baseView;
        private ImageView pictureView;
        private TextView nameView;
        private TextView priceView;
        private ImageView addToCartView;
        private TextView originalPriceView;
        private TextView discountView;
        private ImageView deleteView;
        private ImageView saleOutView;
        private ImageView leftIconView;
        private TextView discut_phone;
        private TextView discut_blue;


        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        public ImageView getPictureView() {
            if (pictureView == null) {
                pictureView = (ImageView) baseView.findViewById(R.id.cart_product_logo);
            }
            return pictureView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.cart_text_name);
            }
            return nameView;
        }

        public TextView getPriceView() {
            if (priceView == null) {
                priceView = (TextView) baseView.findViewById(R.id.cart_text_price);
            }
            return priceView;
        }

        public ImageView getAddToCartView() {
            if (addToCartView == null) {
                addToCartView = (ImageView) baseView.findViewById(R.id.cart_into_logo);
            }
            return addToCartView;
        }

        public TextView getOriginalPriceView() {
            if (originalPriceView == null) {
                originalPriceView = (TextView) baseView.findViewById(R.id.cart_original_text_price);
            }
            return originalPriceView;
        }

        public TextView getDiscountView() {
            if (discountView == null) {
                discountView = (TextView) baseView.findViewById(R.id.cart_text_discount);
            }
            return discountView;
        }

        public ImageView getDeleteView() {
            if (deleteView == null) {
                // The delete button is found as an ImageButton, which is a kind of ImageView, so
                // it fits the field's type.
                deleteView = (ImageButton) baseView.findViewById(R.id.btn_cancle);
            }
            return deleteView;
        }

        public ImageView getSaleOutView() {
            if (saleOutView == null) {
                saleOutView = (ImageView) baseView.findViewById(R.id.sale_out);
            }
            return saleOutView;
        }


        public ImageView getIconView() {
            if (leftIconView == null) {
                leftIconView = (ImageView) baseView.findViewById(R.id.cart_product_leftIcon);
            }
            return leftIconView;
        }

        public TextView getDiscut_phone() {
            if (discut_phone == null) {
                discut_phone = (TextView) baseView.findViewById(R.id.discut_phone);
            }
            return discut_phone;
        }

        public TextView getDiscut_blue() {
            if (discut_blue == null) {
                discut_blue = (TextView) baseView.findViewById(R.id.discut_blue);
            }
            return discut_blue;
        }

    }
}
