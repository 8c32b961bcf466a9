/*
 * Logs each push-notification arrival and click from the Rong push library under the tag "xx",
 * ignoring the message contents and returning false.
 */
package io.rong.imkit.push;

import android.content.Context;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RYPushNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context,
                                                PushNotificationMessage pushNotificationMessage) {
        Log.e("xx","onNotificationMessageArrived");
        // Nothing is read from the message; only the callback name is logged.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context,
                                                PushNotificationMessage pushNotificationMessage) {
        Log.e("xx","onNotificationMessageClicked");
        // Clicks get the same treatment as arrivals.
        return false;
    }

}
