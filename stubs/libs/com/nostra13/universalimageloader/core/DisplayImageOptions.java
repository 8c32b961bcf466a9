// 替代 Universal Image Loader（应用使用的改版）的 core.DisplayImageOptions 及其 Builder（含改版的 setChangeSize）：单次显示的占位图、缓存与解码设置。
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.vo.Size;

public final class DisplayImageOptions {

    final int imageOnLoading;
    final int imageForEmptyUri;
    final int imageOnFail;
    final boolean cacheInMemory;
    final boolean resetViewBeforeLoading;
    final Bitmap.Config bitmapConfig;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    final Size changeSize;

    private DisplayImageOptions(Builder b) {
        imageOnLoading = b.imageOnLoading;
        imageForEmptyUri = b.imageForEmptyUri;
        imageOnFail = b.imageOnFail;
        cacheInMemory = b.cacheInMemory;
        resetViewBeforeLoading = b.resetViewBeforeLoading;
        bitmapConfig = b.bitmapConfig;
        cacheOnDisk = b.cacheOnDisk;
        considerExifParams = b.considerExifParams;
        changeSize = b.changeSize;
    }

    public static class Builder {
        // 资源 id 为 0 表示不设置
        private int imageOnLoading;
        private int imageForEmptyUri;
        private int imageOnFail;
        private boolean cacheInMemory;
        private boolean resetViewBeforeLoading;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        private Size changeSize;

        public Builder showImageOnLoading(int imageRes) {
            imageOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageOnFail = imageRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            this.resetViewBeforeLoading = resetViewBeforeLoading;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            // Null is stored as given, while Universal Image Loader's builder throws
            // IllegalArgumentException for a null config.
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        /**
         * 解码时按此尺寸缩小图片（不小于该宽高的 2 的幂次采样）
         */
        public Builder setChangeSize(Size size) {
            changeSize = size;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
