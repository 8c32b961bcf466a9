// 替代 ShareSDK 的 cn.sharesdk.framework.ShareSDK：initSDK(Context) 无需做事，分享由 OnekeyShare 交给系统的 ACTION_SEND。
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
