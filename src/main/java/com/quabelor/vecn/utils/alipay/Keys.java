package com.quabelor.vecn.utils.alipay;

/**
 * 这里是支付宝公钥私钥配置类
 */
public final class Keys {

    //商户PID
    public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
    //商户收款账号
    public static final String DEFAULT_SELLER = "seller@shop.example";
    // 商户私钥，pkcs8格式
    public static final String PRIVATE = "";
    // 支付宝公钥
    public static final String PUBLIC = "";
}
