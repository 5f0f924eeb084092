/*
 * Lists the signed-in user's saved addresses and runs in one of two modes picked by the "isSelect"
 * intent extra. In selection mode, tapping a row hands that address back to the caller and closes
 * the screen. In management mode, tapping a row opens the edit screen and a long press asks to
 * delete it. The addresses list is owned here and shared by reference with the adapter, so the
 * fetch and delete callbacks change it in place and then call notifyDataSetChanged. Returning from
 * the add or edit screen with result code 0 and data triggers a fresh fetch.
 */
package com.quabelor.vecn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.AddressAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.model.Address;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
*管理地址
* */
public class ManageAddressActivity extends BaseFragmentActivity implements AddressAdapter.onLongClick, AddressAdapter.onmItemClick {

    private ListView addressListView;
    private List<Address> addresses;
    private TitleBar titlebar;
    private AddressAdapter mAddressAdapter;
    /**
     * True when the caller wants an address picked; read once from the intent in initView and
     * fixed for the life of the screen.
     */
    private boolean isSelect;
    /**
     * Index of the marked address in selection mode, -1 in management mode; reset to 0 after
     * returning from the edit screen.
     */
    private int selected;

    public ManageAddressActivity() {
        // Created before initView because the adapter is built around this very list object, and
        // later updates mutate it rather than replace it.
        addresses = new ArrayList<Address>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_address);
        MobclickAgent.onEvent(this, "page_order_address");
        // initView must run before initListener, which registers callbacks on the adapter that
        // initView creates.
        initView();
        initListener();
        getAddressData();
    }

    private void initView() {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        addressListView = (ListView) findViewById(R.id.address_list);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        if (isSelect)
            titlebar.setTitle("地址选择");
        else
            titlebar.setTitle("地址管理");
        // Example: opened for selection with "position" 2, the third row is marked; without the
        // extra it defaults to 0, and management mode passes -1 so no row is marked.
        selected = isSelect ? getIntent().getIntExtra("position", 0) : -1;
        mAddressAdapter = new AddressAdapter(context, addresses, selected);
        addressListView.setAdapter(mAddressAdapter);
    }

    private void initDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要删除此条地址？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddress(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void initListener() {
        findViewById(R.id.address_manage_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageAddressActivity.this, ModifyAddressActivity.class);
                intent.putExtra("status", true);
                startActivityForResult(intent, 0);
            }
        });
        mAddressAdapter.setClickListener(this);
        // Long-press deletion is only wired in management mode; onLongItemClick checks the mode
        // again as well.
        if (!isSelect)
            mAddressAdapter.setLongClickListener(this);
    }

    /**
     * 获取地址数据
     */
    private void getAddressData() {
        showLoading(true); //显示加载框
        RequestParams params = new RequestParams();
        // The token is only added for a signed-in user; otherwise the request goes out without it.
        if(BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken",BaseApplication.getUser_2().getAccessToken());
        }
        params.addQueryStringParameter("ver","1.0");
        params.addQueryStringParameter("app","android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // The signature is computed from the query parameters present at this moment, so it has to
        // be added after every other parameter.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_USER_URL + "?a=getaddress&c=user", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //先不显示管理地址
                findViewById(R.id.address_manage_layout).setVisibility(View.GONE);
                findViewById(R.id.address_list).setVisibility(View.GONE);
                Gson gson = new GsonBuilder().serializeNulls().create();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getString("code").equals("00000")) { //接口返回数据正确
                        // getString throws JSONException when the "addresses" key is absent, which
                        // lands in the catch block with the old list left as it was.
                        List<Address> paddresses = gson.fromJson(object.getString("addresses"), new TypeToken<List<Address>>() {
                        }.getType());
                        // Clearing before addAll makes a refetch replace the rows instead of
                        // appending to them, while keeping the same list object the adapter holds.
                        if (addresses.size() > 0)
                            addresses.clear();
                        addresses.addAll(paddresses);
                        if (isSelect && selected < addresses.size()) {
                            Intent intent = new Intent(ManageAddressActivity.this, CartOrderActivity.class);
                            // selected must index the freshly loaded list. An empty list, or a
                            // position past its end, skips this block.
                            intent.putExtra("address", (Serializable) addresses.get(selected));
                            // Marks the row and pre-sets the result, so even if the user leaves
                            // with Back instead of tapping, the caller still receives the address
                            // at this index.
                            mAddressAdapter.setDefault_position(selected);
                            setResult(0, intent);
                        }
                    }
                    // These lines are reached whether or not the code was "00000". A
                    // JSONException shows both views from the catch below.
                    findViewById(R.id.address_manage_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.address_list).setVisibility(View.VISIBLE);
                    mAddressAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    findViewById(R.id.address_manage_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.address_list).setVisibility(View.VISIBLE);
                }
                // Reached after both the normal path and the JSONException path, so the loading
                // view is closed either way.
                hideLoading();  //隐藏加载框
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideLoading();
            }

            @Override
            public boolean onBeforeSuccess() {
                return true;
            }
        }, true);
    }

    /**
     * The id is read at the given index before anything else, so the position must be valid for
     * the current list; with no signed-in user nothing is sent and no message is shown.
     */
    private void deleteAddress(final int postion) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id",addresses.get(postion).getId());
        if(BaseApplication.getUser_2() != null){
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver","1.0");
            params.addQueryStringParameter("app","android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
            showLoading(false);
            HttpManger.HttpSend(context,HttpRequest.HttpMethod.GET, BaseUrl.BASE_USER_URL+"?a=deladdress&c=user",params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        if (object != null) {
                            if (object.getString("code").equals("00000")) {
                                Log.e("deleteAddress", object.toString());
                                // On success the entry at the captured index is removed locally,
                                // without a refetch, and the adapter redraws.
                                addresses.remove(postion);
                                mAddressAdapter.notifyDataSetChanged();
                                UIUtil.toast(ManageAddressActivity.this, "删除地址成功");
                            } else {
                                Log.e("deleteAddress", object.toString());
                                UIUtil.toast(ManageAddressActivity.this, "删除地址失败");
                            }
                        }
                        hideLoading();
                    } catch (JSONException e) {
                        // A body that is not JSON counts as a failure and shows the same message
                        // as a non-"00000" code.
                        e.printStackTrace();
                        hideLoading();
                        UIUtil.toast(ManageAddressActivity.this, "删除地址失败");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                    UIUtil.toast(context,"删除失败");
                }

                @Override
                public boolean onBeforeSuccess() {
                    return ManageAddressActivity.this != null;
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches from this screen use request code 0; any return with result code 0 and
        // non-null data refetches. selected is reset to 0 so that, in selection mode, the first
        // address of the new list becomes the pre-set result.
        if (resultCode == 0 && data != null) {
            selected = 0;
            getAddressData();
        }
    }

    @Override
    public void onLongItemClick(int position) {
        // The mode is checked here too, so a long press reported in selection mode does nothing.
        if (!isSelect)
            initDeleteDialog(position);
    }

    @Override
    public void onItemClick(int position) {
        if (isSelect) {
            // Selection mode: the address and its index go back under "address" and "position",
            // the same key initView reads, and the screen closes at once.
            selected = position;
            Intent intent = new Intent(this, CartOrderActivity.class);
            intent.putExtra("address", addresses.get(position));
            intent.putExtra("position", position);
            setResult(0, intent);
            finish();
        } else {
            // Management mode: opens the editor with "IsModify" set, whereas the add button sends
            // "status"; the editor's result comes back through onActivityResult.
            Intent intent = new Intent(ManageAddressActivity.this, ModifyAddressActivity.class);
            intent.putExtra("IsModify", true);
            intent.putExtra("position", position);
            intent.putExtra("address", addresses.get(position));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so each stretch in the foreground is bracketed by
        // one start and one end.
        TCAgent.onPageEnd(context, "page_order_address");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(context, "page_order_address");
    }
}
