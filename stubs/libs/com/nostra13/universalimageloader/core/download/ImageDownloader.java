// 替代 Universal Image Loader（应用使用的改版）的 core.download.ImageDownloader：按图片地址取得数据流。
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * The library's nested Scheme enum is missing.
 */
public interface ImageDownloader {
    InputStream getStream(String imageUri, Object extra) throws IOException;
}
