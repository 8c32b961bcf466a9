/*
 * Loads an image from a url into an ImageView's background with Volley and keeps a copy on disk.
 * loadImage first looks under Constant.PIC_CACHE_PATH for a file named by the MD5 of the url plus
 * ".png" and uses it if present. Otherwise it queues a request, and on success it sets the
 * background and writes the bitmap using a pool of eight threads. The Volley queue is only created
 * by the private constructor, so getNewInstance must have run before loadImage.
 */
package com.belravia.user.libs.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.Md5Util;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载类
 */

public class DownLoadUtils {
    private static DownLoadUtils downLoadUtils;
    private static RequestQueue mQueue;
    /**
     * Eight threads handle disk writes, so saving a bitmap stays off the main thread where Volley
     * delivers its responses.
     */
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(8);

    private DownLoadUtils() {
        mQueue = Volley.newRequestQueue(BaseApplication.application);
    }

    public static DownLoadUtils getNewInstance() {
        // A lazy singleton; the first call also builds mQueue on the application context.
        if (downLoadUtils == null) {
            downLoadUtils = new DownLoadUtils();
        }
        return downLoadUtils;
    }

    /**
     * 通过传过来的 url下载一个图片设置给 imageview的 background ，缓存这幅图片
     * 下载类库 Volley
     *
     * @param url          要下载的图片
     * @param imageView    imageView
     * @param defaultImage 默认图片
     */
    public static void loadImage(String url, final ImageView imageView, int defaultImage) {
        String filename = Md5Util.getMD5Str(url);
        File file = new File(Constant.PIC_CACHE_PATH, filename + ".png");
        if (file.exists()) {
            imageView.setBackground(new BitmapDrawable(BaseApplication.application.getResources(), file.getAbsolutePath()));
        } else {
            // A maxWidth and maxHeight of 0 ask Volley for the image at full size, decoded as
            // RGB_565 at 2 bytes per pixel.
            ImageRequest imageRequest = new ImageRequest(
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(final Bitmap response) {
                            imageView.setBackground(new BitmapDrawable(BaseApplication.application.getResources(), response));
                            fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapUtils.writeBitmapToFile(response, Constant.PIC_CACHE_PATH, filename);
                                }
                            });
                        }
                    }, 0, 0, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the default goes to the image resource, not the
                            // background, so any earlier background stays.
                            imageView.setImageResource(defaultImage);
                        }
                    });
            mQueue.add(imageRequest);
        }
    }
}
