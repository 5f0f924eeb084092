/*
 * Shows a grid of GoodType names whose selected cells are drawn in pink and the rest in white.
 * Taps are only forwarded to the ItemClickListener as positions; changeState flips the select
 * flags in the items themselves and redraws. In single-choice mode it clears the item at
 * lastPosition, selects the new one and remembers it. Cells with an empty name get a fixed
 * background, and named cells get back the background captured when the cell was inflated.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.model.GoodType;

import java.util.List;

public class GoodChooseGridAdapter extends ArrayAdapter<GoodType> {

	private LayoutInflater layoutInflater;
	private Context mContext;
    public ItemClickListener itemClickListener;
	/**
	 * Starts at 0, so in single-choice mode the first changeState call also clears item 0. Both
	 * this index and pos must be within the list.
	 */
	private int lastPosition = 0;
	private boolean multiChoose = false;

	public GoodChooseGridAdapter(Context context, List<GoodType> data, ItemClickListener itemClickListener) {
		super(context, 0, data);
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
	}

	public void changeState(int pos) {
		// In multi-choice mode each call toggles one item; in single-choice mode the previous item
		// is deselected first, so at most one item stays selected.
		if (multiChoose) {
			if (getItem(pos).isSelect()) {
				getItem(pos).setSelect(false);
			} else {
				getItem(pos).setSelect(true);
			}
		} else {
			if (lastPosition != -1) {
				getItem(lastPosition).setSelect(false);
			}
			getItem(pos).setSelect(true);
			lastPosition = pos;
		}
		notifyDataSetChanged();
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodType item = getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_choosegood_gridview, null);
			holder = new ViewHolder(convertView);
			// The layout's original background is kept per cell, so recycled cells can get it back
			// after showing the empty-name background.
			holder.defaultBackground = holder.getLayout().getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.getTitle().setText(item.getName());
		// A cell whose name is empty gets the grid background colour instead of its original
		// drawable.
		if (("").equals(holder.getTitle().getText().toString())) {
			holder.getLayout().setBackgroundResource(R.color.grid_item_bg);
		} else {
			holder.getLayout().setBackgroundDrawable(holder.defaultBackground);
		}

		if (getItem(position).isSelect()) {
			holder.getTitle().setTextColor(getContext().getResources().getColor(R.color.pink));
		} else {
			holder.getTitle().setTextColor(getContext().getResources().getColor(R.color.white));
		}

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    // The adapter does not change selection itself; the listener decides what a
                    // tap does, for example by calling changeState.
                    itemClickListener.click(position);
                }
            }
        });

        return convertView;
	}

	// ViewHolder
	private class ViewHolder {
		private View baseView;
		private TextView title;
		private RelativeLayout layout;
		private Drawable defaultBackground;

		public ViewHolder(View v) {
			baseView = v;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.grid_text);
			}
			return title;
		}

		public RelativeLayout getLayout() {
			if (layout == null) {
				layout = (RelativeLayout) baseView.findViewById(R.id.grid_item);
			}
			return layout;
		}
	}

    public interface ItemClickListener{
        public void click(int pos);
    }
}
