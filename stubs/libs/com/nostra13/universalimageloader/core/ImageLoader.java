// 替代 Universal Image Loader（应用使用的改版）的 core.ImageLoader：getInstance、init，以及改版的
// displayImage(key, url, ...) / displayImageListener(key, url, ...)。key 是内存与磁盘缓存用的键，url 是下载地址。
// 先查内存缓存；否则在线程池里读磁盘缓存或用下载器下载（并写入磁盘缓存），用 BitmapFactory 解码，
// 放进内存缓存，再回到主线程显示到 ImageView 并通知监听器。
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static volatile ImageLoader instance;

    private ImageLoaderConfiguration configuration;
    private ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 每个 ImageView 正在等待的内存缓存键；视图在列表里被复用去显示别的图时，旧任务的结果不再显示
    private final Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    protected ImageLoader() {
    }

    /**
     * 只有第一次调用生效，之后的配置被忽略
     */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.configuration != null) {
            Log.w(TAG, "ImageLoader 已经初始化，忽略新的配置");
            return;
        }
        this.configuration = configuration;
        BlockingQueue<Runnable> queue;
        if (configuration.tasksProcessingType == QueueProcessingType.LIFO) {
            // 后提交的任务先执行
            queue = new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable runnable) {
                    return offerFirst(runnable);
                }
            };
        } else {
            queue = new LinkedBlockingQueue<Runnable>();
        }
        final int priority = configuration.threadPriority;
        ThreadFactory factory = new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "uil-pool-" + (++count));
                t.setDaemon(true);
                t.setPriority(priority);
                return t;
            }
        };
        int n = Math.max(1, configuration.threadPoolSize);
        // One pool runs both disk-cache reads and downloads, unlike Universal Image Loader, which
        // gives images already on disk a separate executor.
        executor = new ThreadPoolExecutor(n, n, 0L, TimeUnit.MILLISECONDS, queue, factory);
    }

    public void displayImage(String key, String url, ImageView imageView, DisplayImageOptions options) {
        displayImageListener(key, url, imageView, options, null);
    }

    /**
     * 在主线程调用；监听器的各个回调也都在主线程执行
     */
    public void displayImageListener(String key, final String url, final ImageView imageView,
                                     DisplayImageOptions options, final ImageLoadingListener listener) {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        if (options == null) {
            options = new DisplayImageOptions.Builder().build();
        }
        if (TextUtils.isEmpty(url)) {
            viewKeys.remove(imageView);
            if (listener != null) {
                listener.onLoadingStarted(url, imageView);
            }
            if (options.imageForEmptyUri != 0) {
                imageView.setImageResource(options.imageForEmptyUri);
            } else {
                imageView.setImageDrawable(null);
            }
            if (listener != null) {
                listener.onLoadingComplete(url, imageView, null);
            }
            return;
        }
        if (key == null) {
            key = url;
        }
        final int width = Math.max(1, options.changeSize != null ? options.changeSize.getWidth() : configuration.maxImageWidth);
        final int height = Math.max(1, options.changeSize != null ? options.changeSize.getHeight() : configuration.maxImageHeight);
        final String memoryKey = key + "_" + width + "x" + height;
        if (listener != null) {
            listener.onLoadingStarted(url, imageView);
        }
        Bitmap cached = configuration.memoryCache.get(memoryKey);
        if (cached != null && !cached.isRecycled()) {
            log("内存缓存命中 " + memoryKey);
            viewKeys.remove(imageView);
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadingComplete(url, imageView, cached);
            }
            return;
        }
        viewKeys.put(imageView, memoryKey);
        if (options.imageOnLoading != 0) {
            imageView.setImageResource(options.imageOnLoading);
        } else if (options.resetViewBeforeLoading) {
            imageView.setImageDrawable(null);
        }
        final String diskKey = key;
        final DisplayImageOptions opts = options;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(diskKey, url, memoryKey, width, height, opts, imageView, listener);
            }
        });
    }

    /**
     * 在线程池中执行：取数据、解码、缓存，然后回到主线程显示
     */
    private void load(String key, final String url, final String memoryKey, int width, int height,
                      final DisplayImageOptions options, final ImageView imageView, final ImageLoadingListener listener) {
        Bitmap bitmap = null;
        FailReason failReason = null;
        try {
            byte[] data = null;
            File file = null;
            if (options.cacheOnDisk) {
                file = new File(configuration.diskCache.getDirectory(), configuration.fileNameGenerator.generate(key));
                if (file.isFile()) {
                    log("磁盘缓存命中 " + file);
                    data = readAll(new FileInputStream(file));
                }
            }
            if (data == null) {
                log("下载 " + url);
                data = readAll(configuration.downloader.getStream(url, null));
                if (file != null) {
                    saveToDisk(file, data);
                }
            }
            bitmap = decode(data, width, height, options);
            if (bitmap == null) {
                failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
            }
        } catch (IOException e) {
            failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
        } catch (OutOfMemoryError e) {
            failReason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
        } catch (RuntimeException e) {
            failReason = new FailReason(FailReason.FailType.UNKNOWN, e);
        }
        if (failReason != null) {
            Log.e(TAG, "图片加载失败 " + url + "：" + failReason.getType(), failReason.getCause());
        }
        if (bitmap != null && options.cacheInMemory) {
            if (configuration.denyCacheImageMultipleSizesInMemory) {
                for (String k : new ArrayList<String>(configuration.memoryCache.keys())) {
                    if (k.startsWith(key + "_")) {
                        configuration.memoryCache.remove(k);
                    }
                }
            }
            configuration.memoryCache.put(memoryKey, bitmap);
        }
        final Bitmap result = bitmap;
        final FailReason reason = failReason;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (viewKeys) {
                    if (!memoryKey.equals(viewKeys.get(imageView))) {
                        if (listener != null) {
                            listener.onLoadingCancelled(url, imageView);
                        }
                        return;
                    }
                    viewKeys.remove(imageView);
                }
                if (result != null) {
                    imageView.setImageBitmap(result);
                    if (listener != null) {
                        listener.onLoadingComplete(url, imageView, result);
                    }
                } else {
                    if (options.imageOnFail != 0) {
                        imageView.setImageResource(options.imageOnFail);
                    }
                    if (listener != null) {
                        listener.onLoadingFailed(url, imageView, reason);
                    }
                }
            }
        });
    }

    /**
     * 用 2 的幂次采样，解码后宽高都不小于目标尺寸；需要时按 EXIF 方向旋转
     */
    private Bitmap decode(byte[] data, int width, int height, DisplayImageOptions options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sample;
        decodeOptions.inPreferredConfig = options.bitmapConfig;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        // EXIF rotation is applied to any decoded image here, while Universal Image Loader applies
        // it only to JPEG files from local file addresses and also handles flipped orientations.
        if (bitmap != null && options.considerExifParams) {
            int degrees = exifRotation(data);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    private static int exifRotation(byte[] data) {
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(data))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 先写临时文件再改名，写不成功只记日志，图片照常显示
     */
    private void saveToDisk(File file, byte[] data) {
        File dir = file.getParentFile();
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("无法创建目录 " + dir);
            }
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("无法写入 " + file);
            }
        } catch (IOException e) {
            tmp.delete();
            Log.w(TAG, "磁盘缓存写入失败：" + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void log(String message) {
        if (configuration.writeLogs) {
            Log.d(TAG, message);
        }
    }
}
