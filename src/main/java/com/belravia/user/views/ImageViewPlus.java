/*
 * ImageView subclass that adds only the code and XML constructors and no behaviour, so it draws
 * exactly like a plain ImageView.
 */
package com.belravia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像显示控件
 */
public class ImageViewPlus extends ImageView {
    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
