/*
 * Shows the reviews of one product, whose id arrives as the "productId" extra: a percentage label,
 * an average rating drawn as five star images, and a list that loads further pages of reviews as
 * the user scrolls to its end. initData requests the page held in pageUtil, appends the rows to
 * the reputations list that the adapter wraps, and advances the page number. The scroll listener
 * calls initData again, guarded by the shared isLoading flag and by the page count kept from the
 * first response. showBigPic opens a dialog with a swipeable pager of full-size images, and a tap
 * on any image closes it.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.uikit.component.Banner;
import com.quabelor.uikit.feature.view.TImageView;
import com.quabelor.util.PageUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.NewReputationAdapter;
import com.quabelor.vecn.model.ImageInfo;
import com.quabelor.vecn.model.Reputation;
import com.quabelor.vecn.service.ReputationService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReputationActivity
        extends BaseFragmentActivity
{
    private TextView tvPercent;
    private TImageView star1;
    private TImageView star2;
    private TImageView star3;
    private TImageView star4;
    private TImageView star5;
    private ListView reputationListView;
    private NewReputationAdapter reputationAdapter;
    /**
     * Backing list shared with reputationAdapter; pages are appended to it in place and the
     * adapter is told to refresh, so this reference must not be replaced.
     */
    private List<Reputation> reputations = new ArrayList<Reputation>();
    private String productId;
    private int page = 1;
    /**
     * Page size sent with each request; initView gives pageUtil the same value of 20.
     */
    private int pageSize = 20;

    private PageUtil pageUtil = new PageUtil();
    private Dialog bigPic;
    /**
     * True from the moment a request is sent until its callback returns, so scrolling cannot start
     * a second request for the same page.
     */
    private boolean isLoading;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reputation);
        // productId must be read before initData sends the first request, and initView must build
        // the adapter before any response can append to it.
        beforeInit();
        initView();
        initListener();
        initData();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // The dialog is only created in showBigPic, so it may still be null; dismissing it keeps
        // it from outliving the activity's window.
        if(bigPic != null){
            bigPic.dismiss();
        }
    }

    private void beforeInit()
    {
        productId = getIntent().getStringExtra("productId");
    }

    @Override public void onClick(View view)
    {

    }

    private void initView()
    {
        tvPercent = (TextView) findViewById(R.id.tv_reputation_percent);
        star1 = (TImageView) findViewById(R.id.star_image1);
        star2 = (TImageView) findViewById(R.id.star_image2);
        star3 = (TImageView) findViewById(R.id.star_image3);
        star4 = (TImageView) findViewById(R.id.star_image4);
        star5 = (TImageView) findViewById(R.id.star_image5);
        reputationListView = (ListView) findViewById(R.id.list_reputation);
        reputationAdapter = new NewReputationAdapter(this, reputations);
        reputationListView.setAdapter(reputationAdapter);

        // Paging starts at page 1; pageNo is advanced only after a page has arrived.
        pageUtil.setPageNo(page);
        pageUtil.setPageSize(20);
    }

    private void initListener()
    {
        reputationListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch(scrollState)
                {
                    // All three scroll states fall through to the same check, so loading is tried
                    // on every state change.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:         //滚动停止时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //手指触屏滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:        //用户手指离开屏幕，视图在惯性滑动时
                        Log.e("VECN", "getLastVisiblePosition: " +
                                view.getLastVisiblePosition()+" getCount: "+view.getCount()+
                                " getPageNo: "+pageUtil.getPageNo()+" getPageCount: "+pageUtil.getPageCount());
                        // Loads the next page only when no request is running, the last row is
                        // visible and pages remain. With 20 rows, getCount() - 2 is 18, so the
                        // last visible position must be 19. With a page count of 3, pages 1 to 3
                        // load, pageNo then reaches 4, and 4 <= 3 stops further requests.
                        if (!isLoading && view.getLastVisiblePosition() > view.getCount() -2 &&
                                pageUtil.getPageNo() <= pageUtil.getPageCount()) {
                            initData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
    }

    private void initData()
    {
        // Set before the call and cleared in afterGetReputation on both success and failure, so a
        // failed page can be retried by scrolling again.
        isLoading = true;
        ReputationService.getReputationList(this, productId, pageUtil.getPageNo(), pageSize,
                new ReputationService.GetReputationListener()
                {

                    @Override public void beforeGetReputation()
                    {

                        // The blocking loading indicator is shown only while the list is empty;
                        // later pages load while the current rows stay visible.
                        if (reputations.size() <= 0)
                        {
                            showLoading(false);
                        }
                    }

                    @Override
                    public void afterGetReputation(boolean isSuccess, JSONObject json,
                                                   Object object, int pageCount, String totalCount)
                    {
                        if (isSuccess)
                        {
                            Log.e("VECN", "page refresh success");
                            tvPercent.setText(json.optString("ratio") + "%");
                            setStarBar(json.optDouble("avg_point"));
                            // The page count is taken from the first response that reports a
                            // nonzero value and then kept, so later responses do not move the
                            // point where paging stops.
                            if(pageUtil.getPageCount() == 0){
                                pageUtil.setPageCount(pageCount);
                            }

                            // pageNo is advanced only when rows came back; a success without rows
                            // leaves it unchanged, so the next scroll asks for the same page
                            // again.
                            if (object != null)
                            {
                                reputations.addAll((ArrayList<Reputation>) object);
                                reputationAdapter.notifyDataSetChanged();
                                pageUtil.setPageNo(pageUtil.getPageNo() + 1);
                            }
                        }
                        else
                        {
                            // On failure the listener passes an error message in place of the
                            // rows, hence the cast to String.
                            Log.e("error", (String) object);
                        }
                        isLoading = false;
                        hideLoading();
                    }
                });
    }

    private void setStarBar(double avgPoint)
    {
        // Scales the average to tenths and truncates it, so 4.5 gives 45: four full stars and a
        // half one. Only multiples of 5 from 5 to 50 have a case; a value such as 4.3 gives 43,
        // matches none, and the stars keep their current images.
        int temp = (int) (avgPoint * 10);
        switch (temp)
        {
            case 50:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_full);
                star4.setImageResource(R.drawable.starbar_full);
                star5.setImageResource(R.drawable.starbar_full);
                break;
            case 45:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_full);
                star4.setImageResource(R.drawable.starbar_full);
                star5.setImageResource(R.drawable.starbar_half);
                break;
            case 40:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_full);
                star4.setImageResource(R.drawable.starbar_full);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 35:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_full);
                star4.setImageResource(R.drawable.starbar_half);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 30:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_full);
                star4.setImageResource(R.drawable.starbar_empty);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 25:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_half);
                star4.setImageResource(R.drawable.starbar_empty);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 20:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_full);
                star3.setImageResource(R.drawable.starbar_empty);
                star4.setImageResource(R.drawable.starbar_empty);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 15:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_half);
                star3.setImageResource(R.drawable.starbar_empty);
                star4.setImageResource(R.drawable.starbar_empty);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 10:
                star1.setImageResource(R.drawable.starbar_full);
                star2.setImageResource(R.drawable.starbar_empty);
                star3.setImageResource(R.drawable.starbar_empty);
                star4.setImageResource(R.drawable.starbar_empty);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
            case 5:
                star1.setImageResource(R.drawable.starbar_half);
                star2.setImageResource(R.drawable.starbar_empty);
                star3.setImageResource(R.drawable.starbar_empty);
                star4.setImageResource(R.drawable.starbar_empty);
                star5.setImageResource(R.drawable.starbar_empty);
                break;
        }
    }


    /**
     * Pager adapter over a fixed list of views that are built in advance, where the object that
     * stands for each page is the view itself.
     */
    class SimpleAdapter extends PagerAdapter
    {
        private ArrayList<View> mViewList = new ArrayList<View>();

        public SimpleAdapter(ArrayList<View> list)
        {
            mViewList = list;
        }

        @Override
        public int getCount()
        {
            return mViewList.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Because instantiateItem returns the view as its key, the pager matches pages by
            // identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {

            // Reporting every page as gone makes the pager rebuild all of its pages whenever
            // notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;// //表示执行 notifyDataChanged
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = mViewList.get(position);
            // A view can have only one parent, so it is detached first; adding a view that the
            // container still holds would otherwise throw.
            container.removeView(v);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

    }

    /**
     * currentID is handed on to the banner together with the adapter.
     */
    public void showBigPic(List<ImageInfo> imgs, int currentID)
    {
        Log.e("VECN", "commentImageClick: " + currentID);
        // One dialog is reused across calls; only its content view is rebuilt each time.
        if (bigPic == null)
        {
            bigPic = new Dialog(context, R.style.dialog_loaing2);
            bigPic.setCanceledOnTouchOutside(true);
            bigPic.setCancelable(true);
        }

        // A freshly inflated layout replaces the previous content, so the pages from an earlier
        // call are dropped.
        View viewToLoad = LayoutInflater.from(context).inflate(R.layout.productviewpager, null);
        bigPic.setContentView(viewToLoad);
        // With a null or empty list the dialog still opens, showing the bare layout and no banner
        // adapter.
        if(imgs != null && imgs.size() > 0) {
            ArrayList<View> viewList = new ArrayList<View>();
            for(ImageInfo info : imgs) {
                ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.comment_banner_item, null);
                VolleyTool.getInstance(context).displayImage(info.getImg(), imageView);
                viewList.add(imageView);
                // Tapping any of the full-size images closes the dialog.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bigPic != null) {
                            bigPic.dismiss();
                        }
                    }
                });
            }

            SimpleAdapter adapter = new SimpleAdapter(viewList);
            Banner banner = (Banner) viewToLoad.findViewById(R.id.banner);
            banner.setAdapter(adapter,currentID);
        }

        bigPic.show();
    }
}
