// 替代 Universal Image Loader（应用使用的改版）的 cache.disc.naming.FileNameGenerator：由缓存键生成磁盘缓存文件名。
package com.nostra13.universalimageloader.cache.disc.naming;

public interface FileNameGenerator {
    String generate(String imageUri);
}
