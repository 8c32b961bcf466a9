/*
 * Shows the conversation-list layout under the title "消息列表" and opens RongIM private chats with
 * fixed target ids. sendAction uses one id and the header's right-hand "测试" label uses another,
 * and each chat is titled "与" + id + "聊天".
 */
package com.belravia.user.libs.imry;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.user.pages.bases.UserBaseActivity;
import com.dradeno.user.R;

import io.rong.imkit.RongIM;

public class ConversationListActivity extends UserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
    }

    public void sendAction(View view) {
        String targetId = "13000000000";
        RongIM.getInstance().startPrivateChat(this, targetId, "与"+targetId+"聊天");
    }

    @Override
    protected String titleMessage() {
        return "消息列表";
    }

    @Override
    protected void setRightView( LinearLayout rightContentView) {
        super.setRightView(rightContentView);
        TextView rightview = new TextView(this);
        rightview.setGravity(Gravity.CENTER);
        rightview.setText("测试");
        rightview.setTextSize(15);
        rightview.setTextColor(getSysColor(R.color.white));
        // The listener is set on the whole right container, not on the TextView, so a tap anywhere
        // in that area opens the chat. The addView call below places the label inside it.
        rightContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetId = "9527";
                RongIM.getInstance().startPrivateChat(ConversationListActivity.this, targetId, "与"+targetId+"聊天");
            }
        });
        rightContentView.addView(rightview,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
