// 替代 Universal Image Loader（应用使用的改版）的 cache.disc.naming.Md5FileNameGenerator：文件名为缓存键的 MD5（十六进制）。
package com.nostra13.universalimageloader.cache.disc.naming;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(StandardCharsets.UTF_8));
            // Writes zero-padded hex here, while the public library class writes the MD5 in base
            // 36.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
