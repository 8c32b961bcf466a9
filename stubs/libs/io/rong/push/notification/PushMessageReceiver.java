// 替代融云推送的 io.rong.push.notification.PushMessageReceiver：把推送广播交给子类的两个方法。
// 广播 action：io.rong.push.intent.MESSAGE_ARRIVED（到达）与 io.rong.push.intent.MESSAGE_CLICKED（点击）。
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            // The receiver passes an empty message and ignores the result, while RongCloud passes
            // the pushed message and does its default handling on false.
            onNotificationMessageArrived(context, new PushNotificationMessage());
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, new PushNotificationMessage());
        }
    }

    /**
     * 返回 true 表示已自行处理
     */
    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
