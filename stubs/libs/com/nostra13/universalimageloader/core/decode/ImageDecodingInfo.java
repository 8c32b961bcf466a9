// 替代 Universal Image Loader（应用使用的改版）的 core.decode.ImageDecodingInfo：交给 ImageDecoder 的解码信息（应用只用到这个类型本身）。
package com.nostra13.universalimageloader.core.decode;

public class ImageDecodingInfo {
}
