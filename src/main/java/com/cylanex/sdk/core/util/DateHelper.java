/*
 * Converts between Date and text. All-digit input is read as an epoch timestamp, and anything else
 * is parsed with a SimpleDateFormat pattern that is built anew on each call.
 */
package com.cylanex.sdk.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期帮助类
 */
public class DateHelper {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * 解析时间戳：10位以内的数字按秒，更长的按毫秒；不是数字时按"yyyy-MM-dd"解析；无法解析时为null
     */
    public static Date findDateByTimestamp(String timestamp) {
        return findDateByTimestamp(timestamp, DEFAULT_PATTERN);
    }

    /**
     * 数字按时间戳解析（同上），否则按pattern解析；无法解析时为null
     */
    public static Date findDateByTimestamp(String value, String pattern) {
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.matches("\\d+")) {
            long time = Long.parseLong(text);
            // "1700000000" has 10 digits and is scaled from seconds to milliseconds; a 13-digit
            // value is used as is.
            return new Date(text.length() <= 10 ? time * 1000L : time);
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        // A null date gives an empty string rather than an exception; the Long overload applies
        // the same rule to null millis.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Long millis, String pattern) {
        return millis == null ? "" : formatDate(new Date(millis), pattern);
    }
}
