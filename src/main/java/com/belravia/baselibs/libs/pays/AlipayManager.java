/*
 * Runs an Alipay payment on a new thread, because PayTask blocks until the payment ends. It then
 * reports success and the result text on the main thread.
 */
package com.belravia.baselibs.libs.pays;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayManager {

    private final Activity activity;

    public AlipayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 调起支付宝支付（PayTask 在子线程执行），结果在主线程回调
     *
     * @param orderInfo 服务端签好的订单信息
     */
    public void payV2(final String orderInfo, final PayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask is given the activity so it can show the payment screens over it.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // 9000 为支付成功，其余为失败或取消
                final boolean state = "9000".equals(result.get("resultStatus"));
                // The raw result text is passed on whether or not the payment succeeded.
                final String resultInfo = result.get("result");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // With a null listener the outcome is dropped.
                            listener.payState(state, resultInfo);
                        }
                    }
                });
            }
        }).start();
    }

    public interface PayListener {
        void payState(boolean state, String resultInfo);
    }
}
