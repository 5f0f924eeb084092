/*
 * Keeps app state between runs in one SharedPreferences file, plus an in-memory flash-sale product
 * list. saveLoginUser writes the login fields one key at a time, cleanLoginUser removes them and
 * getLoginUser rebuilds them into the application's current user, so the three must use the same
 * keys. The other methods come in write/read pairs for search history (as JSON text), the isSeem
 * flag, a filter int and sex/birth strings. Every write goes through commit, which writes
 * synchronously before the method returns.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.FlashProduct;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.model.UserAge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 这个类是用来获取缓存数据的
 */
public class CacheService {

    /**
     * Every method opens the preferences file by this name, so changing it leaves data stored
     * under the old name unread.
     */
    private static final String SETTING_PREFERNECES = "setting_preferneces";

    /**
     * Public, shared state: saveFlashBuyProduct refills this same list instance, so code holding a
     * reference to it sees the new contents.
     */
    public static List<FlashProduct> productList = new ArrayList<>();

    /**
     * 在内存中缓存闪购商品列表.
     */
    public static void saveFlashBuyProduct(List<FlashProduct> products) {
        // Clearing first means a null argument leaves the list empty rather than keeping the
        // previous products.
        productList.clear();
        if (products != null) {
            productList.addAll(products);
        }
    }


    public static void saveSearchHistory(Context context, List<String> searchHistory) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();

        // The whole list is stored as one JSON array string, e.g. ["milk","toy"], and
        // getSearchHistory hands back that raw text for the caller to parse.
        JSONArray wordArray = new JSONArray(searchHistory);
        editor.putString("search_history", wordArray.toString());
        editor.commit();
    }


    public static String getSearchHistory(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);

        // Returns an empty string when nothing has been saved, and an empty string is not JSON
        // array text, so that case has to be handled before parsing.
        return prefs.getString("search_history", "");
    }

    /***
     * 存储登陆用户的信息.
     * 1、Context上下文
     * 2、User用户对象
     */
    public static void saveLoginUser(Context context, User user) {
        // The in-memory user is replaced first, so it is current even before the preferences are
        // committed.
        BaseApplication.setUser(user);

        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userId", user.getUserId());
        editor.putString("phone", user.getPhone());
        editor.putString("userName", user.getUserName());
        editor.putString("nickName", user.getNickName());
        editor.putString("imageUrl", user.getImageUrl());
        editor.putString("accessToken", user.getAccessToken());
        editor.putString("babyType", user.getBabyType());
        // When session_id is null no write happens, so a session_id stored by an earlier login
        // stays in the file.
        if (user.getSession_id() != null) {
            editor.putString("session_id", user.getSession_id());
        }

        editor.commit();
    }

    /**
     * 清空登陆用户的信息.1、Context上下文
     */
    public static void cleanLoginUser(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes the same eight keys saveLoginUser writes, so afterwards getLoginUser finds no
        // accessToken and sets the user to null.
        editor.remove("userId");
        editor.remove("phone");
        editor.remove("userName");
        editor.remove("nickName");
        editor.remove("imageUrl");
        editor.remove("accessToken");
        editor.remove("session_id");
        editor.remove("babyType");

        editor.commit();
    }


    /***
     * 获取登陆用户的信息.
     * 1、Context上下文
     */
    public static void getLoginUser(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        // A missing or empty accessToken counts as logged out, whatever the other stored fields
        // hold.
        if (TextUtils.isEmpty(prefs.getString("accessToken", ""))) {
            BaseApplication.setUser(null);
        } else {
            User sUser = new User();
            sUser.setUserId(prefs.getString("userId", ""));
            sUser.setPhone(prefs.getString("phone", ""));
            sUser.setUserName(prefs.getString("userName", ""));
            sUser.setNickName(prefs.getString("nickName", ""));
            sUser.setImageUrl(prefs.getString("imageUrl", ""));
            sUser.setBabyType(prefs.getString("babyType", ""));
            sUser.setAccessToken(prefs.getString("accessToken", ""));
            // Any field that was never stored comes back as an empty string, not null.
            sUser.setSession_id(prefs.getString("session_id", ""));
            BaseApplication.setUser(sUser);
            // Sets the stored token again, this time on the object getUser_2 returns after
            // setUser.
            BaseApplication.getUser_2().setAccessToken(prefs.getString("accessToken", ""));
        }
    }

    /***
     * 获取账单，
     */
    public static Order getBill(Context context, String orderId) {
            SharedPreferences prefs = context
                    .getSharedPreferences(SETTING_PREFERNECES,
                            Context.MODE_APPEND);

        Order sOrder = null;
            // The order id itself is used as the preference key. An absent or empty entry makes
            // the method return null, otherwise the stored text is parsed into an Order.
            if (TextUtils.isEmpty(prefs.getString(orderId, ""))) {

            } else {
                String data =prefs.getString(orderId, "");
                sOrder = Order.parseModel(data, Order.class);
            }
            return sOrder;
    }


    /*
    设置isSeem状态.
    * 1、Context上下文
    */
    public static void setSeem(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        // Only ever set to true here, so isSeem reports false until this has been called once.
        editor.putBoolean("isSeem", true);
        editor.commit();
    }

    /*
  读取isSeem状态.
  * 1、Context上下文
  */
    public static boolean isSeem(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        return prefs.getBoolean("isSeem", false);

    }

    //记录用户的筛选状态。
    public  static  void setUserFilter(Context context, int value){
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("filter", value);
        editor.commit();
    }


    public  static int getUserFilter (Context context){
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        // Defaults to 0 when no filter has been stored.
        return prefs.getInt("filter", 0);
    }


    /**
     * 记录用户筛选的性别和生日。
     * 1、Context上下文
     * 2、UserAge对象
     */
    public static void setUserAge(Context context, UserAge userAge) {
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        // userAge must be non-null, as both getters are called on it.
        editor.putString("sex", userAge.getSex());
        editor.putString("birth", userAge.getBirth());
        editor.commit();
    }

    public static  UserAge getUserAge(Context context){
        SharedPreferences prefs = context
                .getSharedPreferences(SETTING_PREFERNECES,
                        Context.MODE_APPEND);
        UserAge userAge = new UserAge();
        // Both fields default to the string "0" when setUserAge has never been called, so the
        // returned object is never null.
        userAge.setSex(prefs.getString("sex", "0"));
        userAge.setBirth(prefs.getString("birth", "0"));

        return userAge;

    }


}
