/*
 * Signs a user in with a third-party account and then with the app's own server. loginByPlatform
 * has ShareSDK authorize the account and fetch the user. On success, the platform's user id and
 * name are passed to login on the UI thread. login sends them as a signed POST; when the server
 * accepts, it saves the user, loads the shopping cart and closes the screen. Most callbacks cast
 * context to LoginActivity to hide its loading dialog, so the context must be that activity.
 * quickAlipayLoginURL separately builds a signed Alipay authorization URL.
 */
package com.quabelor.vecn.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.activity.LoginActivity;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginService {
    /**
     * The values name the login sources; login turns QQ, WEIXIN, SINA and ALIPAY into the server's
     * type codes.
     */
    public enum Type {
        QQ, WEIXIN, SINA, ALIPAY,WXMOMENT
    }
    
    public static final String ALIPAY_APP_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    public static final String ALIPAY_APP_KEY = "YOUR_ALIPAY_APP_KEY";
    
    /**
     * The parameters are listed in ascending key order, and that exact string with the key
     * appended is MD5-signed. sign and sign_type are appended after signing, so they are not part
     * of what is signed.
     */
    public static String quickAlipayLoginURL() {
        String parameters = "_input_charset=utf-8" + "&partner=" + ALIPAY_APP_PARTNER
                + "&return_url=http://google.com/hello.htm" + "&service=alipay.auth.authorize"
                + "&target_service=user.auth.quick.login";
        return "https://mapi.alipay.com/gateway.do?" + parameters + "&sign="
                + ApiEncryptService.MD5(parameters + ALIPAY_APP_KEY) + "&sign_type=MD5";
        
    }
    
    /**
     * Prints the generated URL when the class is run on its own.
     */
    public static void main(String[] args) {
        System.out.println(quickAlipayLoginURL());
    }
    
    public static void loginByPlatform(final Context context, final Type type) {
        Platform platform = null;
        // Only SINA, QQ and WEIXIN select a platform here.
        switch (type) {
            case SINA:// 新浪微博
                platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                break;
            case QQ:// 腾讯QQ
                platform = ShareSDK.getPlatform(context, QQ.NAME);
                break;
            case WEIXIN:// 微信
                platform = ShareSDK.getPlatform(context, Wechat.NAME);
                break;
			default:
				break;
        }
        Log.e(type.toString(), String.valueOf(platform.isValid()));
        // A platform already holding an authorization is cleared first, so each login asks the
        // user to authorize again and reports a fresh account.
        if (platform.isValid()) {
            platform.removeAccount();
        }
        // showUser starts authorization and the user-info request; its outcome arrives through the
        // listener set below.
        platform.showUser(null);
        platform.SSOSetting(true);
        platform.setPlatformActionListener(new PlatformActionListener() {
            
            // Listener callbacks come from the SDK rather than the UI thread, which is why dialog
            // work and the login call are posted through runOnUiThread.
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (context != null) {
                    UIUtil.toast(context, "授权失败，请重试！");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LoginActivity) context).hideHoldLoading();
                        }
                    });
                    
                }
            }
            
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> data) {
                Log.e("onComplete------------->", "authorized");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getDb() holds the authorized account; its user id becomes the openid
                        // sent to the server.
                        login(context, platform.getDb().getUserId(), platform.getDb().getUserName(),
                                type);
                    }
                });
            }
            
            @Override
            public void onCancel(Platform platform, int action) {
                Log.e("onCancel------------->", "用户取消授权");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) context).hideHoldLoading();
                    }
                });
            }
        });
    }
    
    /**
     * 快速登陆请求
     *
     * @param context
     * @param uid
     * @param name
     * @param type
     */
    public static void login(final Context context, final String uid, final String name,
            Type type) {
        
        
        // source comes from the application's channel value; ver and app are fixed for this
        // client.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("source", BaseApplication.appChanle);
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        
        String url = BaseUrl.BASE_USER_URL + "?c=user&a=huConnection";
        params.addQueryStringParameter("openid", uid);
        // WXMOMENT matches no case, so no type parameter is sent for it.
        switch (type) {
            case QQ:
                params.addQueryStringParameter("type", "qq");
                break;
            
            case WEIXIN:
                params.addQueryStringParameter("type", "wx");
                break;
            case SINA:
                params.addQueryStringParameter("type", "sina");
                break;
            case ALIPAY:
                params.addQueryStringParameter("type", "alipay");
                break;
        }
        params.addQueryStringParameter("name", name);
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // api_sign is computed over all query parameters added so far, including the timestamp
        // just above; a parameter added after this line would be sent unsigned.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("quick_Login", "response received");
                        
                        // Whatever path this block takes, the loading dialog is hidden after it.
                        // On success, afterModifyCart hides it again and finishes the activity
                        // once the cart request answers, whatever its isSuccess value.
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // "00000" marks success; any other code shows the server's desc text
                            // as a toast.
                            if (json.optString("code").equals("00000")) {
                                Log.e("context", "登录成功");
                                final User user = User.parseModel(json.optString("user"), User.class);
                                // Unlike the optString calls, getString throws when accessToken is
                                // missing, which lands in the catch block and shows the retry
                                // toast.
                                user.setAccessToken(json.getString("accessToken"));
                                user.setSession_id(json.optString("session_id"));
                                Log.e("user",user.getUserName());
                                CacheService.saveLoginUser(context, user);
                                ShoppingCartService.getCartData_new(context, new ShoppingCartService.GetCartListener() {
                                    @Override
                                    public void beforeModifyCart() {
                                    }
                                    @Override
                                    public void afterModifyCart(boolean isSuccess, Object data) {
                                        Log.e("context","登陆成功");
                                        ((LoginActivity) context).hideHoldLoading();
                                        ((LoginActivity) context).finish();
                                    }
                                });
                            } else {
                                UIUtil.toast(context, json.optString("desc"));
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIUtil.toast(context, "登录失败，请重试！");
                        }
                        ((LoginActivity) context).hideHoldLoading();
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure only logs and hides the dialog; no message is shown to
                        // the user.
                        Log.e("onFailure", msg);
                        ((LoginActivity) context).hideHoldLoading();
                    }
                    
                    @Override
                    public boolean onBeforeSuccess() {
                       return context !=null;
                    }
                    
                });
    }
    
}
