/*
 * Converts density-independent pixels to whole pixels for the current screen.
 */
package com.zenrotor.sdkmaster.utils;

import android.content.Context;
import android.util.TypedValue;

public class MetricUtil {

    public static int getDip(Context context, float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
