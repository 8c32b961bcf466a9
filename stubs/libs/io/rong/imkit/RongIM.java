// 替代融云 IMKit 的 io.rong.imkit.RongIM（聊天服务不在此重建）：和真库一样用 ACTION_VIEW 打开会话地址，
// 会话列表为 rong://<包名>/conversationlist?private=true&group=false...（清单中映射到 ConversationListActivity），
// 单聊为 rong://<包名>/conversation/private?targetId=..&title=..；没有界面处理该地址时只记日志。
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imlib.model.Conversation;

import java.util.Map;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * supportedConversation：会话类型名 → 是否聚合显示
     */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder builder = baseUri(context).appendPath("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), Boolean.TRUE.equals(entry.getValue()) ? "true" : "false");
            }
        }
        start(context, builder.build());
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = baseUri(context).appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        start(context, uri);
    }

    private static Uri.Builder baseUri(Context context) {
        return new Uri.Builder().scheme("rong").authority(context.getPackageName());
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("RongIM", "没有界面处理 " + uri);
        }
    }
}
