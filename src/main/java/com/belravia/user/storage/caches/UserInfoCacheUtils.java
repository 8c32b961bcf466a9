/*
 * Writes one JSON string under the USER_INFO key in the app's default shared preferences and reads
 * it back. getData returns null until saveData has run.
 */
package com.belravia.user.storage.caches;

import android.preference.PreferenceManager;

import com.belravia.user.app.UserApplication;

public class UserInfoCacheUtils {

    public static final String USER_INFO = "USER_INFO";

    public static void saveData(String jsonData) {
        // commit writes on the calling thread, and its boolean result is dropped.
        PreferenceManager.getDefaultSharedPreferences(UserApplication.application).edit().putString(USER_INFO, jsonData).commit();
    }

    public static String getData() {
        return PreferenceManager.getDefaultSharedPreferences(UserApplication.application).getString(USER_INFO, null);
    }
}
