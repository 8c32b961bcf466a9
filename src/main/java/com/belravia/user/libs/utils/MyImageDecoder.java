/*
 * Plugs into Universal Image Loader's ImageDecoder interface and answers every decode call with
 * null instead of a bitmap.
 */
package com.belravia.user.libs.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class MyImageDecoder implements ImageDecoder {
    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        return null;
    }
}
