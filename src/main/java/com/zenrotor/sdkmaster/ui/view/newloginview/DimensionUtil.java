/*
 * Converts a size in pixels to scaled pixels (sp) for the current screen and font scale.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

import android.content.Context;

public class DimensionUtil {

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
