/*
 * Lists Cate entries as rows with a name and a remote image, or a placeholder when there is no
 * URL. Tapping a type "2" row opens BaseSixthTabActivity on tab 1 with GoodsListFragment's tag and
 * the category id. Tapping a type "1" row, when UserService.isNeedLogin returns true, starts two
 * chained requests. checkUser asks the checkcompete endpoint, and only on status 1 does
 * initFlashData fetch the purchase list, store it in CacheService and open FlashBeginActivity.
 * Each request shows its own spinner and dismisses it on every outcome.
 */
package com.quabelor.vecn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelor.http.HttpManger;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.FlashBeginActivity;
import com.quabelor.vecn.activity.base.BaseSixthTabActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.model.Cate;
import com.quabelor.vecn.model.Product;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.UserService;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CateAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, so later changes to it show up once the adapter is
     * notified.
     */
    private List<Cate> items;
    private Activity context;

    public CateAdapter(Activity context, List<Cate> mItems) {
        this.context = context;
        // Calls toString on mItems, so a null list throws here at construction.
        Log.e("cate_getView1",mItems.toString());
        items = mItems;
    }

    @Override
    public int getCount() {
        Log.e("cate_getView1-getCount",""+items.size());
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets a ViewHolder stored in its tag; a recycled row reuses the one already
        // there.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_cate, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Cate item = items.get(position);
        Log.e("cate_getView2",item.toJsonString());
        holder.getNameView().setText(item.getName());

        // The image view's tag holds the current URL, or "" when there is none, and a null URL
        // shows place_160x160 instead of loading anything.
        if (item.getImgurl() != null) {
            holder.getLogoButton().setTag(item.getImgurl());
            VolleyTool.getInstance(context).displayImage(item.getImgurl(), holder.getLogoButton());
        } else {
            holder.getLogoButton().setTag("");
            holder.getLogoButton().setImageResource(R.drawable.place_160x160);
        }

        // A new listener is attached on every bind and captures the final item, so a recycled row
        // always acts on the item it currently shows. Types other than "1" and "2" do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getType().equals("1")) {
                    if (UserService.isNeedLogin(context)) {
                        checkUser(context);
                    }
                } else if (item.getType().equals("2")) {
                    Intent intent = new Intent();
                    // The category id goes on the intent here; startTabActivity then sets the
                    // target class and the "tab" and "tag" extras on that same intent.
                    intent.putExtra("categoryId", item.getId());
                    CateAdapter.this.startTabActivity(context, 1, GoodsListFragment.TAG, intent);

                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private View baseView;
        private ImageView logoButton;
        private TextView nameView;

        public ViewHolder(View baseView) {
            this.baseView = baseView;
        }

        public ImageView getLogoButton() {
            if (logoButton == null) {
                logoButton = (ImageView) baseView.findViewById(R.id.button_logo);
            }
            return logoButton;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.text_name);
            }
            return nameView;
        }
    }

    //activity跳转

    public void startTabActivity(Activity activity, int tab, String tag, Intent intent) {
        // setClass keeps any extras already on the caller's intent, such as categoryId.
        intent.setClass(activity, BaseSixthTabActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);

    }

    /**
     * 检查是否可以参加活动，可以则加载活动数据并进入活动
     */
    private void checkUser(Context activity) {
        // The dialog can be cancelled, but its cancel listener does nothing, so cancelling only
        // closes the spinner and the request's callbacks still run.
        final ProgressDialog progDialog = new ProgressDialog(activity);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progDialog.setMessage("数据加载中...");
        progDialog.show();

        RequestParams params = new RequestParams();
        // BaseApplication.mUser must be non-null here. api_sign is computed last, so it covers
        // accessToken, ver, app and timestamp but not itself.
        params.addQueryStringParameter("accessToken", BaseApplication.mUser.getAccessToken());
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHAN_URL + "?c=shan&a=checkcompete", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // On status 1, this spinner closes before initFlashData opens its own. On any
                    // other status, including a missing one, which optInt reads as 0, an alert
                    // shows "desc", and the spinner closes only when that alert's button is
                    // tapped.
                    if (obj.optInt("status") == 1) {
                        progDialog.dismiss();
                        initFlashData(activity);
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("提示");
                        dialog.setMessage(obj.optString("desc"));

                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progDialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progDialog.dismiss();
                    Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure also closes the spinner and shows the same load-failure toast.
                progDialog.dismiss();
                Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onBeforeSuccess() {
                // Returns true whenever the context passed to checkUser is non-null.
                if (activity != null) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 获取活动数据
     */
    private void initFlashData(Context activity) {
        // A second spinner, separate from checkUser's, that stays up while the purchase list
        // loads.
        final ProgressDialog progDialog = new ProgressDialog(activity);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progDialog.setMessage("数据加载中...");
        progDialog.show();

        // Unlike checkUser, this request carries no accessToken, so the signature covers only ver,
        // app and timestamp.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(activity, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOP_URL + "?a=purchase", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // The call counts as a success only when "code" equals the string "00000"; any
                    // other value leads to the "not started" alert.
                    if (obj.opt("code").equals("00000")) {
                        String productString = obj.optString("deal");
                        // The "deal" string is parsed into a List of Product through Gson's
                        // TypeToken and handed to CacheService. Whether to open the next screen is
                        // then decided by CacheService.productList being non-empty.
                        CacheService.saveFlashBuyProduct(Product.parseList(productString, new TypeToken<List<Product>>() {
                        }));
                        if (!CacheService.productList.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClass(activity, FlashBeginActivity.class);
                            activity.startActivity(intent);
                            progDialog.dismiss();
                        } else {
                            progDialog.dismiss();
                            Toast.makeText(activity, "暂无活动商品", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("提示");
                        dialog.setMessage("闪购活动还未开始！");
                        // The button closes both the alert and the loading spinner.
                        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progDialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progDialog.dismiss();
                    Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the spinner closes and a load-failure toast appears, with
                // no retry.
                progDialog.dismiss();
                Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onBeforeSuccess() {
                // Gives the same non-null check on the passed context as in checkUser.
                if (activity != null) {

                    return true;
                }
                return false;
            }
        });
    }

}
