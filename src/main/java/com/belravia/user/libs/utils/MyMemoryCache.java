/*
 * Adapts Universal Image Loader's MemoryCache interface to an LruCacheUtils obtained from
 * newInstances, passing put, get, remove and clear through to it by key.
 */
package com.belravia.user.libs.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.belravia.baselibs.utils.LruCacheUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 采用第三方的进行处理
 *
 */

public class MyMemoryCache implements MemoryCache{

    /**
     * lruCache工具
     */
    private LruCacheUtils lruCacheUtils;

    /**
     * lruCache工具
     */
    public MyMemoryCache() {
        lruCacheUtils= LruCacheUtils.newInstances();
    }
    @Override
    public boolean put(String key, Bitmap bitmap) {

        lruCacheUtils.addBitmapToMemoryCache(key, bitmap);

        // Reports success whatever the utility does with the bitmap.
        return true;
    }

    @Override
    public Bitmap get(String key) {
        return lruCacheUtils.getBitmapFromMemCache(key);
    }

    @Override
    public Bitmap remove(String key) {
        return lruCacheUtils.removeImageCache(key);
    }

    @Override
    public Collection<String> keys() {
        return  new ArrayList<String>();
    }

    @Override
    public void clear() {
        lruCacheUtils.clearCache();
    }
}
