/*
 * Keeps one process-wide in-memory LRU cache of bitmaps by string key. The cache is sized to an
 * eighth of the VM heap limit and evicts the least recently used entries when full.
 */
package com.belravia.baselibs.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（最大内存的1/8）
 */
public class LruCacheUtils {
    private static LruCacheUtils instance;
    private final LruCache<String, Bitmap> cache;

    private LruCacheUtils() {
        // The budget is in KB; e.g. a 256MB heap limit gives 262144 / 8 = 32768 KB.
        int size = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are charged in KB, the same unit as the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Created lazily under the class lock, so every caller shares one cache.
     */
    public static synchronized LruCacheUtils newInstances() {
        if (instance == null) {
            instance = new LruCacheUtils();
        }
        return instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, not replaced.
        if (key != null && bitmap != null && cache.get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : cache.get(key);
    }

    public Bitmap removeImageCache(String key) {
        return key == null ? null : cache.remove(key);
    }

    public void clearCache() {
        cache.evictAll();
    }
}
