package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：支付宝 SDK 的 com.alipay.sdk.app.PayTask（支付宝 SDK 与支付服务此处不可得）。
 * 只有 payV2：支付宝不可达，支付总是以“用户中途取消”（resultStatus 6001）结束。
 * resultStatus 是静态开关，只有测试代码可以把它设为 "9000"（支付成功），用后须改回。
 */
public class PayTask {

    /** 支付应答状态，默认 6001（取消）；仅测试代码可改为 9000 */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * 同步调用（须在子线程），返回 resultStatus、result、memo
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
