// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Reads a text file from the app's assets; the kit's own data files, which a library archive
     * would merge into those assets, come from the kit's jar instead. Empty when neither has it.
     */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        InputStream in;
        try {
            in = context.getAssets().open(fileName);
        } catch (IOException e) {
            in = FileUtils.class.getClassLoader().getResourceAsStream(fileName);
        }
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AntiAddictionLogger.e("read " + fileName + ": " + e.getMessage());
            return "";
        }
    }
}
