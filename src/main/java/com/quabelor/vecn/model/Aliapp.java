/*
 * Carries the fields of a payment order, and getNewOrderInfo joins ten of them into one string of
 * key="value" pairs separated by &. The sign and sign_type fields have getters and setters but are
 * not appended to that string.
 */
package com.quabelor.vecn.model;

import com.quabelor.model.JSONModel;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 支付宝订单参数
 */
public class Aliapp extends JSONModel implements Serializable {

    private String partner;
    private String out_trade_no;
    private String subject;
    private String body;
    private String total_fee;
    private String notify_url;
    private String service;
    private String _input_charset;
    private String payment_type;
    private String seller_id;
    private String sign;
    private String sign_type;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String get_input_charset() {
        return _input_charset;
    }

    public void set_input_charset(String _input_charset) {
        this._input_charset = _input_charset;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    /**
     * 拼接支付宝订单参数
     */
    public String getNewOrderInfo() {
        StringBuilder sb = new StringBuilder();
        // Keys go in a fixed order, each value wrapped in double quotes without escaping; a null
        // field becomes the text null, as in partner="null".
        sb.append("partner=");
        sb.append("\"" + partner + "\"");
        sb.append("&out_trade_no=");
        sb.append("\"" + out_trade_no + "\"");
        sb.append("&subject=");
        sb.append("\"" + subject + "\"");
        sb.append("&body=");
        sb.append("\"" + body + "\"");
        sb.append("&total_fee=");
        sb.append("\"" + total_fee + "\"");
        sb.append("&notify_url=");
        // Only notify_url is URL-encoded, using the one-argument URLEncoder.encode; for example
        // a=1&b becomes a%3D1%26b, so its own & and = cannot split the pairs.
        sb.append("\"" + URLEncoder.encode(notify_url) + "\"");
        sb.append("&service=" + "\"" + service + "\"");
        sb.append("&_input_charset=" + "\"" + _input_charset + "\"");
        sb.append("&payment_type=" + "\"" + payment_type + "\"");
        sb.append("&seller_id=");
        sb.append("\"" + seller_id + "\"");

        // Example: partner p1 and out_trade_no n1 give a string starting
        // partner="p1"&out_trade_no="n1"&subject= and ending with the seller_id pair.
        return new String(sb);
    }
}
