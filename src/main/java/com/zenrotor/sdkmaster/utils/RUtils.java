/*
 * Looks resource ids up by name in the host app's package, where the library's resources are
 * merged.
 */
package com.zenrotor.sdkmaster.utils;

import android.content.Context;

public class RUtils {

    public static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
