// 替代 ShareSDK OnekeyShare 的 cn.sharesdk.onekeyshare.OnekeyShareTheme：分享界面样式。
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
