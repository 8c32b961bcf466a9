/*
 * Runs form-encoded HTTP requests on a background pool and hands the results back on the main
 * thread. doTast and doTastWithUrl build the address and call request, which uses send for the
 * network exchange and encode for the parameters. request then parses the JSON envelope and
 * reports through post. The static token is read by every send and also by the upload code.
 */
package com.belravia.baselibs.https;

import android.os.Handler;
import android.os.Looper;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.commons.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求基类。应答格式 {"code":200,"msg":"ok","data":...}：
 * code为200时把data解析为回调的泛型类型并回调onSuccess，否则onFail(msg)；401时还会要求重新登录。
 * 请求在后台线程执行，结果在主线程回调
 */
public class BaseHttp {
    /**
     * 登录token，设置后以 "Authorization: Bearer token" 发送
     */
    public static String token;

    private static final Gson gson = new Gson();
    /**
     * A cached pool creates threads on demand; daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BaseHttp");
            t.setDaemon(true);
            return t;
        }
    });

    public static void setToken(String token) {
        BaseHttp.token = token;
    }

    /**
     * 上传文件的访问域名（不以"/"结尾）
     */
    public static String getDomain() {
        // Appends "files" to the root address, which ends with "/", so the result has no trailing
        // slash.
        return Constant.BASE_URL_NEW + "files";
    }

    /**
     * 相对路径请求（根地址 Constant.BASE_URL_NEW + "v1/"）
     *
     * @param method 0 GET，1 POST
     */
    protected <T> void doTast(int method, String path, Map<String, String> params, HttpCallBack<T> callBack) {
        doTast(method, path, params, null, callBack);
    }

    /**
     * 相对路径请求，带请求头
     */
    protected <T> void doTast(int method, String path, Map<String, String> params, Map<String, String> headers, HttpCallBack<T> callBack) {
        // path is relative: "user/info" becomes BASE_URL_NEW + "v1/user/info".
        request(method, Constant.BASE_URL_NEW + "v1/" + path, params, headers, callBack);
    }

    /**
     * 完整地址请求
     */
    protected <T> void doTastWithUrl(int method, String url, Map<String, String> params, HttpCallBack<T> callBack) {
        request(method, url, params, null, callBack);
    }

    private <T> void request(final int method, final String url, final Map<String, String> params,
                             final Map<String, String> headers, final HttpCallBack<T> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // Any I/O failure, including a missing error body, ends here with the network
                    // message and no parsing.
                    body = send(method, url, params, headers);
                } catch (Exception e) {
                    post(callBack, false, null, "网络连接失败");
                    return;
                }
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    // A missing or null code counts as -1 and is treated as a failure.
                    int code = json.has("code") && !json.get("code").isJsonNull() ? json.get("code").getAsInt() : -1;
                    String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
                    if (code == 200) {
                        JsonElement data = json.get("data");
                        // data is converted to the type the callback declares; a missing data
                        // field gives null.
                        T result = gson.fromJson(data, callBack.getDataType());
                        post(callBack, true, result, msg);
                    } else {
                        if (code == 401 && BaseApplication.application != null) {
                            // relogin is posted before the failure callback on the same main
                            // looper, so it runs first.
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    BaseApplication.application.relogin();
                                }
                            });
                        }
                        post(callBack, false, null, msg);
                    }
                } catch (Exception e) {
                    // Covers non-JSON bodies, non-object roots and data that does not fit the
                    // declared type.
                    post(callBack, false, null, "数据解析失败");
                }
            }
        });
    }

    private static String send(int method, String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        String query = encode(params);
        // GET puts the parameters in the URL, joining with "&" when the URL already has a query.
        if (method == 0 && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method == 1 ? "POST" : "GET");
        // The token header is set before the custom headers, so a custom Authorization header
        // replaces it.
        if (token != null && token.length() > 0) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
        }
        if (method == 1) {
            conn.setDoOutput(true);
            // POST sends the same encoded string as a form body; an empty map sends an empty body.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        try {
            int status = conn.getResponseCode();
            // Error statuses read the error stream, so a 401 JSON body still reaches the code
            // check in request.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new java.io.IOException("HTTP " + status);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and on every exception thrown after the connection was opened.
            conn.disconnect();
        }
    }

    /**
     * 拼接参数，值为null的参数不发送
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null keys or values are skipped: {a="1", b=null, c="x y"} gives "a=1&c=x+y", in
                // the map's iteration order.
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static <T> void post(final HttpCallBack<T> callBack, final boolean success, final T data, final String msg) {
        // With a null callback the request is fire-and-forget.
        if (callBack == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFail(msg);
                }
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // Each call builds a Handler on the main looper, so this can be called from any thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
