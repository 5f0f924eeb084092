/*
 * Pages through a list of images at full screen width, inside a dialog that a tap on any image
 * closes. instantiateItem inflates a page tagged "item" plus its position, sizes its image as a
 * square as wide as the screen, starts a Volley load and adds the page to the pager; destroyItem
 * finds the page again by that tag and removes it. The page view itself is the key object, which
 * isViewFromObject compares by identity.
 */
package com.quabelor.vecn.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.Image;

import java.util.List;

public class BigPicAdapter extends PagerAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Image> mdata;
    private int mResouce = R.layout.bigpic;
    private Dialog close;

    public BigPicAdapter(Context context, List<Image> data , Dialog dialog)
    {
        close = dialog;
        mContext = context;
        mdata = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mInflater.inflate(mResouce, null);
        // This tag is how destroyItem finds the page to remove, so it must stay in step with the
        // string built there.
        itemView.setTag("item" + position);


        final String imgUrl = mdata.get(position).getUrl();
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.mybigpic);

        // Height equals width, so on a 1080 pixel wide screen the image box is 1080 by 1080
        // pixels, centered, with 5 dp margins on each side.
        int width = AndroidUtil.getDisplayMetrics(mContext).widthPixels ;
        int height = width ;

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(width , height);
        pl.setMargins(AndroidUtil.dpToPx(5, mContext), 0, AndroidUtil.dpToPx(5, mContext), 0);

        pl.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(pl);

        if(imgUrl != null)
        {
            // The URL tag lets the response check below drop a bitmap that arrives for a URL this
            // view no longer shows.
            imageView.setTag(imgUrl);
            VolleyTool.getInstance(mContext).displayImage(imgUrl ,new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response,
                                       boolean isImmediate) {

                    if(response.getRequestUrl().equals((String) imageView.getTag()))
                    {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no dialog given, a tap on the image does nothing.
                if (close!=null){
                    close.dismiss();
                }
            }
        });

        ((ViewPager) container).addView(itemView,0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView(container.findViewWithTag("item" + position));
    }
}
