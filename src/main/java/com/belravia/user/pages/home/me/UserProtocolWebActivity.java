/*
 * Shows the user protocol in a web page. It sets the layout, hands the web view id to the base
 * class, and supplies a title and a bundled HTML asset as the URL to load.
 */
package com.belravia.user.pages.home.me;

import android.os.Bundle;

import com.belravia.user.pages.bases.BaseWebActivity;
import com.dradeno.user.R;

public class UserProtocolWebActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        initUI();
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_user_protocol_title);
    }

    private void initUI(){
        createActivity(R.id.base_webview);
    }

    @Override
    protected String getLoadUrl() {
        return "file:///android_asset/ykx_user_protocol.html";
    }
}
