/*
 * Formats price and rating strings for display, falling back to the input whenever it cannot be
 * read as a number.
 */
package com.quabelor.vecn.utils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 价格格式化
 */
public class Util {

    /**
     * 两位小数，如 12.5 -> "12.50"
     */
    public static String formatPrice(double price) {
        // Locale.US keeps '.' as the decimal separator whatever the device language, so 12.5 never
        // shows as "12,50".
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * 两位小数；null 为 "0.00"，不是数字时原样返回
     */
    public static String formatPrice(String price) {
        if (price == null) {
            return formatPrice(0d);
        }
        try {
            // Surrounding spaces are trimmed, so " 12.5 " gives "12.50"; "abc" goes to the catch
            // and comes back unchanged.
            return formatPrice(Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * 一位小数，如 8 -> "8.0"
     */
    public static String formatPointOne(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    public static String formatPointOne(String value) {
        try {
            // Catching Exception also covers null, which comes back as null.
            return formatPointOne(Float.parseFloat(value.trim()));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 去掉小数末尾的 0，整数价格不带小数，如 "59.00" -> "59"，"59.90" -> "59.9"
     */
    public static String formatIntPrice(String price) {
        try {
            // toPlainString avoids the exponent form: "100.00" strips to 1E+2 but prints as "100";
            // null or non-numeric text is returned as given.
            return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return price;
        }
    }
}
