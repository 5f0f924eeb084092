/*
 * Shows a paged list of brands, optionally filtered by a guide id taken from the arguments, and
 * opens a brand's target link when its row is tapped. onCreate starts loading page 1 through
 * initData when no data is held. onActivityCreated attaches the adapter to that same mData list,
 * so rows appended by getdata appear after notifyDataSetChanged. onScroll asks for the next page
 * when fewer than three rows remain below the visible ones. It uses isLoading to avoid overlapping
 * requests and mPageFailed to retry a page that failed. The inflated view is kept in mView and
 * reused when the view is recreated.
 */
package com.quabelor.vecn.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.PageUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.BrandListAdapter;
import com.quabelor.vecn.model.Brand;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrandListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static String TAG = BrandListFragment.class.getName();

    private ListView mListView;

    private View mView;
    /**
     * Last first-visible position reported by onScroll; isViewBeingDragged reads it.
     */
    private int currentFirstVisibleItem = 0 ;
    private BrandListAdapter mAdapter;

    private List<Brand> mData = new ArrayList<>();

    private PageUtil mPageUtil;

    /**
     * True while a request is in flight; onScroll starts no other request until a callback clears
     * it.
     */
    private boolean isLoading = false;

    /**
     * Set when the last request failed, either on the network or with a non-success code, so the
     * next scroll retries that page instead of advancing.
     */
    private boolean mPageFailed = false;

    /**
     * Reused buffer for getLocationInWindow, where index 1 holds the y coordinate in the window.
     */
    private final int[] mViewLocationResult = new int[2];

    public static final String BUNDLE_FRAGMENT_GUIDE = "guideId";

    private String mGuideId;

    public BrandListFragment() {

    }

    public static BrandListFragment newInstance(String guideId) {

        BrandListFragment fragment = new BrandListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_FRAGMENT_GUIDE, guideId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and kept, so a fragment that returns gets back the same
        // list with its loaded rows.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_brand_list, null);
            mListView = (ListView) mView.findViewById(R.id.listview);
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Loads only when nothing is held yet and arguments exist; an instance made without
        // arguments loads nothing here.
        if(mData.size() <= 0 && bundle != null){
            mGuideId = bundle.getString(BUNDLE_FRAGMENT_GUIDE);
            initData();
        }
    }

    public void initData(){
        // Starts over at page 1; the success callback also clears mData whenever page 1 comes
        // back.
        mData.clear();
        mPageUtil = new PageUtil();
        mPageUtil.setPageNo(1);
        getdata();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        mAdapter = new BrandListAdapter(getActivity(), mData);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);
    }


    private void getdata() {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", String.valueOf(mPageUtil.getPageNo()));
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // The signature is computed over the parameters added so far (page, ver, app, timestamp);
        // guideId is appended after signing.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        if(!TextUtils.isEmpty(mGuideId)){
            params.addQueryStringParameter("guideId", mGuideId);
        }

        // Both flags are set before sending, and both callbacks clear isLoading.
        isLoading = true;
        mPageFailed = false;
        HttpManger.HttpSend(getActivity(), HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?c=brand", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {

                isLoading = false;

                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);

                    // The code "00000" marks success; any other code marks the page as failed so
                    // it is requested again.
                    if (jsonObject.getString("code").equals("00000")) {

                        if (1 == mPageUtil.getPageNo()) {
                            mData.clear();
                        }
                        jsonObject = jsonObject.getJSONObject("data");
                        List<Brand> listBrand = Brand.parseList(jsonObject.getString("brand"), new TypeToken<List<Brand>>() {
                        });

                        // Example: on page 3 with total_page "3", 3 >= 3 marks the last page, and
                        // onScroll stops fetching.
                        mPageUtil.setLastPage(mPageUtil.getPageNo() >= Integer.parseInt(jsonObject.optString("total_page")) ? true : false);
                        mData.addAll(listBrand);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        mPageFailed = true;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                isLoading = false;
                mPageFailed = true;

            }

            @Override
            public boolean onBeforeSuccess() {
                return true;
            }
        }, true);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are subtracted to index the adapter; a tap
        // on a header gives a negative value and is ignored.
        position = position - mListView.getHeaderViewsCount();
        if(position >= 0){
            Brand brand = (Brand) mAdapter.getItem(position);
            if(!TextUtils.isEmpty(brand.getTargetUrl())){
                // The brand name is URI-encoded before it is appended to the target URL as the
                // title parameter.
                Nav.from(getActivity()).toUri(brand.getTargetUrl() + "&title=" + Uri.encode(brand.getName()));
                TalkingDataAppCpa.onCustEvent3();
            }

        }
    }


    /**
     * True when the list sits at its very top. An absent or empty list counts as true. Otherwise
     * it is true only when position 0 is first visible and its top is at or below the list's top
     * in window coordinates. Example: list top at y=200 and first child at y=180 means the list is
     * partly scrolled, so the result is false.
     */
    public boolean isViewBeingDragged() {

        // An absent or empty list counts as being at the top
        boolean hasTop = true;
        long beginTime = System.currentTimeMillis();
        if (mListView != null) {
            if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty()) {
                hasTop = false;
                if (currentFirstVisibleItem == 0) {
                    mListView.getLocationInWindow(mViewLocationResult);
                    int listViewTop = mViewLocationResult[1];
                    View view = mListView.getChildAt(0);
                    if (view != null) {
                        view.getLocationInWindow(mViewLocationResult);
                        hasTop = mViewLocationResult[1] >= listViewTop;
                    }
                }
            }
        }

        return hasTop;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        if (!mPageUtil.isLastPage() && !isLoading) {
            // Fires when the last visible row is within the final three. Example: with 20 items,
            // 15 first visible and 3 visible, 18 > 17 loads more.
            if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
                // The page number is advanced before the request because getdata reads it, unless
                // the previous request failed, in which case the same page is requested again.
                if (!mPageFailed) {
                    mPageUtil.setPageNo(mPageUtil.getNextPage());
                }
                getdata();
            }
        }
    }

    public void setSelection(int position){
        mListView.setSelection(position);
    }

    /**
     * Detaches the kept view from its old container so that onCreateView can return it to a new
     * one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
