/*
 * Writes debug and error lines to the Android log, tagged with the SDK name from Constants.
 */
package com.tapsdk.friends.utils;

import android.util.Log;

import com.tapsdk.friends.constants.Constants;

public class LogUtil {

    public static void logd(String message) {
        Log.d(Constants.SDK_INFO.SDK_NAME, message);
    }

    public static void loge(String message) {
        Log.e(Constants.SDK_INFO.SDK_NAME, message);
    }
}
