package cn.sharesdk.wechat.friends;

import cn.sharesdk.wechat.utils.WechatHelper;

/**
 * Stand-in for ShareSDK's WeChat platform (no registry serves ShareSDK): its name and share
 * content.
 */
public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends WechatHelper.ShareParams {
    }
}
