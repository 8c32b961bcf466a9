// 替代 Universal Image Loader（应用使用的改版）的 core.decode.ImageDecoder：图片解码接口。
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageDecoder {
    Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
