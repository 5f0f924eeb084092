package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WechatHelper (no registry serves ShareSDK): the share content of the
 * WeChat platforms.
 */
public class WechatHelper {

    public static class ShareParams extends Platform.ShareParams {
        public String title;
        public String url;
        public int shareType;

        @Override
        public String toString() {
            return "title=" + title + ", " + super.toString() + ", url=" + url + ", shareType=" + shareType;
        }
    }
}
