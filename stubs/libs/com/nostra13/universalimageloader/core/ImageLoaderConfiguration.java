// 替代 Universal Image Loader（应用使用的改版）的 core.ImageLoaderConfiguration 及其 Builder：线程池、内存缓存、磁盘缓存与下载器设置。
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public final class ImageLoaderConfiguration {

    final int maxImageWidth;
    final int maxImageHeight;
    final int threadPoolSize;
    final int threadPriority;
    final boolean denyCacheImageMultipleSizesInMemory;
    final MemoryCache memoryCache;
    final FileNameGenerator fileNameGenerator;
    final QueueProcessingType tasksProcessingType;
    final DiskCache diskCache;
    final ImageDownloader downloader;
    final boolean writeLogs;

    private ImageLoaderConfiguration(Builder b) {
        maxImageWidth = b.maxImageWidth > 0 ? b.maxImageWidth : b.context.getResources().getDisplayMetrics().widthPixels;
        maxImageHeight = b.maxImageHeight > 0 ? b.maxImageHeight : b.context.getResources().getDisplayMetrics().heightPixels;
        threadPoolSize = b.threadPoolSize;
        threadPriority = b.threadPriority;
        denyCacheImageMultipleSizesInMemory = b.denyCacheImageMultipleSizesInMemory;
        if (b.memoryCache != null) {
            memoryCache = b.memoryCache;
        } else {
            int size = b.memoryCacheSize;
            if (size <= 0) {
                int percentage = b.memoryCacheSizePercentage > 0 ? b.memoryCacheSizePercentage : 12;
                // The fallback is 12% of the runtime heap limit, while Universal Image Loader uses
                // an eighth of the app's memory class.
                size = (int) (Runtime.getRuntime().maxMemory() / 100 * percentage);
            }
            memoryCache = new LruMemoryCache(size);
        }
        // MD5 file names are the default here, while Universal Image Loader defaults to
        // HashCodeFileNameGenerator, so cache file names differ.
        fileNameGenerator = b.fileNameGenerator != null ? b.fileNameGenerator : new Md5FileNameGenerator();
        tasksProcessingType = b.tasksProcessingType;
        diskCache = b.diskCache != null ? b.diskCache
                : new UnlimitedDiskCache(new File(b.context.getCacheDir(), "uil-images"));
        downloader = b.downloader != null ? b.downloader : new BaseImageDownloader(b.context, 5000, 20000);
        writeLogs = b.writeLogs;
    }

    public static class Builder {
        private final Context context;
        private int maxImageWidth;
        private int maxImageHeight;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private boolean denyCacheImageMultipleSizesInMemory;
        private MemoryCache memoryCache;
        private int memoryCacheSize;
        private int memoryCacheSizePercentage;
        private FileNameGenerator fileNameGenerator;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private DiskCache diskCache;
        private ImageDownloader downloader;
        private boolean writeLogs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * 没有 setChangeSize 时，解码后的图片不小于此宽高即可
         */
        public Builder memoryCacheExtraOptions(int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {
            maxImageWidth = maxImageWidthForMemoryCache;
            maxImageHeight = maxImageHeightForMemoryCache;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            denyCacheImageMultipleSizesInMemory = true;
            return this;
        }

        /**
         * 设置后 memoryCacheSize / memoryCacheSizePercentage 不再起作用
         */
        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            // Zero or negative sizes are accepted, while Universal Image Loader throws
            // IllegalArgumentException for them.
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder memoryCacheSizePercentage(int availableMemoryPercent) {
            // There is no range check, while Universal Image Loader throws
            // IllegalArgumentException outside 0 < percent < 100.
            memoryCacheSizePercentage = availableMemoryPercent;
            return this;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        /**
         * 给定的 DiskCache 自己决定大小（UnlimitedDiskCache 不限），此值不起作用
         */
        public Builder diskCacheSize(int maxCacheSize) {
            // The argument is ignored, while Universal Image Loader builds a size-limited
            // LruDiskCache from it when no disk cache is given.
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
            this.tasksProcessingType = tasksProcessingType;
            return this;
        }

        public Builder diskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder imageDownloader(ImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        public Builder writeDebugLogs() {
            writeLogs = true;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
