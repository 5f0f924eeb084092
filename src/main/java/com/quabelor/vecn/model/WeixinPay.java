/*
 * Holds payment parameters: an int retcode plus appid, partnerId, prepayid, a package value,
 * noncestr, timestamp and sign as strings. Values are stored exactly as set; no method here
 * formats them, computes sign, or checks sign against the other fields.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;

/**
 * 微信支付参数
 */
public class WeixinPay extends JSONModel implements Serializable {

    /**
     * Primitive int, so an unset return code reads 0 and cannot be told apart from a received 0.
     */
    private int retcode;
    private String appid;
    private String partnerId;
    private String prepayid;
    /**
     * package is a reserved word in Java and cannot name a field; with accessors getmPackage and
     * setmPackage, bean introspection sees a property named mPackage.
     */
    private String mPackage;
    private String noncestr;
    /**
     * Kept as a string, not a number, so any time arithmetic must parse it first.
     */
    private String timestamp;
    private String sign;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getmPackage() {
        return mPackage;
    }

    public void setmPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
