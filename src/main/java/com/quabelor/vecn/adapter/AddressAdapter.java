/*
 * Lists saved addresses as rows showing region, street, recipient, phone and an optional ID card
 * number, and marks one row as the current choice. default_position picks the marked row and can
 * be changed later through setDefault_position, which redraws the list. Clicks and long presses
 * are forwarded, by position only, to the listeners set through setClickListener and
 * setLongClickListener; either may be left unset. Each row's child views are looked up once and
 * cached in a ViewHolder stored as the row's tag.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Address;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address>
{
    public void setLongClickListener(onLongClick listener) {
        this.listener = listener;
    }

    public void setClickListener(onmItemClick mlistener) {
        this.mlistener = mlistener;
    }

    private onLongClick listener;
    private onmItemClick mlistener;
    /**
     * Index of the row that shows the selected mark; a value outside the list marks no row, since
     * no position can equal it.
     */
    private int default_position;

    public AddressAdapter(Context context, List<Address> list ,int default_position)
    {
        // The zero resource ids are never used, since getView inflates its own layout instead of
        // deferring to the ArrayAdapter default row view.
        super(context, 0, 0, list);
        this.default_position = default_position;
    }

    public void setDefault_position(int default_position){
        this.default_position = default_position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;


        if (convertView == null)
        {
            //需要加载布局的时候先加载布局在设置tag获取
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_address, null);
            // The row is inflated with no parent, so layout attributes on its root are not
            // resolved against the list.
            holder = new ViewHolder(convertView);
            //设置一个 tag 作为标志
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }



        // The town part is dropped when it is null, empty or its id is "0", giving for example
        // "A-B-C" instead of "A-B-C-D".
        if (getItem(position).getTown()==null|| getItem(position).getTown().equals("")||getItem(position).getTown_id().equals("0")){
            holder.getProvinceView().setText(getItem(position).getProvince() + "-" + getItem(position).getCity() + "-" + getItem(position).getArea());
        }else{
            holder.getProvinceView().setText(getItem(position).getProvince() + "-" + getItem(position).getCity() + "-" + getItem(position).getArea() + "-" + getItem(position).getTown());
        }
        holder.getStreetView().setText(getItem(position).getAddress());
        holder.getNameView().setText(getItem(position).getName());
        holder.getPhoneView().setText(getItem(position).getPhone());

        // Visibility is set in both branches because a recycled row may still show the mark from
        // the address it displayed before.
        if (position == default_position) {
            holder.getIsSelectedImage().setVisibility(View.VISIBLE);
        }else{
            holder.getIsSelectedImage().setVisibility(View.GONE);
        }


        // Listeners are bound again on every call so a recycled view reports its current position.
        // A handled long press is consumed, so the click listener does not also run on release.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener!=null){
                    listener.onLongItemClick(position);
                }
                return listener != null;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener!=null){
                    mlistener.onItemClick(position);
                }
            }
        });


        // Only the first row shows its separator line.
        if(position!=0){
            convertView.findViewById(R.id.item_address_line).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.item_address_line).setVisibility(View.VISIBLE);
        }

        // 更新身份证
        if (getItem(position).getCardid() != null && !TextUtils.isEmpty(getItem(position).getCardid()))
        {
            holder.getIdcartView().setText(getItem(position).getCardid());
            holder.getIdcartLayout().setVisibility(View.VISIBLE);
        }
        else
        {
            // Clearing the text as well as hiding the layout keeps a recycled row from carrying
            // another address's ID number.
            holder.getIdcartView().setText("");
            holder.getIdcartLayout().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches each child view on first request, so findViewById runs at most once per view for the
     * life of the inflated row.
     */
    private class ViewHolder{
        private View baseView;
        private TextView provinceView;
        private TextView streetView;
        private TextView nameView;
        private TextView phoneView;
        private ImageView isSelectedImage;
        private View idcartLayout;
        private TextView idcartView;

        public ViewHolder(View baseView)
        {
            this.baseView = baseView;
        }

        public TextView getProvinceView() {
            if (provinceView == null)
                provinceView = (TextView) baseView.findViewById(R.id.address_manage_city);
            return provinceView;
        }

        public TextView getStreetView() {
            if (streetView == null)
                streetView = (TextView) baseView.findViewById(R.id.address_manage_address);
            return streetView;
        }

        public TextView getNameView() {
            if (nameView == null)
                nameView = (TextView) baseView.findViewById(R.id.address_manage_people);
            return nameView;
        }

        public TextView getPhoneView() {
            if (phoneView == null)
                phoneView = (TextView) baseView.findViewById(R.id.address_manage_phone);
            return phoneView;
        }


        public ImageView getIsSelectedImage() {
            if (isSelectedImage == null)
                isSelectedImage = (ImageView) baseView.findViewById(R.id.is_selected_image);
            return isSelectedImage;
        }

        public View getIdcartLayout()
        {
            if (idcartLayout == null)
            {
                idcartLayout = baseView.findViewById(R.id.id_cart_layout);
            }
            return idcartLayout;
        }


        public TextView getIdcartView()
        {
            if (idcartView == null)
            {
                idcartView = (TextView) baseView.findViewById(R.id.id_card_no);
            }
            return idcartView;
        }
    };

    /**
     * Receives the adapter position of a long-pressed row; the press counts as handled only when
     * such a listener is set.
     */
    public interface onLongClick{
        void onLongItemClick(int position);
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface onmItemClick{
        void onItemClick(int position);
    }
}
