// 替代 Universal Image Loader（应用使用的改版）的 cache.disc.DiskCache：图片磁盘缓存，文件放在 getDirectory() 目录下（文件名由 FileNameGenerator 生成）。
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public interface DiskCache {
    File getDirectory();
}
