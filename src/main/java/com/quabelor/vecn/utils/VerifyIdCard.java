/*
 * Accepts a 15- or 18-character ID number when its layout, its birth date and, for 18 characters,
 * its check character all agree.
 */
package com.quabelor.vecn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验：18 位（第 18 位为 ISO 7064 MOD 11-2 校验码，可为 X）或 15 位，出生日期须是真实的、不晚于今天的日期
 */
public class VerifyIdCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean verify(String id) {
        if (id == null) {
            return false;
        }
        // Upper-casing lets a lowercase x pass as the check character.
        id = id.trim().toUpperCase();
        if (id.matches("\\d{15}")) {
            // A 15-digit number holds a two-digit year, so "19" is put in front; such dates always
            // fall in 1900 or later.
            return isBirthday("19" + id.substring(6, 12));
        }
        // The first 17 characters are digits by this pattern, which the sum below relies on.
        if (!id.matches("\\d{17}[0-9X]") || !isBirthday(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum modulo 11 indexes the code string; a sum of 189 gives 189 % 11 = 2, so the last
        // character must be 'X'.
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as February 30 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Today counts as valid, since midnight today is not after now; "19000101" passes
            // because "1900" is its prefix, while "18991231" sorts below.
            return !date.after(new Date()) && yyyyMMdd.compareTo("1900") > 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
