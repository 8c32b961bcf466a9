// 替代 Universal Image Loader（应用使用的改版）的 core.download.BaseImageDownloader：
// http/https 用 HttpURLConnection 下载，其它地址（file、content、android.resource 或本地路径）从本机读取。
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader implements ImageDownloader {

    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        String lower = imageUri.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return getStreamFromNetwork(imageUri, extra);
        }
        if (imageUri.startsWith("/")) {
            return new FileInputStream(imageUri);
        }
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(imageUri));
        if (in == null) {
            throw new IOException("无法读取 " + imageUri);
        }
        return in;
    }

    /**
     * 下载网络图片；响应码不是 200 时抛出 IOException。
     */
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // There is no manual redirect loop, so an http-to-https redirect fails here, unlike
        // Universal Image Loader.
        HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("图片下载失败，响应码 " + code + "：" + imageUri);
        }
        return new BufferedInputStream(conn.getInputStream());
    }
}
