/*
 * Turns the raw Alipay result string into a message for the user from its resultStatus and memo
 * fields.
 */
package com.quabelor.vecn.utils.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：把 resultStatus={..};memo={..};result={..} 转成可读的提示
 */
public class Result {

    private String resultStatus;
    private String memo;

    public Result(String raw) {
        resultStatus = value(raw, "resultStatus");
        memo = value(raw, "memo");
    }

    private static String value(String raw, String key) {
        if (raw == null) {
            return null;
        }
        // The value runs up to the first '}', and a missing key gives null, which getResult treats
        // as an unknown status.
        Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(raw);
        return m.find() ? m.group(1) : null;
    }

    public String getResult() {
        if ("9000".equals(resultStatus)) {
            return "支付成功";
        } else if ("8000".equals(resultStatus)) {
            return "支付结果确认中";
        } else if ("6001".equals(resultStatus)) {
            return "支付已取消";
        } else if ("6002".equals(resultStatus)) {
            return "网络连接出错";
        } else if ("4000".equals(resultStatus)) {
            return "支付失败";
        }
        // An unknown status uses the memo, so status 5000 with memo "abc" shows "abc"; with no
        // memo it shows "支付失败".
        return memo != null && memo.length() > 0 ? memo : "支付失败";
    }
}
