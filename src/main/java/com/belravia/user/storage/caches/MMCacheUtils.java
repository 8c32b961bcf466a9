/*
 * Holds the current user in one static field that the whole app shares. Setting a non-null user
 * also passes its token to BaseHttp before the field is stored.
 */
package com.belravia.user.storage.caches;

import com.belravia.baselibs.https.BaseHttp;
import com.belravia.user.storage.vo.UserInfoVO;

/**
 * 全局的数据存在这个
 */
public class MMCacheUtils {
    private static UserInfoVO userInfoVO;

    public static UserInfoVO getUserInfoVO() {
        return userInfoVO;
    }

    public static void setUserInfoVO(UserInfoVO userinfoVO) {
        if (userinfoVO != null)
            BaseHttp.setToken(userinfoVO.getToken());
        MMCacheUtils.userInfoVO = userinfoVO;
    }
}
