/*
 * Uploads bitmaps one by one to the file service on a new thread, collects each returned key under
 * the file's name, then reports on the main thread. init sets the upload address and must run
 * before upfiles, because upfile opens its connection from that address. Uploads send the same
 * bearer token that BaseHttp uses.
 */
package com.belravia.baselibs.https;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.vo.FileVO;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 文件上传：把图片依次上传到文件服务（Constant.BASE_URL_NEW + "upload/file"），
 * 得到每个文件的 key；key 可经 BaseHttp.getDomain() + "/" + key 读回
 */
public class QNFileUpAndDownManager {

    private String uploadUrl;

    /**
     * 初始化上传地址，上传前调用
     */
    public void init() {
        uploadUrl = Constant.BASE_URL_NEW + "upload/file";
    }

    /**
     * 在子线程上传全部文件，结果在主线程回调
     */
    public void upfiles(final List<FileVO> files, final FileCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LinkedHashMap<String, String> keys = new LinkedHashMap<>();
                boolean ok = true;
                // Stops at the first failure; keys then holds only the files uploaded before it,
                // and the flag is false. An empty list reports true with an empty map.
                for (FileVO file : files) {
                    try {
                        // A repeated name overwrites the earlier key but keeps its first position
                        // in the map.
                        keys.put(file.getName(), upfile(file.getBitmap()));
                    } catch (Exception e) {
                        ok = false;
                        break;
                    }
                }
                final boolean uploadtag = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            // The map is passed on as it is, so after a failure the callback still
                            // sees the keys that were collected.
                            callBack.callback(uploadtag, keys);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 上传一张图片（JPEG），返回服务端给的 key
     */
    private String upfile(Bitmap bitmap) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 90 in memory before the connection is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, data);
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            if (BaseHttp.token != null && BaseHttp.token.length() > 0) {
                conn.setRequestProperty("Authorization", "Bearer " + BaseHttp.token);
            }
            OutputStream out = conn.getOutputStream();
            data.writeTo(out);
            out.close();
            // A non-2xx status makes getInputStream throw, which upfiles treats as a failed
            // upload.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // 应答 {"code":200,"msg":"ok","data":{"key":"<key>","hash":...,"url":...}}
            JsonObject json = JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
            // A body whose code is not 200 fails this file, with the server's msg as the exception
            // message.
            if (json.get("code").getAsInt() != 200) {
                throw new java.io.IOException(json.get("msg").getAsString());
            }
            return json.getAsJsonObject("data").get("key").getAsString();
        } finally {
            conn.disconnect();
        }
    }

    public interface FileCallBack {
        /**
         * @param uploadtag   是否全部上传成功
         * @param uploadfiles 文件名（FileVO 的 name）到 key，按上传顺序
         */
        void callback(boolean uploadtag, LinkedHashMap<String, String> uploadfiles);
    }
}
