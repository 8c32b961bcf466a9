/*
 * Starts a WeChat payment from order fields issued by the server, and sendPayResult relays the
 * outcome as an in-app broadcast to the paying screen.
 */
package com.belravia.baselibs.libs.pays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belravia.baselibs.vo.WXPayVO;
import com.tencent.mm.WXPayStandIn;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付。支付结果由微信送到应用的 wxapi.WXPayEntryActivity，
 * 再以广播 PAY_RESULT_ACTION（布尔 extra "isPayFlag"）通知支付页面
 */
public class WXPayManager {

    /** 支付结果广播 */
    public static final String PAY_RESULT_ACTION = "com.belravia.user.pay.refresh.action";

    private final Activity activity;

    public WXPayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 用服务端下单返回的参数调起微信支付
     */
    public void pay(WXPayVO vo) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, vo.getAppid());
        // The app id is registered with WeChat before the request is sent.
        api.registerApp(vo.getAppid());
        // Each PayReq field is copied from the VO returned by the server's order call.
        PayReq req = new PayReq();
        req.appId = vo.getAppid();
        req.partnerId = vo.getPartnerid();
        req.prepayId = vo.getPrepayid();
        req.packageValue = vo.getPackageValue();
        req.nonceStr = vo.getNoncestr();
        req.timeStamp = vo.getTimestamp();
        req.sign = vo.getSign();
        if (!api.sendReq(req)) {
            // 未安装微信或调起失败，微信不会回应：按未支付结束
            sendPayResult(activity, WXPayStandIn.pay(req));
        }
    }

    /**
     * 把微信支付应答（errCode 0 为成功）以广播发给本应用的支付页面
     */
    public static void sendPayResult(Context context, BaseResp resp) {
        Intent intent = new Intent(PAY_RESULT_ACTION);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        // isPayFlag is true only for ERR_OK; cancellation and errors both give false.
        intent.putExtra("isPayFlag", resp.errCode == BaseResp.ErrCode.ERR_OK);
        context.sendBroadcast(intent);
    }
}
