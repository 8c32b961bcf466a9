package com.tencent.mm;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 替身：微信 App（包名 com.tencent.mm）对支付请求的应答。此处未安装微信，
 * 微信 SDK 的 sendReq 返回 false 时由它给出微信本应经 WXPayEntryActivity 送回的 PayResp：
 * 默认用户取消（ERR_USER_CANCEL，未支付）。errCode 是静态开关，只有测试代码可以把它设为
 * BaseResp.ErrCode.ERR_OK（支付成功），用后须改回。
 */
public class WXPayStandIn {

    /** 应答的错误码，默认 -2（取消）；仅测试代码可改为 0 */
    public static int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static PayResp pay(PayReq req) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errCode == BaseResp.ErrCode.ERR_OK ? null : "未安装微信";
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        return resp;
    }
}
