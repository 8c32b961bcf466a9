/*
 * Adds no behaviour of its own. It passes the context and both timeouts straight to the library's
 * BaseImageDownloader.
 */
package com.belravia.user.libs.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器，连接超时与读取超时由UserApplication传入（毫秒）
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
