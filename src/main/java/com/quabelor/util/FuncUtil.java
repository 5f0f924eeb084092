/*
 * Two stateless helpers: one measures how wide text would draw with a TextView's paint, the other
 * parses a date string by a pattern into epoch milliseconds.
 */
package com.quabelor.util;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FuncUtil {

    /**
     * 文字按 textView 的画笔绘制出的宽度（px）
     */
    public static float getTextViewLength(String text, TextView textView) {
        return textView.getPaint().measureText(text);
    }

    /**
     * 按 pattern 解析的时间（毫秒），解析失败为 0
     */
    public static long parseToTimeStamp(String date, String pattern) {
        // A null date and a string that does not match the pattern both give 0.
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
