/*
 * Renders review rows for a ReputationActivity: avatar, name, date, content, a highlight marker,
 * up to five attached thumbnails and a five-star rating. Each row's views are looked up once and
 * kept in a ViewHolder on the row's tag. Every thumbnail gets a click listener holding its slot
 * index and the review's image list, which it passes to the activity's showBigPic. Placeholders
 * are set before each VolleyTool load so recycled rows do not show stale images.
 */
package com.quabelor.vecn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.uikit.feature.view.TImageView;
import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.ReputationActivity;
import com.quabelor.vecn.model.ImageInfo;
import com.quabelor.vecn.model.Reputation;

import java.util.List;

/**
 * 点评列表
 */
public class NewReputationAdapter extends ArrayAdapter<Reputation> {

    /**
     * Reassigned at the start of every getView call, so it only ever refers to the row being
     * bound.
     */
    private ViewHolder holder;

    /**
     * Kept as ReputationActivity rather than Context so the click handler can call showBigPic.
     */
    private final ReputationActivity context;

    public NewReputationAdapter(ReputationActivity context, List<Reputation> objects) {
        // The layout id is unused because getView inflates its own row layout.
        super(context, 0, objects);

        this.context = context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.item_new_reputation, null);

            holder = new ViewHolder();

            holder.jin = (TextView) view.findViewById(R.id.jin);

            holder.photoView = (TImageView) view.findViewById(R.id.reputation_photo);

            holder.nameView = (TextView) view.findViewById(R.id.reputation_user_name);

            holder.dateView = (TextView) view.findViewById(R.id.reputatuin_date);

            holder.level1 = (TImageView) view.findViewById(R.id.star_image1);

            holder.level2 = (TImageView) view.findViewById(R.id.star_image2);

            holder.level3 = (TImageView) view.findViewById(R.id.star_image3);

            holder.level4 = (TImageView) view.findViewById(R.id.star_image4);

            holder.level5 = (TImageView) view.findViewById(R.id.star_image5);

            holder.contentView = (TextView) view.findViewById(R.id.reputation_content);

            holder.image1 = (TImageView) view.findViewById(R.id.image1);

            holder.image2 = (TImageView) view.findViewById(R.id.image2);

            holder.image3 = (TImageView) view.findViewById(R.id.image3);

            holder.image4 = (TImageView) view.findViewById(R.id.image4);

            holder.image5 = (TImageView) view.findViewById(R.id.image5);

            holder.llImages = (LinearLayout) view.findViewById(R.id.ll_images);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        Reputation reputation = getItem(position);

        holder.nameView.setText(reputation.getUser_name());

        holder.contentView.setText(reputation.getContent());

        holder.dateView.setText(reputation.getTime_create());

        // The marker shows for any is_best value other than "0", including null.
        if (!"0".equals(reputation.getIs_best())) {
            holder.jin.setVisibility(View.VISIBLE);
        } else {
            holder.jin.setVisibility(View.GONE);
        }


        // Reset to the placeholder first so a recycled row does not show the previous reviewer's
        // avatar.
        holder.photoView.setImageResource(R.drawable.place_160x160);
        if (reputation.getPic() != null) {

            holder.photoView.setTag(reputation.getPic());

            // Avatar is requested at 40dp square; nothing is loaded when the pic URL is null.
            VolleyTool
                    .getInstance(getContext())
                    .displayImage(reputation.getPic(), holder.photoView,
                            AndroidUtil.dpToPx(40, getContext()),
                            AndroidUtil.dpToPx(40, getContext()), false);
        }

        if (reputation.getImgurl() != null && reputation.getImgurl().size() > 0) {
            holder.llImages.setVisibility(View.VISIBLE);
            // Thumbnails are requested at 45dp square.
            int width = AndroidUtil.dpToPx(45, getContext());
            // INVISIBLE keeps the slots' space in the row. Each slot is shown again only if the
            // list has an entry with an image for it.
            holder.image2.setVisibility(View.INVISIBLE);
            holder.image3.setVisibility(View.INVISIBLE);
            holder.image4.setVisibility(View.INVISIBLE);
            holder.image5.setVisibility(View.INVISIBLE);

            // All five slots get the placeholder before any load so recycled rows do not show
            // stale thumbnails.
            holder.image1.setImageResource(R.drawable.place_160x160);
            holder.image2.setImageResource(R.drawable.place_160x160);
            holder.image3.setImageResource(R.drawable.place_160x160);
            holder.image4.setImageResource(R.drawable.place_160x160);
            holder.image5.setImageResource(R.drawable.place_160x160);

            // Slot n is filled only if the list has more than n entries and entry n has a non-null
            // image. Example: three entries fill slots 1 to 3 and leave 4 and 5 invisible. Entries
            // past the fifth are not shown.
            if (reputation.getImgurl().get(0).getImg() != null) {
                holder.image1.setVisibility(View.VISIBLE);
                holder.image1.setTag(reputation.getImgurl().get(0).getImg());
                VolleyTool.getInstance(getContext()).displayImage(
                        reputation.getImgurl().get(0).getImg(), holder.image1, width, width, false);
            }
            if (reputation.getImgurl().size() > 1) {

                if (reputation.getImgurl().get(1).getImg() != null) {
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image2.setTag(reputation.getImgurl().get(1).getImg());
                    VolleyTool.getInstance(getContext()).displayImage(
                            reputation.getImgurl().get(1).getImg(), holder.image2, width, width, false);
                }

                if (reputation.getImgurl().size() > 2) {

                    if (reputation.getImgurl().get(2).getImg() != null) {
                        holder.image3.setVisibility(View.VISIBLE);
                        holder.image3.setTag(reputation.getImgurl().get(2).getImg());
                        VolleyTool.getInstance(getContext()).displayImage(
                                reputation.getImgurl().get(2).getImg(), holder.image3, width, width, false);
                    }

                    if (reputation.getImgurl().size() > 3) {

                        if (reputation.getImgurl().get(3).getImg() != null) {
                            holder.image4.setVisibility(View.VISIBLE);
                            holder.image4.setTag(reputation.getImgurl().get(3).getImg());
                            VolleyTool.getInstance(getContext()).displayImage(
                                    reputation.getImgurl().get(3).getImg(), holder.image4, width, width, false);
                        }

                        // This unbraced if governs only the null check and load for the fifth
                        // slot.
                        if (reputation.getImgurl().size() > 4)
                            if (reputation.getImgurl().get(4).getImg() != null) {
                                holder.image5.setVisibility(View.VISIBLE);
                                holder.image5.setTag(reputation.getImgurl().get(4).getImg());
                                VolleyTool.getInstance(getContext()).displayImage(
                                        reputation.getImgurl().get(4).getImg(), holder.image5, width, width, false);
                            }
                    }
                }
            }

        } else {
            // The whole thumbnail strip is removed when the image list is null or empty.
            holder.llImages.setVisibility(View.GONE);
        }

        // Listeners are attached to all five slots even when the list is null or shorter than
        // five. Each passes the list unchanged with its own slot index.
        holder.image1.setOnClickListener(new OnImageClick(0, reputation.getImgurl()));
        holder.image2.setOnClickListener(new OnImageClick(1, reputation.getImgurl()));
        holder.image3.setOnClickListener(new OnImageClick(2, reputation.getImgurl()));
        holder.image4.setOnClickListener(new OnImageClick(3, reputation.getImgurl()));
        holder.image5.setOnClickListener(new OnImageClick(4, reputation.getImgurl()));

        // The point string must parse as an integer, or NumberFormatException is thrown. Values 1
        // to 5 fill that many stars from the left and empty the rest; e.g. "3" gives three full
        // and two empty. Any other value sets no star images.
        switch (Integer.parseInt(getItem(position).getPoint())) {
            case 1:
                holder.level1.setImageResource(R.drawable.starbar_full);
                holder.level2.setImageResource(R.drawable.starbar_empty);
                holder.level3.setImageResource(R.drawable.starbar_empty);
                holder.level4.setImageResource(R.drawable.starbar_empty);
                holder.level5.setImageResource(R.drawable.starbar_empty);
                break;
            case 2:
                holder.level1.setImageResource(R.drawable.starbar_full);
                holder.level2.setImageResource(R.drawable.starbar_full);
                holder.level3.setImageResource(R.drawable.starbar_empty);
                holder.level4.setImageResource(R.drawable.starbar_empty);
                holder.level5.setImageResource(R.drawable.starbar_empty);
                break;
            case 3:
                holder.level1.setImageResource(R.drawable.starbar_full);
                holder.level2.setImageResource(R.drawable.starbar_full);
                holder.level3.setImageResource(R.drawable.starbar_full);
                holder.level4.setImageResource(R.drawable.starbar_empty);
                holder.level5.setImageResource(R.drawable.starbar_empty);
                break;
            case 4:
                holder.level1.setImageResource(R.drawable.starbar_full);
                holder.level2.setImageResource(R.drawable.starbar_full);
                holder.level3.setImageResource(R.drawable.starbar_full);
                holder.level4.setImageResource(R.drawable.starbar_full);
                holder.level5.setImageResource(R.drawable.starbar_empty);
                break;
            case 5:
                holder.level1.setImageResource(R.drawable.starbar_full);
                holder.level2.setImageResource(R.drawable.starbar_full);
                holder.level3.setImageResource(R.drawable.starbar_full);
                holder.level4.setImageResource(R.drawable.starbar_full);
                holder.level5.setImageResource(R.drawable.starbar_full);
                break;
            default:
                break;
        }
        return view;
    }

    private class ViewHolder {
        public TextView jin;
        public ImageView photoView;
        public TextView nameView;
        public TextView dateView;
        public TImageView level1;
        public TImageView level2;
        public TImageView level3;
        public TImageView level4;
        public TImageView level5;
        public TextView contentView;

        public LinearLayout llImages;

        public TImageView image1;
        public TImageView image2;
        public TImageView image3;
        public TImageView image4;
        public TImageView image5;

    }

    /**
     * Captures one thumbnail's index and its review's image list at bind time.
     */
    private class OnImageClick implements View.OnClickListener {

        private int currentId;
        private List<ImageInfo> listImages;

        public OnImageClick(int currentId, List<ImageInfo> listImages) {
            this.currentId = currentId;
            this.listImages = listImages;
        }

        @Override
        public void onClick(View v) {
            // The activity receives the whole list plus the tapped index, so the enlarged view can
            // open at that image.
            context.showBigPic(listImages, currentId);
        }

    }
}
