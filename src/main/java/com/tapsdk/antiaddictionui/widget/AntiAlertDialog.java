/*
 * Shows a one-button Android alert over a live activity and reports the button press through
 * Callback0.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tapsdk.antiaddictionui.Callback0;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;

public class AntiAlertDialog {

    /** An alert with one button, which runs the callback; the title is left out when empty. */
    public static void openAlert(Activity activity, String title, String content, String button,
                                 final Callback0 callback, boolean cancelable) {
        // With a dead activity no alert is built, so the callback is never called.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback may be null, in which case the button only closes the
                        // alert.
                        if (null != callback) {
                            callback.onResult();
                        }
                    }
                });
        // An empty or null title leaves the alert with only its message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
