/*
 * Supplies the request timestamp and the api_sign value that callers add as the last query
 * parameters.
 */
package com.quabelor.vecn.service;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 接口签名：api_sign 是已加入的参数（含 timestamp）按顺序拼成 name=value&name=value 后的 MD5。
 * 签名不用密钥，服务端不校验它。
 */
public class ApiEncryptService {

    /**
     * 当前时间（秒）
     */
    public static long lastTimeStamp() {
        // Integer division truncates, so 1999 ms gives 1; the same second on two calls gives the
        // same timestamp.
        return System.currentTimeMillis() / 1000;
    }

    public static String getApiSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            // '&' goes only between pairs, so [ver=1.0, app=android] becomes
            // "ver=1.0&app=android"; the list order is the signing order, and a null value is
            // signed as "name=".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        return MD5(sb.toString());
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the signed byte non-negative (-1 becomes 255, "ff"), and %02x
                // pads small bytes to two digits (15 becomes "0f").
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these cases are rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
