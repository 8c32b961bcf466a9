/*
 * Fragment with one tappable entry. initUI registers the fragment as that view's click listener,
 * and onClick then opens ConversationListActivity.
 */
package com.belravia.user.pages.home;

import android.content.Intent;
import android.view.View;

import com.belravia.baselibs.pages.RootFragment;
import com.belravia.user.libs.imry.ConversationListActivity;
import com.dradeno.user.R;

/**
 * 联络：进入消息列表
 */
public class CommunicateFragment extends RootFragment {

    @Override
    protected int getContentViewResource() {
        return R.layout.app_fragment_communicate;
    }

    @Override
    protected void initUI() {
        // Passing this as the listener routes the tap to onClick below.
        find(R.id.communicate_message_view, this);
    }

    @Override
    protected void onViewDidLoad() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.communicate_message_view) {
            startActivity(new Intent(getActivity(), ConversationListActivity.class));
        }
    }
}
