/*
 * View ids for views built in code, so that RelativeLayout rules can refer to them.
 */
package com.zenrotor.sdkmaster.utils;

import android.view.View;

public class ID {

    public static int next() {
        return View.generateViewId();
    }
}
