// 替代 Universal Image Loader（应用使用的改版）的 cache.disc.impl.UnlimitedDiskCache：不限大小的磁盘缓存目录。
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public class UnlimitedDiskCache implements DiskCache {

    private final File cacheDir;

    public UnlimitedDiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }
}
