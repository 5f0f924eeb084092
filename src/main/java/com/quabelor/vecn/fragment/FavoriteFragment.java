/*
 * Shows the user's favorite products in a list and keeps it in step with FavEvent posts from the
 * event bus. The fragment registers on the bus in onActivityCreated and unregisters in onDestroy.
 * initData loads the list through CollectService when online and replaces the list contents with
 * the result. An event carrying a product inserts it at the event's position; an event without one
 * removes that position.
 */
package com.quabelor.vecn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.util.ConnectionUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.FavListAdapter;
import com.quabelor.vecn.event.FavEvent;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.CollectService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面描述：我的收藏
 */
public class FavoriteFragment extends BaseFragment {

    public static String TAG = FavoriteFragment.class.getName();

    private Activity activity;

    private ListView listView;

    private FavListAdapter adapter;

    private List<Product> list = new ArrayList<Product>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_favorite, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // 友盟
        MobclickAgent.onEvent(activity, "page_wish_list");

        // The guard avoids registering twice when onActivityCreated runs again for the same
        // instance.
        if (!EventBusManager.getEventBust().isRegistered(this)) {
            EventBusManager.getEventBust().register(this);
        }
        initView();
        initData();
    }

    /**
     * 触发页面操作的事件
     *
     * @param event
     */
    public void onEventMainThread(FavEvent event) {
        // A null product means removal at event.position. ArrayList remove and add with an index
        // throw IndexOutOfBoundsException if the position is out of range.
        if (event.product == null) {
            list.remove(event.position);
            adapter.notifyDataSetChanged();
        }else{
            list.add(event.position, event.product);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated so the bus drops its reference to this
        // fragment.
        EventBusManager.getEventBust().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        getView().findViewById(R.id.back).setOnClickListener(this);

        listView = (ListView) getView().findViewById(R.id.list);
        adapter = new FavListAdapter(activity, this, list);
        listView.setAdapter(adapter);

        TextView text = new TextView(activity);
        text.setText("您还未收藏过商品~");
        text.setGravity(Gravity.CENTER);
        listView.setEmptyView(text);
    }

    /**
     * 获取收藏数据
     */
    private void initData() {
        if (ConnectionUtil.haveConnection(getActivity())) {
            showHoldLoading();
            CollectService.getCollect(activity, new CollectService.CollectListener() {
                @Override
                public void getMyData(Object object) {

                }

                @Override
                public void getData(Object object) {
                    // A null result leaves the current list untouched; otherwise the list is
                    // replaced by the result.
                    if(object != null){
                        list.clear();
                        list.addAll((List) object);
                        adapter.notifyDataSetChanged();
                    }
                    // 判断有无收藏
                    View view = getView();
                    // The view may be gone by the time the callback arrives, so it is checked
                    // before the empty marker is toggled.
                    if(view != null && adapter.getCount() == 0){
                        view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else if(view != null){
                        view.findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                    // Runs whether or not data arrived, so the loading overlay never stays up
                    // after a callback.
                    hideHoldLoading();
                }
            });
        } else {
            // Offline, only the toast appears; no loading overlay was shown, so there is nothing
            // to hide.
            UIUtil.toast(getActivity(), "无网络状态，请检查网络");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is Activity.RESULT_CANCELED. Returning with that code reloads the
        // favorites, and the results replace the current list.
        if (resultCode == 0) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back closes the whole host activity, not just this fragment.
                activity.finish();
                break;
        }
    }
}
