// 替代融云推送的 io.rong.push.notification.PushNotificationMessage：推送消息（应用不读取其内容）。
package io.rong.push.notification;

/**
 * Empty class: unlike the library's push message, it holds no push title, content or other data.
 */
public class PushNotificationMessage {
}
