/*
 * Holds one mutable, app-wide static string used as the application ID.
 */
package com.dradeno.user;

public class Constants {
	// 正式APP_ID
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
}
