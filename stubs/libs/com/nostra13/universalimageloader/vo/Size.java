// 替代 Universal Image Loader（应用使用的改版）的 vo.Size：按此宽高缩小解码图片（DisplayImageOptions.Builder.setChangeSize）。
package com.nostra13.universalimageloader.vo;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
