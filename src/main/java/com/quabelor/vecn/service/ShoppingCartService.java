/*
 * Talks to the shopping-cart endpoints and keeps the app-wide cart state in BaseApplication in
 * step with the server. Every request carries the user's access token plus signed ver, app and
 * timestamp parameters, calls the listener's before hook, then sends through HttpManger and
 * answers in the after hook. addToCart appends the added item to BaseApplication.normal_goods.
 * getCartData_new replaces the normal and sea product and goods lists and cart_info from a full
 * cart fetch, and modifyCartDataByOne updates only cart_info. getListCartProduct flattens products
 * into their goods for those lists.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.util.Log;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.CartGood;
import com.quabelor.vecn.model.CartInfo;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.url.BaseUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车相关
 */
public class ShoppingCartService  {

    /**
     *添加单品
     * @param context
     * @param product
     * @param listener
     */
    public static void addToCart(final Context context,final CartGood product, final CartListener listener){

        RequestParams params = new RequestParams();
        List<CartGood> products = new ArrayList<CartGood>();
        // A quantity of 0 is sent as 1; this also changes the caller's CartGood object.
        if (product.getNum() == 0) {
            product.setNum(1);
        }
        products.add(product);
        // serializeNulls keeps null fields in the JSON as explicit nulls instead of dropping them,
        // and the single item is sent as a one-element array.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(products);
        params.addQueryStringParameter("json", json);
        // The request is built and sent only when UserService.isNeedLogin returns true; otherwise
        // nothing is sent and the listener is never called.
        if(UserService.isNeedLogin(context)){
            params.addQueryStringParameter("accessToken",BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            // api_sign covers exactly the parameters added before it, so it must stay the last one
            // added.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            if(listener!=null){
                listener.beforeModifyCart();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_SHOPING_URL+ "?c=shoping&a=addtocart", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("addtocart", responseInfo.result);
                    try {
                        JSONObject jobj = new JSONObject(responseInfo.result);
                        if (jobj != null) {

                            // An expired token is recognised by code 10003 or by the desc text. In
                            // this branch, the listener gets afterModifyCart with false. If desc is
                            // missing and the code is not 10003, getString throws and the catch
                            // reports false.
                            if (jobj.get("code").equals("10003") || jobj.getString("desc").contains("令牌错误或过期")) {
                                UIUtil.toast(context, "用户登录信息过期，请重新登录！");
                                // After an expired token the stored login is cleared, then
                                // isNeedLogin is called again and its result is ignored.
                                CacheService.cleanLoginUser(context);
                                UserService.isNeedLogin(context);
                                if (listener != null) {
                                    listener.afterModifyCart(false, jobj);
                                }
                            } else if (jobj.get("code").equals("00000")) {
                                // The added item is appended to the shared list without checking
                                // for an existing entry, so the same item added twice appears
                                // twice until the next full cart fetch replaces the list.
                                BaseApplication.normal_goods.add(product);


                                if (listener != null) {
                                    listener.afterModifyCart(true, jobj);
                                }
                            } else {
                                if (listener != null) {
                                    listener.afterModifyCart(false, jobj);
                                }
                            }

                        }

                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.afterModifyCart(false, null);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (listener != null) {
                        listener.afterModifyCart(false, null);
                    }
                }

                @Override
                public boolean onBeforeSuccess() {
                    return true;
                }
            });
        }
    }



    /**
     * 获取购物车数据接口
     *
     * @param listener   接口监听器.
     */
    public static void getCartData_new(final Context context ,final GetCartListener listener) {


        RequestParams params = new RequestParams();
        Log.i("VECN","user: " + BaseApplication.getUser_2());
        // With no logged-in user nothing is sent and the listener is never called.
        if(BaseApplication.getUser_2() != null){
            params.addQueryStringParameter("accessToken",BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            if(listener!=null){
                listener.beforeModifyCart();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_SHOPING_URL + "?c=shoping&a=get_User_Cart", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("getCartData_new_result",responseInfo.result);
                    // The four shared lists are emptied as soon as any response arrives, so a
                    // server error or an unparsable body leaves the cart empty rather than holding
                    // the previous contents; a network failure leaves them untouched.
                    BaseApplication.normal_products.clear();
                    BaseApplication.normal_goods.clear();
                    BaseApplication.sea_products.clear();
                    BaseApplication.sea_goods.clear();
                    try {

                        JSONObject jobj = new JSONObject(responseInfo.result);

                        if (jobj != null) {

                            if (jobj.getString("code").equals("00000")) {
                                Log.e("products",jobj.getString("products"));
                                // cart_info is parsed from the whole response object, not from a
                                // sub-field.
                                BaseApplication.cart_info = CartInfo.parseModel(jobj.toString(),CartInfo.class);

                                // Both products and sea_products must be present: getString throws
                                // on a missing key and the catch reports failure, with the lists
                                // already cleared.
                                List<CartProduct> MODEL_PRODUCTS = CartProduct.parseList(jobj.getString("products"), new TypeToken<List<CartProduct>>() {});
                                List<CartProduct> MODEL_SEA_PRODUCTS = CartProduct.parseList(jobj.getString("sea_products"), new TypeToken<List<CartProduct>>() {});

                                if (MODEL_PRODUCTS != null) {
                                    BaseApplication.normal_products.addAll(MODEL_PRODUCTS);
                                    // Each product's goods are flattened into the matching goods
                                    // list, with positions numbered within each product.
                                    BaseApplication.normal_goods.addAll(getListCartProduct(MODEL_PRODUCTS));
                                }

                                if (MODEL_SEA_PRODUCTS != null) {
                                    BaseApplication.sea_products.addAll(MODEL_SEA_PRODUCTS);
                                    BaseApplication.sea_goods.addAll(getListCartProduct(MODEL_SEA_PRODUCTS));
                                }

                                // The listener hears of success only when at least one list parsed
                                // to non-null; if both are null, no after call is made.
                                if ((MODEL_PRODUCTS != null|| MODEL_SEA_PRODUCTS != null ) && listener != null ) {
                                    listener.afterModifyCart(true,jobj);
                                }
                            } else {
                                if (listener != null) {

                                    // Failures pass Boolean false as the second argument while
                                    // success passes the JSONObject, so listeners must check flag
                                    // before casting.
                                    listener.afterModifyCart(false, false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.afterModifyCart(false, false);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (listener != null) {
                        listener.afterModifyCart(false, false);
                    }
                }

                @Override
                public boolean onBeforeSuccess() {
                    return context !=null;
                }
            },true);
        }
    }

    /**
     * Sends one edited cart item and, on success, replaces cart_info from the response; the four
     * item lists are left as they were.
     */
    public static void modifyCartDataByOne(final Context context ,CartGood product, final CartListenerByOne listener){
        RequestParams params = new RequestParams();
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<CartGood> products = new ArrayList<CartGood>();

        products.add(product);
        String json = gson.toJson(products);
        params.addQueryStringParameter("json", json);
        if(BaseApplication.getUser_2() != null){
            params.addQueryStringParameter("accessToken",BaseApplication.getUser_2().getAccessToken());
            // A separate time parameter holding the current milliseconds is sent along with
            // timestamp, and both are covered by the signature added last.
            params.addQueryStringParameter("time", String.valueOf(new Date().getTime()));
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

            if(listener!=null){
                listener.beforeModifyCart();
            }
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_SHOPING_URL + "?c=shoping&a=cart_edit_new", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("edit_cart_result: ",responseInfo.result);
                    try {
                        JSONObject jobj = new JSONObject(responseInfo.result);
                        if (jobj != null) {
                            // Every code other than "00000", including 10003, reports false with a
                            // null object and shows no toast.
                            if (jobj.get("code").equals("00000")) {
                                BaseApplication.cart_info = CartInfo.parseModel(jobj.toString(),CartInfo.class);
                                if (listener != null) {
                                    listener.afterModifyCart(true,jobj);
                                }
                            } else {
                                if (listener != null) {
                                    listener.afterModifyCart(false, null);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.afterModifyCart(false, null);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (listener != null) {
                        listener.afterModifyCart(false, null);
                    }
                }

                @Override
                public boolean onBeforeSuccess() {
                    return context != null;
                }
            },true);
        }
    }


    /**
     * 把购物车商品列表展开为单品列表，并给每个单品设置其在所属商品中的位置
     *
     * @param cartProducts  购物车商品列表.
     */
    public static List<CartGood> getListCartProduct(List<CartProduct> cartProducts) {
        // Returns a new list, which is empty for null or empty input. Positions restart at 0 for
        // each product: products with 2 and 3 goods give 5 goods with positions 0, 1, 0, 1, 2.
        // setPosition changes the CartGood objects held in each product's orders array, since
        // Arrays.asList wraps that array.
        List<CartGood> cartProductList = new ArrayList<CartGood>();

        List<CartGood> cartProductList_tmp = new ArrayList<CartGood>();
        if(cartProducts!=null&&cartProducts.size()>0){
            for (int m = 0; m < cartProducts.size(); m++) {

                // The scratch list is reused for each product; clearing it is safe because addAll
                // has already copied its references into the result.
                cartProductList_tmp.clear();
                if(cartProducts.get(m).getOrders() != null && cartProducts.get(m).getOrders().length > 0){
                    cartProductList_tmp.addAll(Arrays.asList(cartProducts.get(m).getOrders()));
                    for (int b=0;b<cartProductList_tmp.size();b++){
                        cartProductList_tmp.get(b).setPosition(b);
                    }
                    cartProductList.addAll(cartProductList_tmp);
                }
            }
        }
        return cartProductList;
    }

    /**
     * Used by addToCart; on failure jobj is the server response when one was parsed, or null after
     * a network or parse error.
     */
    public interface CartListener{
            public void  afterModifyCart(boolean flag, JSONObject jobj);
            public void beforeModifyCart();
        }

    /**
     * Used by modifyCartDataByOne; jobj is non-null only on success.
     */
    public interface CartListenerByOne{
        public void  afterModifyCart(boolean flag,JSONObject jobj);
        public void beforeModifyCart();
    }

    /**
     * Used by getCartData_new; the object is the response JSONObject on success and Boolean false
     * on failure.
     */
    public interface GetCartListener{
        public void  afterModifyCart(boolean flag, Object objec);
        public void beforeModifyCart();
    }


}
