/*
 * Null-tolerant string helpers for display: empty checks, null-to-empty, two-decimal formatting,
 * phone masking and comma-list cleanup.
 */
package com.belravia.baselibs.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串工具
 */
public class TextUtils {

    /**
     * 是否为空：null或""时返回true
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 是否有内容：不为null且不为""时返回true（与isNull相反）
     */
    public static boolean isNotNull(String s) {
        return !isNull(s);
    }

    /**
     * 显示用文字，null时返回""
     */
    public static String getText(String s) {
        return s == null ? "" : s;
    }

    /**
     * 保留两位小数（四舍五入），如 12.5 → "12.50"
     */
    public static String changeString2(double v) {
        // BigDecimal cannot parse "NaN" or "Infinity", so these values are mapped to "0.00" first.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "0.00";
        }
        // Building from the decimal string keeps 2.675 exact, so it rounds to "2.68"; the raw
        // binary value would round to 2.67.
        return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 文字长度，null时为0
     */
    public static int getLength(String s) {
        return s == null ? 0 : s.length();
    }

    /**
     * 隐藏手机号中间四位，如 138****5678
     */
    public static String hidePhone(String phone) {
        // Values shorter than 11 characters are returned unmasked.
        if (phone == null || phone.length() < 11) {
            return getText(phone);
        }
        // Characters 3-6 are replaced and everything from index 7 on is kept, so longer strings
        // keep their tail.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 整理逗号分隔的字符串：去掉空项以及首尾的逗号，如 ",a,,b," → "a,b"
     */
    public static String filterSplite(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty items, and each remaining item is trimmed; e.g. " a , ,b"
        // becomes "a,b".
        for (String item : s.split(",")) {
            if (item.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item.trim());
            }
        }
        return sb.toString();
    }
}
