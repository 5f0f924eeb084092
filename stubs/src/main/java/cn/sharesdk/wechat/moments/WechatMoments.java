package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.utils.WechatHelper;

/**
 * Stand-in for ShareSDK's WeChat Moments platform (no registry serves ShareSDK): its name and
 * share content.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends WechatHelper.ShareParams {
    }
}
