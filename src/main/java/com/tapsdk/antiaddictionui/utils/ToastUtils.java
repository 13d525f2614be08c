package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tapsdk.antiaddictionui.widget.AntiToastManager;

public class ToastUtils {

    /** Shows a short toast, or nothing once the activity is gone. */
    public static void safeToast(Activity activity, String message) {
        AntiToastManager.instance().show(activity, message, Toast.LENGTH_SHORT);
    }

    /** The error's own message when it has one, otherwise the fallback. */
    public static String fetchErrorMessage(Throwable throwable, String fallback) {
        return throwable != null && !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : fallback;
    }
}
