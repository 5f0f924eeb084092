/*
 * Shares a title, text, link and optional image to WeChat, WeChat Moments or Sina Weibo through
 * ShareSDK. shareImage runs on an AsyncTask: it downloads the image to one fixed file on external
 * storage and tags the link with a utm_medium value per platform. It then calls share for the two
 * WeChat targets, or starts SinaShareActivity for Weibo. share fills the platform's ShareParams
 * and attaches one listener whose callbacks report to an optional ShareResult or show toasts. The
 * context must be an Activity, since both paths cast it to post work to the UI thread.
 */
package com.quabelor.vecn.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.BitmapUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.activity.SinaShareActivity;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享
 *
 */
public class ShareService {

    /**
     * share_url 特殊需要在用ShareSDK分享的时候URL包含某些特殊参数，所以统一处理
     * @param type
     * @param content
     * @param share_url
     * @param title
     * @param imageUrl
     */
    public static void shareImage(final Context context, final LoginService.Type type, final String content, final String share_url, final String title, final String imageUrl){

        // All work runs off the UI thread, including the image download and the wait below; the
        // share call and the activity start are also made from this background thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {

                String imagePath = null;
                boolean isUrlOk = false;
                if(imageUrl!= null && !"null".equals(imageUrl)){
                    // The image is used only if the string contains an http or https scheme
                    // followed by host labels joined by dots; find() matches anywhere in the
                    // string. A null or the literal string "null" skips the image.
                    Pattern p = Pattern.compile("https?://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
                    Matcher matcher = p.matcher(imageUrl);
                    isUrlOk = matcher.find();
                }

                if(isUrlOk){
                    // Every share writes to this same file, replacing the previous image.
                    imagePath = "/sdcard/vecn/share/share.jpg";//仍然先写死路径

                    final Bitmap src = BitmapUtil.getBitmapByUrl(imageUrl);
                    // This fallback fetches through Volley on the UI thread. The file is saved
                    // inside that listener's callback, and this method waits for it before sharing.
                    if(src == null){
                        final CountDownLatch latch = new CountDownLatch(1);
                        // A one-element array lets the anonymous listener report back, since
                        // captured locals must be final.
                        final boolean[] saved = new boolean[1];
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VolleyTool.getInstance(context).getmImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                        // Volley's ImageLoader first answers with b true and a
                                        // null bitmap when the image is not cached, so only a real
                                        // bitmap or a later null answer releases the latch;
                                        // otherwise the wait would end before the download
                                        // finished.
                                        if(imageContainer.getBitmap() != null){
                                            BitmapUtil.saveBitmap(imageContainer.getBitmap(),"/sdcard/vecn/share/","share.jpg",100);
                                            saved[0] = true;
                                            latch.countDown();
                                        }else if(!b){
                                            latch.countDown();
                                        }
                                    }
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        latch.countDown();
                                    }
                                });
                            }
                        });
                        try {
                            // Blocks until the listener counts down; an interrupt also ends the
                            // wait, and saved then stays false unless it was already set.
                            latch.await();
                        } catch (InterruptedException e) {
                        }
                        if(!saved[0]){
                            // With no saved bitmap the share goes ahead without an image rather
                            // than pointing at the fixed path.
                            imagePath = null;
                        }
                    }else{
                        BitmapUtil.saveBitmap(src,"/sdcard/vecn/share/","share.jpg",100);
                    }
                }

                String url="";
                // A null link becomes empty, so the string handling below never sees null; content
                // is used as given.
                String URL = share_url==null?"":share_url;
                String CONTENT =content;

                switch (type){
                    case WEIXIN:    //微信 (from 链接)

                        // The fragment is split off before the tag and reattached after it: a link
                        // p?id=1#top becomes p?id=1&utm_medium=weixin#top, and a link p with no
                        // query becomes p?&utm_medium=weixin.
                        if(URL.contains("#")){
                            url = URL.substring(URL.indexOf("#"));
                            URL = URL.substring(0,URL.indexOf("#"));
                        }
                        if(URL.contains("?")){
                            URL = URL + "&utm_medium=weixin";
                        }else{
                            URL = URL + "?&utm_medium=weixin";
                        }
                        URL = URL + url;
                        share(context, type, content, URL, title, imagePath, null);
                        break;
                    case WXMOMENT:  //微信朋友圈 （from 链接）

                        // The same split and reattach as the WeChat case, with
                        // utm_medium=pengyouquan.
                        if(URL.contains("#")){
                            url = URL.substring(URL.indexOf("#"));
                            URL = URL.substring(0,URL.indexOf("#"));
                        }
                        if(URL.contains("?")){
                            URL = URL + "&utm_medium=pengyouquan";
                        }else{
                            URL = URL + "?&utm_medium=pengyouquan";
                        }
                        URL = URL + url;
                        share(context, type, content, URL, title, imagePath, null);
                        break;
                    case SINA:      //微博 (from 内容)

                        if(URL.contains("#")){
                            url = URL.substring(URL.indexOf("#"));
                            URL = URL.substring(0,URL.indexOf("#"));
                        }
                        // Unlike the WeChat cases, a link without a query gets ?utm_medium=weibo
                        // with no leading ampersand.
                        if(URL.contains("?")){
                            URL = URL + "&utm_medium=weibo";
                        }else{
                            URL = URL + "?utm_medium=weibo";
                        }

                        // The query is rebuilt: the link is cut just after the first ?, then each
                        // distinct parameter name is appended once, its decoded value re-encoded
                        // in UTF-8 with the unreserved set and joined by &. A name repeated in the
                        // query keeps only its first value, so a=1&a=2 becomes a=1.
                        Uri uri = Uri.parse(URL);
                        URL = URL.substring(0, URL.indexOf("?") + 1);
                        Set<String> set = uri.getQueryParameterNames();
                        for (String key : set) {
                            String value = uri.getQueryParameter(key);
                            URL += (key + "=" + URLEncodedUtils.urlencode(value, Charset.forName("UTF-8"), URLEncodedUtils.UNRESERVED, false)) + "&";
                        }
                        // Drops the trailing & left by the loop; the loop runs at least once
                        // because utm_medium was just added to the query.
                        URL = URL.substring(0, URL.length() - 1);

                        URL = URL + url;

                        Log.e("VECN","finalUrl: " + URL);
                        Intent intent = new Intent(context,SinaShareActivity.class);
                        // The post text is the content with the final link appended; the link,
                        // image path and title are also passed separately to SinaShareActivity.
                        intent.putExtra("content",CONTENT + URL);
                        intent.putExtra("url",URL);
                        intent.putExtra("imagePath",imagePath);
                        intent.putExtra("title",title);
                        context.startActivity(intent);
                        break;
                }

                return null;
            }
        }.execute();
    }

    /**
     * Starts a share on the chosen platform and reports the outcome through shareResult when it is
     * given, or through toasts otherwise. Each callback posts its work to the UI thread before
     * touching shareResult or showing a toast. A cancel is reported as an error. Types other than
     * the three handled ones send nothing and never call back.
     */
    public static void share(final Context context, LoginService.Type type,final String content,final String url, final String title, final String imagePath , final ShareResult shareResult) {

        //抽取的回调
        final PlatformActionListener actionListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, final Throwable throwable) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(shareResult != null){
                            shareResult.onError();
                        }else{
                            // Without a ShareResult, a failure shows a generic toast when the
                            // WeChat package is installed and a missing-client toast when it is
                            // not, whichever platform was used.
                            if(AndroidUtil.checkApkExist(context,"com.tencent.mm")){
                                UIUtil.toast(context, "分享失败");
                                Log.e("ShareService","error_msg:" + throwable.getMessage());
                            }else{
                                UIUtil.toast(context, "您未安装微信客户端");
                            }
                        }
                    }
                });
            }

            @Override
            public void onComplete(final Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(shareResult != null){
                            shareResult.onComplete();
                        }else{
                            // Weibo completions show no success toast here.
                            if(!(SinaWeibo.NAME.equals(platform.getName()))){
                                UIUtil.toast(context, "分享成功");
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(shareResult != null){
                            shareResult.onError();
                        }else{
                            UIUtil.toast(context, "分享失败");
                        }
                    }
                });
            }
        };

        switch (type) {
            case WEIXIN: { //微信分享

                final WechatHelper.ShareParams sp            = new Wechat.ShareParams();

                sp.shareType = 4;
                sp.title = title;
                sp.text  = content;

                Platform platf            = ShareSDK.getPlatform(context, Wechat.NAME);
                if (url != null) {
                    // Only a leading https is rewritten, so a link starting with https is sent
                    // starting with http, while any later https inside the link is kept.
                    String replaceUrl = url.replaceFirst("^https", "http");
                    sp.url = replaceUrl;
                }
                if (imagePath != null) {
                    sp.imagePath = imagePath;
                }

                platf.setPlatformActionListener(actionListener);
                platf.share(sp);
                break;
            }
            case WXMOMENT: { //微信朋友圈分享

                final WechatHelper.ShareParams momentSp = new WechatMoments.ShareParams();

                Platform platf = ShareSDK.getPlatform(context, WechatMoments.NAME);

                momentSp.shareType = 4;
                momentSp.title    = title;
                momentSp.text = content;
                if (url != null) {
                    String replaceUrl = url.replaceFirst("^https", "http");
                    momentSp.url = replaceUrl;
                }
                if (imagePath != null) {
                    momentSp.imagePath = imagePath;
                }

                platf.setPlatformActionListener(actionListener);
                platf.share(momentSp);
                break;
            }
            case SINA: { //分享到新浪微博
                // Weibo gets only the text and image; url and title are not set on its params.
                Platform.ShareParams weiboSp = new SinaWeibo.ShareParams();
                Platform platf = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                weiboSp.text    = content;
                if (imagePath != null) {
                    weiboSp.imagePath = imagePath;
                }

                platf.setPlatformActionListener(actionListener);

                platf.share(weiboSp);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Optional outcome callback for share; when supplied it replaces the toasts, and a cancel is
     * reported as onError.
     */
    public interface ShareResult{
        public void onError();
        public void onComplete();
    }
}
