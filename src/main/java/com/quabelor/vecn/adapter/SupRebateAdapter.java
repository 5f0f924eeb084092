/*
 * Shows rows of category tiles, three per row, where each row is one inner list of Cate from the
 * adapter's list. Even and odd positions inflate two different row layouts, declared as two view
 * types so that a recycled row only comes back at a position of the same parity. Binding a tile
 * loads its image through VolleyTool, sets its name, colours the tile from a shared cycling
 * palette and attaches a click listener. The listener asks the owning SupRebateFragment to open
 * RebateProductFragment with that category's id and title, and each row's height is set from the
 * screen width given to the constructor.
 */
package com.quabelor.vecn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.fragment.RebateProductFragment;
import com.quabelor.vecn.fragment.SupRebateFragment;
import com.quabelor.vecn.model.Cate;

import java.util.ArrayList;
import java.util.List;

public class SupRebateAdapter extends ArrayAdapter<List<Cate>> {

    /**
     * The same list is also handed to the base class. getView reads from this field, so both see
     * any change made to the list.
     */
    private List<List<Cate>> list;
    private int width;

    /**
     * Index into mScolors for the next tile. It advances once per tile bound and wraps to 0, so a
     * tile's colours follow the order in which getView is called, not the tile's position.
     */
    private int count = 0;
    private Context context;
    private LayoutInflater mInflater;
    /** 背景色与文字色的组合，依次循环使用 */
    private static final List<int[]> mScolors = new ArrayList<>();

    /**
     * Used only by the click listeners, to start the next screen.
     */
    private SupRebateFragment fragment;

    /**
     * initColor runs here, refilling the static palette from this context's resources before any
     * row is bound.
     */
    public SupRebateAdapter(Context context, List<List<Cate>> list, int mScreenWidth, SupRebateFragment fragment) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        width = mScreenWidth;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initColor();
    }

    /**
     * The two view types match the two row layouts. getItemViewType gives 0 for even positions
     * (item_rebate_right) and 1 for odd ones (item_rebate_left), so a convertView passed to
     * getView always has the layout its branch expects, and its tag is that layout's ViewHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each inner list must hold at least three Cate because indices 0 to 2 are read; a shorter
        // list throws IndexOutOfBoundsException.
        List<Cate> cates = list.get(position);
        if (position % 2 == 0) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_rebate_right, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImageView oneImageView = holder.getOneImageView();
            // A new listener is set on every bind, replacing the one a recycled row carried, so a
            // tap reports the category shown now.
            setLinsener(oneImageView, cates.get(0).getId(), cates.get(0).getName());
            TextView oneTitele = holder.getOneTextView();
            String url = cates.get(0).getImgurl();
            if (url != null) {
                oneImageView.setTag(url);
                VolleyTool.getInstance(context).displayImage(url, oneImageView);
            }
            if (cates.get(0).getName() != null) {
                oneTitele.setText(cates.get(0).getName());
            }
            // The index wraps before it is read. With nine palette entries, count 9 resets to 0,
            // so the tenth tile bound reuses the first pair.
            if (count >= mScolors.size()) {
                count = 0;
            }
            // Index 1 of a pair is the text colour and index 0 is the background. The background
            // goes on the title's parent, which must be a RelativeLayout in both row layouts or
            // the cast throws ClassCastException.
            oneTitele.setTextColor(mScolors.get(count)[1]);
            ((RelativeLayout) oneTitele.getParent()).setBackgroundColor(mScolors.get(count)[0]);
            count++;
            final ImageView twoImageView = holder.getTwoImageView();
            setLinsener(twoImageView, cates.get(1).getId(), cates.get(1).getName());
            TextView twoTitele = holder.getTwoTextView();
            String url1 = cates.get(1).getImgurl();
            if (url1 != null) {
                twoImageView.setTag(url1);
                VolleyTool.getInstance(context).displayImage(url1, twoImageView);
            }
            if (cates.get(1).getName() != null) {
                twoTitele.setText(cates.get(1).getName());
            }
            if (count >= mScolors.size()) {
                count = 0;
            }
            twoTitele.setTextColor(mScolors.get(count)[1]);
            ((RelativeLayout) twoTitele.getParent()).setBackgroundColor(mScolors.get(count)[0]);
            count++;
            final ImageView threeImageView = holder.getThreeImageView();
            setLinsener(threeImageView, cates.get(2).getId(), cates.get(2).getName());
            TextView threeTitele = holder.getThreeTextView();
            String url2 = cates.get(2).getImgurl();
            if (url2 != null) {
                threeImageView.setTag(url2);
                VolleyTool.getInstance(context).displayImage(url2, threeImageView);
            }
            if (cates.get(2).getName() != null) {
                threeTitele.setText(cates.get(2).getName());
            }
            if (count >= mScolors.size()) {
                count = 0;
            }
            threeTitele.setTextColor(mScolors.get(count)[1]);
            ((RelativeLayout) threeTitele.getParent()).setBackgroundColor(mScolors.get(count)[0]);
            count++;
            // Height and padding are applied on every bind, so recycled rows get them as well.
            setItemHigh(convertView);
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_rebate_left, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImageView oneImageView = holder.getOneImageView();
            setLinsener(oneImageView, cates.get(0).getId(), cates.get(0).getName());
            TextView oneTitele = holder.getOneTextView();
            String url = cates.get(0).getImgurl();
            if (url != null) {
                oneImageView.setTag(url);
                VolleyTool.getInstance(context).displayImage(url, oneImageView);
            }
            if (cates.get(0).getName() != null) {
                oneTitele.setText(cates.get(0).getName());
            }
            if (count >= mScolors.size()) {
                count = 0;
            }
            oneTitele.setTextColor(mScolors.get(count)[1]);
            ((RelativeLayout) oneTitele.getParent()).setBackgroundColor(mScolors.get(count)[0]);
            count++;
            final ImageView twoImageView = holder.getTwoImageView();
            setLinsener(twoImageView, cates.get(1).getId(), cates.get(1).getName());
            TextView twoTitele = holder.getTwoTextView();
            // In the odd-position branch, the image and name of the second and third entries are
            // bound only when the entry is non-null. The colour step after each one runs either
            // way, so count still advances by three per row.
            if (list.get(position).get(1) != null) {
                if (list.get(position).get(1) != null) {
                    String url1 = cates.get(1).getImgurl();
                    if (url1 != null) {
                        twoImageView.setTag(url1);
                        VolleyTool.getInstance(context).displayImage(url1, twoImageView);
                    }
                    if (cates.get(1).getName() != null) {
                        twoTitele.setText(cates.get(1).getName());
                    }
                }
            }
            if (count >= mScolors.size()) {
                count = 0;
            }
            twoTitele.setTextColor(mScolors.get(count)[1]);
            ((RelativeLayout) twoTitele.getParent()).setBackgroundColor(mScolors.get(count)[0]);
            count++;
            final ImageView threeImageView = holder.getThreeImageView();
            setLinsener(threeImageView, cates.get(2).getId(), cates.get(2).getName());
            TextView threeTitele = holder.getThreeTextView();
            if (list.get(position).get(2) != null) {
                if (list.get(position).get(2) != null) {
                    String url2 = cates.get(2).getImgurl();
                    if (url2 != null) {
                        threeImageView.setTag(url2);
                        VolleyTool.getInstance(context).displayImage(url2, threeImageView);
                    }
                    if (cates.get(2).getName() != null) {
                        threeTitele.setText(cates.get(2).getName());
                    }
                }
            }
            if (count >= mScolors.size()) {
                count = 0;
            }
            threeTitele.setTextColor(mScolors.get(count)[1]);
            ((RelativeLayout) threeTitele.getParent()).setBackgroundColor(mScolors.get(count)[0]);
            count++;
            setItemHigh(convertView);
        }
        return convertView;
    }

    /**
     * Row height is width / 2 / 5 * 4 in integer steps. A width of 1080 gives 540, then 108, then
     * 432; a width of 1082 gives 541, 108 and also 432, because each division truncates.
     */
    private void setItemHigh(View convertView) {
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, width / 2 / 5 * 4);
        // Pads left, top and right by AndroidUtil.dpToPx(6, context) and leaves the bottom padding
        // at 0.
        convertView.setPadding(AndroidUtil.dpToPx(6, context), AndroidUtil.dpToPx(6, context), AndroidUtil.dpToPx(6, context), 0);
        convertView.setLayoutParams(param);
    }

    /**
     * Captures one tile's id and title at bind time, so a click reports the category the tile
     * showed when it was bound.
     */
    private class mLisener implements View.OnClickListener {
        private String id;
        private String title;

        public mLisener(String id,String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.putExtra("title",title);
            // The id and title go into the Intent as extras under the keys id and title. The
            // Intent is passed to fragment.startTabActivity together with the fragment's current
            // activity, the number 3 and RebateProductFragment.TAG.
            fragment.startTabActivity(fragment.getActivity(), 3, RebateProductFragment.TAG, intent);
        }
    }

    /**
     * The listener goes on v's parent rather than on v, so a tap anywhere in the tile container
     * triggers it.
     */
    private void setLinsener(View v, String id,String title) {
        View targetView = (View) v.getParent();
        mLisener mLisener = new mLisener(id,title);
        targetView.setOnClickListener(mLisener);
    }

    /**
     * One holder class serves both row layouts, so both must contain the ids bg_one, title_one,
     * bg_two, title_two, bg_three and title_three. Each getter finds its child in baseView once
     * and reuses it after that.
     */
    public class ViewHolder {
        private View baseView;
        private ImageView oneImageView;
        private TextView oneTextView;
        private ImageView twoImageView;
        private TextView twoTextView;
        private ImageView threeImageView;
        private TextView threeTextView;

        public ImageView getOneImageView() {
            if (oneImageView == null) {
                oneImageView = (ImageView) baseView.findViewById(R.id.bg_one);
            }
            return oneImageView;
        }

        public TextView getOneTextView() {
            if (oneTextView == null) {
                oneTextView = (TextView) baseView.findViewById(R.id.title_one);
            }
            return oneTextView;
        }

        public ImageView getTwoImageView() {
            if (twoImageView == null) {
                twoImageView = (ImageView) baseView.findViewById(R.id.bg_two);
            }
            return twoImageView;
        }

        public TextView getTwoTextView() {
            if (twoTextView == null) {
                twoTextView = (TextView) baseView.findViewById(R.id.title_two);
            }
            return twoTextView;
        }

        public ImageView getThreeImageView() {
            if (threeImageView == null) {
                threeImageView = (ImageView) baseView.findViewById(R.id.bg_three);
            }
            return threeImageView;
        }

        public TextView getThreeTextView() {
            if (threeTextView == null) {
                threeTextView = (TextView) baseView.findViewById(R.id.title_three);
            }
            return threeTextView;
        }

        private ViewHolder(View baseView) {
            this.baseView = baseView;
        }
    }

    /**
     * mScolors is static, so every instance shares it. Each constructor clears it and refills it
     * with nine {background, text} colour pairs read through that adapter's context, so an adapter
     * created later replaces the palette that earlier ones read.
     */
    private void initColor() {
        mScolors.clear();
        mScolors.add(new int[]{context.getResources().getColor(R.color.color1), context.getResources().getColor(R.color.white)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color2), context.getResources().getColor(R.color.line)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color3), context.getResources().getColor(R.color.white)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color4), context.getResources().getColor(R.color.white)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color5), context.getResources().getColor(R.color.white)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color6), context.getResources().getColor(R.color.line)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color7), context.getResources().getColor(R.color.white)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color8), context.getResources().getColor(R.color.white)});
        mScolors.add(new int[]{context.getResources().getColor(R.color.color9), context.getResources().getColor(R.color.white)});
    }
}
