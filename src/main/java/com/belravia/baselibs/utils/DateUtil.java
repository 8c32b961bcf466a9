/*
 * Formats and parses dates with SimpleDateFormat under Locale.CHINA, and turns dates into epoch
 * milliseconds.
 */
package com.belravia.baselibs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTimeWithFormart(Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /**
     * 按格式解析日期，失败返回null
     */
    public static Date stringToDate(String s, String pattern) {
        if (s == null) {
            return null;
        }
        try {
            // Parse errors and invalid patterns both end in the catch below and return null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 毫秒数，null时为0
     */
    public static long getMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }
}
