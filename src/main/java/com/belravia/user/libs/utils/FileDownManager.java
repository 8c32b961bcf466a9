/*
 * Downloads a URL with OkHttp into a file under Constant.OTHERS_PATH and reports progress to one
 * DownLoadingListener. create clears the cancel flag, stores the listener and enqueues the
 * request. OkHttp's callback thread then streams the body to disk and posts what=1 messages: arg1
 * is the progress, arg2 the status, and on success a "path" bundle entry. mHandler turns those
 * messages into listener calls on the looper of the thread that built this object. A second create
 * replaces the listener field, so any download still running reports to the new listener.
 */
package com.belravia.user.libs.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belravia.baselibs.commons.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownManager {

    /**
     * 主要方式，用于接收回掉
     */
    public interface DownLoadingListener {
        /**
         * 处理下载
         *
         * @param progress 当前进度
         * @param status   0:正在下载,1:下载成功,2标识下载失败
         * @param filepath
         */
        void downLoad(int progress, int status, String filepath);
    }

    /**
     * One client per manager; each create enqueues a new call on it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    //下载取消标识
    private boolean cannel = false;

    public boolean isCannel() {
        return cannel;
    }

    /**
     * The download loop reads this flag after writing each chunk, so a cancel takes effect at the
     * next chunk; create sets it back to false.
     */
    public void setCannel(boolean cannel) {
        this.cannel = cannel;
    }

    /**
     * 监听
     */
    private DownLoadingListener downLoadingListener;

    /**
     * UI Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what=1 is handled. Progress and failure messages carry no "path" entry, so the
            // listener receives a null filepath for them.
            switch (msg.what) {
                case 1://下载进度
                    //根据回调处理下载进去
                    if (downLoadingListener != null) {
                        int progress = msg.arg1;
                        int status = msg.arg2;
                        String filepath = msg.getData().getString("path");
                        downLoadingListener.downLoad(progress, status, filepath);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * @param url
     * @param fileName
     * @param downLoadingListener
     */
    public void create(String url, final String fileName, DownLoadingListener downLoadingListener) {
        // Reset here so a cancel left over from an earlier download does not stop this one at its
        // first chunk.
        cannel = false;
        this.downLoadingListener = downLoadingListener;
        final Request request = new Request.Builder()
                .url(url)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // A request that cannot be made reaches the listener as progress 0, status 2.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("h_bl", "onFailure");
                // obtainMessage gives a cleared message, so arg1 stays 0 and no path is set.
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.arg2 = 2;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = Constant.OTHERS_PATH;
                try {
                    is = response.body().byteStream();
                    // 服务器返回错误状态(如 404)时按下载失败处理,不把错误内容存成文件
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, which the progress
                    // calculation below handles.
                    long total = response.body().contentLength();
                    File filedir = new File(savePath);
                    if (!filedir.exists()) {
                        // The result of mkdirs is not checked; if the directory cannot be made,
                        // the FileOutputStream below throws and the catch sends status 2.
                        filedir.mkdirs();
                    }
                    File file = new File(savePath, fileName);

                    if (file.exists()) {
                        file.delete();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    boolean cancelled = false;
                    // Each read of up to 2048 bytes is written first and then posts one status-0
                    // message, so the listener gets one call per chunk.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // total is the response's content length. For example, sum 1024 and total
                        // 4096 give 0.25 * 100 = 25. An unknown length (-1) reports 0.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;
                            msg.arg2 = 0;
                        mHandler.sendMessage(msg);
                        // The cancel check comes after the chunk is written and its progress is
                        // sent. The partial file stays on disk, and the listener sees a status-0
                        // call followed by progress 0, status 2.
                        if (cannel) {
                            Message othermsg = mHandler.obtainMessage();
                            othermsg.what = 1;
                            othermsg.arg1 = 0;
                            othermsg.arg2 = 2;
                            mHandler.sendMessage(othermsg);
                            cancelled = true;
                            break;
                        }
                    }

                    // The progress-100, status-1 message with the absolute path is sent only when
                    // the loop reached end of stream.
                    if (!cancelled) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = 100;
                        msg.arg2 = 1;
                        msg.getData().putString("path", file.getAbsolutePath());
                        mHandler.sendMessage(msg);
                        Log.d("h_bl", "文件下载成功");
                    }
                } catch (Exception e) {
                    // Any exception, from an error status, creating the file or the read loop,
                    // reaches the listener as progress 0, status 2.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 0;
                    msg.arg2 = 2;
                    mHandler.sendMessage(msg);
                    Log.d("h_bl", "文件下载失败");
                } finally {
                    // Both streams are closed whether the download succeeded, failed or was
                    // cancelled. Close errors are swallowed, so they cannot send a second status
                    // message.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }
}
