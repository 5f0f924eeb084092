/*
 * Holds the share fields passed to show and hands them to ShareService.shareImage. This happens
 * immediately for a recognised app key, or later when a target button in the bottom dialog is
 * tapped. onClick handles the three share buttons, the cancel button and the layout root, and
 * dismisses the dialog after any of them.
 */
package com.quabelor.vecn.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.quabelor.vecn.R;
import com.quabelor.vecn.service.LoginService.Type;
import com.quabelor.vecn.service.ShareService;

/**
 * 实现了一个分享至第三方的框框
 * 外部调用都是一句话
 * 使用方法 ：new ShareDialog(context).show(title,content,url,image,app);5个参数
 * app 传值为 "weixin" , "pengyouquan" ,  "weibo" 时直接分享, 传其他值 为显示dialog
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View mShareLayout;
    private String title;
    private String content;
    private String url;
    private String imageUrl;

    public ShareDialog(Context context) {
        super(context, R.style.DialogStyleBottom);

        this.context = context;
        // The layout is inflated without a parent; initPop later installs it as the dialog's
        // content.
        mShareLayout = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        initPop();
        initListener();
    }

    /**
     * 设置分享框出现在屏幕底部，点击外部可关闭
     */
    private void initPop() {
        setContentView(mShareLayout);
        getWindow().setWindowAnimations(R.style.AnimBottom);//自定义底部出来动画
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 监听下点击事件
     */
    private void initListener() {
        mShareLayout.findViewById(R.id.button_wetchat_m).setOnClickListener(this);
        mShareLayout.findViewById(R.id.button_wechat).setOnClickListener(this);
        mShareLayout.findViewById(R.id.button_sina).setOnClickListener(this);
        mShareLayout.findViewById(R.id.cancle).setOnClickListener(this);

        // Clicks on the bare root area reach onClick and only dismiss. Taps outside the window
        // cancel it through setCanceledOnTouchOutside.
        mShareLayout.setOnClickListener(this);
    }

    public void show(String title, String content, String url, String imageUrl) {
        show(title, content, url, imageUrl,"");
    }

    /**
     * The fields are stored before branching so later button clicks share these values. A null or
     * unknown app key matches no branch and shows the dialog.
     */
    public void show(String title, String content, String url, String imageUrl, String app) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;

        Type type = null;
        if("weixin".equals(app)) {
            type = Type.WEIXIN;
        } else if("pengyouquan".equals(app)) {
            type = Type.WXMOMENT;
        } else if("weibo".equals(app)) {
            type = Type.SINA;
        }

        if(null != type) {
            ShareService.shareImage(context, type, content, url, title, imageUrl);
            // dismiss also hides a dialog still open from an earlier call.
            this.dismiss();
        } else {
            // The isShowing check avoids showing an open dialog twice. Any exception from show is
            // logged instead of thrown.
            if (!isShowing()) {
                try {
                    show();                                                 //显示分享出来
                } catch (Exception e) {
                    Log.e("VECN", "share dialog error: " + e.getMessage());
                }
            }
        }

    }

    /**
     * 点击分享按钮后分享，任何点击都会关闭对话框
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sina:
                ShareService.shareImage(context, Type.SINA, content, url, title, imageUrl);

                break;
            case R.id.button_wechat:
                ShareService.shareImage(context, Type.WEIXIN, content, url, title, imageUrl);

                break;
            case R.id.button_wetchat_m:
                ShareService.shareImage(context, Type.WXMOMENT, content, url, title, imageUrl);

                break;
        }
        // Cancel and the root layout match no case and reach only this dismiss, without sharing.
        dismiss();
    }
}
