/*
 * Holds two calls shared across the app: upToken asks for a TokenVO with no fields, and
 * getVersionInfo asks for a VersionInfo with two fixed fields.
 */
package com.belravia.user.servers;

import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.user.storage.vo.TokenVO;
import com.belravia.user.storage.vo.VersionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用网络请求
 */

public class CommonServers extends BaseHttp {

    /***
     *  获取上传token
     */
    public void upToken(final HttpCallBack<TokenVO> callBack){
        String serverrul = "com/uptoken/public";
        Map<String, String> params = new HashMap<>();
        // Only the relative path is passed, to doTast instead of doTastWithUrl, so
        // Constant.BASE_URL_NEW is not joined here.
        doTast(0, serverrul, params, callBack);
    }

    /**
     * 获取版本更新
     */
    public void getVersionInfo(final HttpCallBack<VersionInfo> callBack){
        String serverrul = "v1/custom/version_v2";
        Map<String, String> params = new HashMap<>();
        // type and type_port are fixed values sent on every call.
        params.put("type","6");
        params.put("type_port","2");
        doTastWithUrl(1,Constant.BASE_URL_NEW +serverrul, params, callBack);
    }
}
