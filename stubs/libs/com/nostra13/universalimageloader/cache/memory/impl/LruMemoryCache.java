// 替代 Universal Image Loader（应用使用的改版）的 cache.memory.impl.LruMemoryCache：按字节数限制大小的 LRU 内存缓存。
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;

public class LruMemoryCache implements MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public LruMemoryCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // Null input returns false here, while the public library class throws
        // NullPointerException.
        if (key == null || value == null) {
            return false;
        }
        cache.put(key, value);
        return true;
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }

    @Override
    public Collection<String> keys() {
        return new ArrayList<String>(cache.snapshot().keySet());
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
