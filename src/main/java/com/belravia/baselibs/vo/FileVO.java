/*
 * Pairs an image waiting to be uploaded with its name. Both are set only in the constructor and
 * cannot change afterwards.
 */
package com.belravia.baselibs.vo;

import android.graphics.Bitmap;

/**
 * 待上传的图片，name为上传结果中的键
 */
public class FileVO {
    private Bitmap bitmap;
    private String name;

    public FileVO(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }
}
