package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform (no registry serves ShareSDK): its name.
 */
public class QQ {

    public static final String NAME = "QQ";
}
