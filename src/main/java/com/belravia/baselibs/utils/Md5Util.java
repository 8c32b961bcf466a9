/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.belravia.baselibs.utils;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class Md5Util {
    /**
     * 32位小写十六进制MD5
     */
    public static String getMD5Str(String s) {
        try {
            // Any failure, including a null input, is rethrown as an unchecked exception.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff prints negative bytes as two digits; e.g. -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
