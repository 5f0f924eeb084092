/*
 * Shows the goods of an order at checkout as a flat list mixing three kinds of row: a title per
 * cart group, a row per product in that group, and a row per gift granted by a product's gift
 * promotions. init flattens the nested CartProduct, CartGood, Promotion and Goods_gift arrays into
 * items, a list of CartOrder pairs of row type and value, and getCount, getItem and
 * getItemViewType all read from items. Because items is derived from list, notifyDataSetChanged
 * rebuilds it before the list redraws, so changes to the source list appear only after that call.
 * Separators and gift tags depend on the neighbouring rows' types.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.Goods_gift;
import com.quabelor.vecn.model.Promotion;

import java.util.ArrayList;
import java.util.List;

public class CartOrderAdapter extends BaseAdapter
{
    /**
     * Row type values; they double as view type ids, so they must stay in the range 0 to
     * getViewTypeCount() minus one.
     */
    private final static int TITLE      = 0;
    private final static int PRODUCT    = 1;
    private final static int GIFT       = 2;

    private List<CartProduct> list;
    /**
     * Flattened rows in display order, derived from list and changed only by init and
     * notifyDataSetChanged.
     */
    private List<CartOrder> items;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Holder of the row being bound in the current getView call; reassigned on each call.
     */
    private ViewHolder holder;

    public CartOrderAdapter(Context context, List<CartProduct> cpc)
    {
        list = cpc;
        this.context = context;

        mInflater = LayoutInflater.from(context);

        items = new ArrayList<CartOrder>();
        init();
    }

    /**
     * Appends rows to items without clearing it, so any call after the constructor needs items
     * cleared first, as notifyDataSetChanged does. For a group with products P1 (one gift
     * promotion carrying gifts G1 and G2) and P2 (no promotions), the rows come out as TITLE, P1,
     * G1, G2, P2. Null order, promotion or gift arrays are skipped, so a group without orders
     * yields a lone title row.
     */
    private void init()
    {
        for (int i = 0; i < list.size(); i++)
        {
            CartProduct cartProduct = list.get(i);
            items.add(new CartOrder(TITLE, cartProduct));

            CartGood[] products = cartProduct.getOrders();
            if(products != null)
            {
                for(int j = 0 ; j < products.length ; j++)
                {
                    items.add(new CartOrder(PRODUCT , products[j]));
                    Promotion[] promotions = list.get(i).getOrders()[j].getPromotions();
                    if(promotions != null)
                    {
                        for(int h = 0 ; h < promotions.length ; h++)
                        {
                            // Only promotions of type "gift" produce rows; other types show up
                            // only as labels on the product row.
                            if("gift".equals(promotions[h].getType()))
                            {
                                Goods_gift[] gift = promotions[h].getGoods_gift();
                                if(gift != null)
                                {
                                    for(int k = 0 ; k < gift.length;  k++)
                                    {
                                        items.add(new CartOrder(GIFT, gift[k]));
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the row's value, which is a CartProduct, CartGood or Goods_gift depending on its
        // type.
        return items.get(position).value;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts, one per row type, so the list only hands back a recycled view of the same
        // type.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final int type = getItemViewType(position);

        // A view is inflated and its holder filled only for the current type; a recycled view
        // passed in has the same type, since ListView recycles by getItemViewType.
        if (convertView == null)
        {
            holder = new ViewHolder();
            switch (type)
            {
                case TITLE:
                    convertView = mInflater.inflate(R.layout.item_cart_order_title, null);

                    holder.orderTitleLine = convertView.findViewById(R.id.order_title_line);
                    holder.cartOrderTitle = (TextView) convertView.findViewById(R.id.cart_order_title);
                    break;
                case PRODUCT:
                    convertView = mInflater.inflate(R.layout.item_cart_order_product, null);

                    holder.orderProductTopLine = convertView.findViewById(R.id.order_product_top_line);
                    holder.orderProductImage = (ImageView) convertView.findViewById(R.id.order_product_image);
                    holder.orderProductName = (TextView) convertView.findViewById(R.id.order_product_name);
                    holder.orderProductSuxing = (TextView) convertView.findViewById(R.id.order_product_suxing);
                    holder.orderPromotions = (LinearLayout) convertView.findViewById(R.id.order_promotions);
                    holder.orderPromotionsDiscount = (TextView) convertView.findViewById(R.id.order_promotions_discount);
                    holder.orderPromotionsGift = (TextView) convertView.findViewById(R.id.order_promotions_gift);
                    holder.orderPromotionsFreeShip = (TextView) convertView.findViewById(R.id.order_promotions_free_ship);
                    holder.orderProductPrice = (TextView) convertView.findViewById(R.id.order_product_price);
                    holder.orderProductNum = (TextView) convertView.findViewById(R.id.order_product_num);
                    break;
                case GIFT:
                    convertView = mInflater.inflate(R.layout.item_cart_order_gift, null);

                    holder.orderGiftTopLine = convertView.findViewById(R.id.order_gift_top_line);
                    holder.orderGiftTag = (ImageView) convertView.findViewById(R.id.order_gift_tag);
                    holder.orderGiftName = (TextView) convertView.findViewById(R.id.order_gift_name);
                    holder.orderGiftPrice = (TextView) convertView.findViewById(R.id.order_gift_price);
                    holder.orderGiftBottom = convertView.findViewById(R.id.order_gift_bottom);
                    break;
            }

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type)
        {
            case TITLE:
                CartProduct title = (CartProduct) items.get(position).value;
                holder.cartOrderTitle.setText(title.getName());

                // The first title has no separator above it.
                holder.orderTitleLine.setVisibility(0 == position ? View.GONE : View.VISIBLE);
                break;

            case PRODUCT:
                CartGood product = (CartGood) items.get(position).value;

                // The placeholder is set before any load so a recycled row does not show another
                // product's image while loading; the image is requested at 60 dp square.
                holder.orderProductImage.setImageResource(R.drawable.place_160x160);
                if (!TextUtils.isEmpty(product.getImg()))
                {
                    holder.orderProductImage.setTag(product.getImg());

                    VolleyTool.getInstance(context).displayImage(
                            product.getImg(),                                           // 图片URL
                            holder.orderProductImage,                                   // ImageView
                            AndroidUtil.dpToPx(60, context),       // 最终图片宽度
                            AndroidUtil.dpToPx(60, context),      // 最终图片高度
                            false);
                }
                else
                {
                    holder.orderProductImage.setTag(null);
                    holder.orderProductImage.setImageResource(R.drawable.place_160x160);
                }

                holder.orderProductName.setText(product.getProduct_name());

                if (product.getSuxing() != null)
                {
                    holder.orderProductSuxing.setVisibility(View.VISIBLE);
                    holder.orderProductSuxing.setText(product.getSuxing().getAttr_name());
                }
                else
                {
                    holder.orderProductSuxing.setVisibility(View.GONE);
                }

                // The price string is parsed and shown with two decimals, so "12.5" becomes
                // ¥12.50.
                holder.orderProductPrice.setText("¥" + String.format("%.2f", Double.valueOf(product.getPrice())));
                holder.orderProductNum.setText("×" + product.getNum());

                // position-1 is valid here because init adds a title before any product, so a
                // product is never at index 0; the top line is hidden for the first product of a
                // group.
                holder.orderProductTopLine.setVisibility(TITLE == items.get(position-1).type ? View.GONE : View.VISIBLE);

                // 显示商品可使用的优惠
                if("1".equals(product.getFree_ship()) || (product.getPromotions() != null && product.getPromotions().length > 0))
                {
                    // The promotion area appears when the product ships free or has any promotion;
                    // each label inside is first hidden and shown again only when a matching
                    // promotion type is found, so a recycled row sheds labels from its previous
                    // product.
                    holder.orderPromotionsFreeShip.setVisibility("1".equals(product.getFree_ship()) ? View.VISIBLE : View.GONE);  // 免运费

                    holder.orderPromotions.setVisibility(View.VISIBLE);
                    holder.orderPromotionsDiscount.setVisibility(View.GONE);        // 折扣
                    holder.orderPromotionsGift.setVisibility(View.GONE);            // 赠品
                    if (product.getPromotions() != null && product.getPromotions().length > 0)
                    {
                        for (int i = 0; i < product.getPromotions().length; i++)
                        {
                            Promotion promotion = product.getPromotions()[i];
                            if ("discount".equals(promotion.getType()))
                                holder.orderPromotionsDiscount.setVisibility(View.VISIBLE);
                            if ("gift".equals(promotion.getType()))
                                holder.orderPromotionsGift.setVisibility(View.VISIBLE);
                        }
                    }

                }
                else
                {
                    holder.orderPromotions.setVisibility(View.GONE);
                }
                break;

            case GIFT:
                Goods_gift gift = (Goods_gift) items.get(position).value;

                // Consecutive gifts form one block: only the first gift after a product shows the
                // top line, and the gift tag appears only on a gift directly after its product.
                holder.orderGiftTopLine.setVisibility(GIFT == items.get(position - 1).type ? View.GONE : View.VISIBLE);
                holder.orderGiftTag.setVisibility(PRODUCT == items.get(position-1).type ? View.VISIBLE : View.GONE);

                holder.orderGiftName.setText(gift.getGoods_name());
                holder.orderGiftPrice.setText("¥" + gift.getGift_price());

                // The bottom is hidden only when the next row is also a gift, so it shows once
                // under the last gift of a run, including when that gift is the final row.
                if(position + 1 < items.size() && GIFT == items.get(position + 1).type)
                {
                    holder.orderGiftBottom.setVisibility(View.GONE);
                }
                else if(position == items.size() - 1)
                {
                    holder.orderGiftBottom.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.orderGiftBottom.setVisibility(View.VISIBLE);
                }
                break;
        }


        return convertView;
    }

    private class ViewHolder
    {
        public View         orderTitleLine;
        public TextView     cartOrderTitle;         // 标题

        public View         orderProductTopLine;
        public ImageView    orderProductImage;      // 商品图片
        public TextView     orderProductName;       // 商品名称
        public TextView     orderProductSuxing;     // 商品属性
        public LinearLayout orderPromotions;        // 可使用的优惠布局
        public TextView     orderPromotionsDiscount;// 可使用的折扣
        public TextView     orderPromotionsGift;    // 可使用的赠品
        public TextView     orderPromotionsFreeShip;    // 可使用的包邮
        public TextView     orderProductPrice;      // 商品价格
        public TextView     orderProductNum;        // 商品数量

        public View         orderGiftTopLine;
        public ImageView    orderGiftTag;           // 赠品标签
        public TextView     orderGiftName;          // 赠品名称
        public TextView     orderGiftPrice;         // 赠品价格
        public View         orderGiftBottom;
    }

    /**
     * Pairs a row type with the object that row displays.
     */
    class CartOrder
    {
        public int type;
        public Object value;

        public CartOrder(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // Clearing first is needed because init only appends; without it each refresh would
        // duplicate every row. The rebuild comes before super so the list queries the new rows.
        items.clear();
        init();
        super.notifyDataSetChanged();
    }

}
