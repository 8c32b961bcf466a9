/*
 * Loads a themed drawable resource and saves a bitmap as a PNG file, creating the target folder
 * when it is missing.
 */
package com.belravia.baselibs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {
    /**
     * 读取图片资源（位图、矢量图均可）
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    /**
     * 把图片保存为 dir/fileName.png
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        // Returns false only when the folder is absent and cannot be created.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // The ".png" suffix is appended here; e.g. fileName "a" writes dir/a.png.
            out = new FileOutputStream(new File(folder, fileName + ".png"));
            // PNG is lossless, so the quality 100 is ignored; the result is compress's own success
            // flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            // The stream is closed on every path, and close errors don't change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
