/*
 * Binds an array of Product to item_order_product rows that show image, name, attribute, quantity
 * and unit price, and passes row taps to an optional ItemOnClick. In order lists with several
 * products the rows fold. Collapsed, only the first row's details show, with a 查看全部N件商品 toggle.
 * Expanded, every row shows and the last row carries a 收起 toggle. Tapping the toggle flips the
 * shared isExpand flag and redraws all rows. setExpand, setUnpay and setIsHideLine change flags
 * without redrawing, so they apply from the next getView. With setUnpay(true), rows show a payment
 * countdown built by getDistanceTime and post an OrderProductEvent when it reaches zero.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.event.OrderProductEvent;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.utils.Util;

import de.greenrobot.event.EventBus;

/**
 * 订单商品列表适配器
 */
public class OrderProductAdpater extends ArrayAdapter<Product>{
    private Context context;
    private Product[] list;
    /**
     * Stays null when the three-argument constructor is used, so row taps then do nothing.
     */
    private ItemOnClick itemOnClick;
    /**
     * Read by getView for every row; flipped by the toggle's click listener and set by setExpand.
     */
    private boolean isExpand = false;
    /**
     * When true, the last row shows neither bottom line.
     */
    private boolean isHideLine = false;
    private boolean isOrderList;
    private boolean isUnpay = false;
    public OrderProductAdpater(Context context, Product[] list, ItemOnClick itemOnClick,boolean isOrderList) {
        super(context, 0, list);
        this.list = list;
        this.itemOnClick = itemOnClick;
        this.context = context;
        this.isOrderList = isOrderList;
    }
    public OrderProductAdpater(Context context, Product[] list,boolean isOrderList) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
        this.isOrderList = isOrderList;
    }

    public boolean isUnpay() {
        return isUnpay;
    }

    public void setUnpay(boolean isUnpay) {
        this.isUnpay = isUnpay;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setIsHideLine(boolean isHideLine) {
        this.isHideLine = isHideLine;
    }

    public interface ItemOnClick{
        public void onClick(int position);
    }
    private class ViewHolder {
        private ImageView imgView;
        private TextView nameView;
        private TextView attrView;
        private TextView numView;
        private TextView price;
        private RelativeLayout goodsExpand;
        private TextView countTime;
    }

    @Override
    public int getCount() {
        return list.length;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vholder;
        Product p = getItem(position);
        View view = convertView;
        // A new row is inflated and its child views are looked up once into a ViewHolder kept as
        // the view's tag; a recycled row reuses that holder.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_order_product, null);
            vholder = new ViewHolder();
            view.setTag(vholder);
            vholder.imgView = (ImageView) view.findViewById(R.id.product_img);
            vholder.nameView = (TextView) view.findViewById(R.id.name);
            vholder.attrView = (TextView) view.findViewById(R.id.parm);
            vholder.numView = (TextView) view.findViewById(R.id.num);
            vholder.price = (TextView) view.findViewById(R.id.price);
            vholder.goodsExpand = (RelativeLayout) view.findViewById(R.id.rl_goods_expand);
            vholder.countTime = (TextView) view.findViewById(R.id.tv_count_time);
        } else {
            vholder =  (ViewHolder) view.getTag();
        }
        //是否是待付款页面
        if(isUnpay && !TextUtils.isEmpty(p.getPay_end_second())){
            // pay_end_second holds the seconds left and is multiplied by 1000 because
            // getDistanceTime works in milliseconds, so "125" becomes 125000 and the text 还剩02:05.
            if(Long.parseLong(p.getPay_end_second()) > 0){
                vholder.countTime.setVisibility(View.VISIBLE);
                vholder.countTime.setText("还剩"+ getDistanceTime(Long.parseLong(p.getPay_end_second()) * 1000 , 0));
            }else{
                vholder.countTime.setVisibility(View.GONE);
                // Only exactly zero posts the event; a negative value just hides the countdown.
                if (Long.parseLong(p.getPay_end_second()) == 0){
                    EventBus.getDefault().post(new OrderProductEvent(true));
                }
            }
        }


        if(isOrderList){
            // With several products, which row carries the toggle and which rows show details
            // depends on isExpand.
            if(list.length > 1){

                if(isExpand){
                    // Expanded: only the last row shows the toggle, labelled to collapse, and it
                    // swaps the short bottom line for the long one.
                    if(position == list.length - 1){
                        vholder.goodsExpand.setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.tv_goods_expand)).setText("收起");
                        view.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                        view.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    }else{
                        vholder.goodsExpand.setVisibility(View.GONE);
                        view.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                    }
                }else{
                    // Collapsed: the first row stands for the whole order, with its toggle reading
                    // 查看全部3件商品 for three products, and the other rows hide their details.
                    if(position == 0){
                        vholder.goodsExpand.setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.tv_goods_expand)).setText("查看全部" + list.length +"件商品");
                        view.findViewById(R.id.rl_good_detail).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                        view.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    }else{
                        vholder.goodsExpand.setVisibility(View.GONE);
                        view.findViewById(R.id.rl_good_detail).setVisibility(View.GONE);
                    }
                }


            }else{
                // A single product needs no toggle; its row is also the last, so it gets the long
                // line.
                vholder.goodsExpand.setVisibility(View.GONE);
                if(position == list.length - 1){
                view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
            }
            }

            // The listener is set on every order-list row, and notifyDataSetChanged makes getView
            // run again for all rows so they follow the new isExpand.
            vholder.goodsExpand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isExpand =  !isExpand;
                    notifyDataSetChanged();
                }
            });
        }else{
            vholder.goodsExpand.setVisibility(View.GONE);
        }

        // Runs after the folding logic, so isHideLine has the final say on both lines of the last
        // row.
        if (position == list.length-1){
            if (isHideLine){
                view.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
        }

        if(p!=null){
            vholder.nameView.setText(p.getName());
        }
        if (p.getAttr_str() != null) {
            vholder.attrView.setText(p.getAttr_str());
        }

        // The URL is stored as the image view's tag before loading and cleared when there is no
        // image.
        if (getItem(position).getImage()!=null) {
            vholder.imgView.setTag(getItem(position).getImage());
            VolleyTool.getInstance(getContext()).displayImage(getItem(position).getImage(), vholder.imgView, false);
        } else {
            vholder.imgView.setTag(null);
        }
        // Runs after the attr_str branch, so the attribute view ends up showing attr_name, or
        // empty text when attr_name is null or empty.
        if (p.getAttr_name() != null && !p.getAttr_name().equals("")) {
            vholder.attrView.setText("" + p.getAttr_name());
        } else {
            vholder.attrView.setText("");
        }
        if(p.getNumber()!=null){
            vholder.numView.setText("x  "+p.getNumber());
        }

        vholder.price.setText("￥" + Util.formatPrice(p.getUnit_price().doubleValue()));
        //选中商品
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured by this listener, so each row reports
                // its own index.
                if(itemOnClick!=null){
                    itemOnClick.onClick(position);
                }
            }
        });
        return view;
    }
    /**
     * Formats the millisecond span str1 - str2 as mm:ss, giving "00:00" when str2 is not below
     * str1. Minutes are total minutes and do not wrap at an hour, and only single digits get a
     * leading zero: 125000 gives "02:05" and 6000000 gives "100:00".
     */
    public String getDistanceTime(long str1, long str2) {
        long time_fen = 0, time_miao = 0;
        long time = 0;
        if(str2 < str1){
            time = str1 - str2;
        }
        time_fen = time / 1000 / 60;
        time_miao = time / 1000 - 60 * time_fen;
        return (String.valueOf(time_fen).length()==1?"0"+time_fen:time_fen) + ":" + (String.valueOf(time_miao).length()==1?"0"+time_miao:time_miao);
    }
}
