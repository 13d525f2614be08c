/*
 * Singleton that owns at most one blocking loading dialog and shows short toasts. showLoading and
 * dismissLoading share the loadingDialog field, so a second showLoading replaces the first dialog
 * rather than stacking another.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tapsdk.antiaddictionui.utils.ActivityUtils;

/** One loading indicator at a time, and toasts that skip a finished activity. */
public class AntiToastManager {
    private static final AntiToastManager INSTANCE = new AntiToastManager();
    /**
     * The loading dialog currently held, or null; only showLoading sets it.
     */
    private Dialog loadingDialog;

    public static AntiToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        // Dismissing first keeps at most one dialog, even when the activity turns out dead and no
        // new one is made.
        dismissLoading();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        loadingDialog = new Dialog(activity);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(new ProgressBar(activity));
        // The back key cannot hide it; only dismissLoading does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the reference to the old activity's
        // dialog is dropped.
        loadingDialog = null;
    }

    public void show(Activity activity, String message, int duration) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Toast.makeText(activity, message, duration).show();
    }
}
