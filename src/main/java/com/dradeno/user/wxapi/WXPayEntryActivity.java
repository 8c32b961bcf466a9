/*
 * Receives the WeChat SDK's callback intent and hands it to the SDK. On a payment response it
 * forwards the result through WXPayManager and finishes; if the SDK does not handle the intent,
 * the activity finishes at once.
 */
package com.dradeno.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belravia.baselibs.libs.pays.WXPayManager;
import com.dradeno.user.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后由微信启动，把结果转为支付结果广播后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the newest launch when this
        // activity instance is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, but the activity still finishes below so it does not
        // stay on screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayManager.sendPayResult(this, resp);
        }
        finish();
    }
}
