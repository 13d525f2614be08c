/*
 * Loads images that ship in the library's assets.
 */
package com.zenrotor.sdkmaster.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {

    /**
     * Returns null when the asset cannot be read.
     */
    public static BitmapDrawable getBitmapDrawableFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
