/*
 * Checks whether a string is an 11-digit mobile number or a landline number, using two precompiled
 * regexes.
 */
package com.belravia.baselibs.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ImportCsvValidate {
    /**
     * Eleven digits: a 1, then 3-9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * An optional area code (0 plus 2-3 digits, optional hyphen), then 7-8 digits not starting
     * with 0; e.g. 010-12345678.
     */
    private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    /**
     * 是否为手机号或固定电话
     */
    public static boolean isPhoneOrTel(String s) {
        return s != null && (MOBILE.matcher(s).matches() || TEL.matcher(s).matches());
    }
}
