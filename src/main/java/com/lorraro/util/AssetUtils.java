/*
 * Resolves the target against the app's data directory and passes the opened raw stream to
 * FileCopier.save, which writes it and closes it.
 */
package com.lorraro.util;

import android.content.Context;

import java.io.File;

/** Copies bundled resources into the app's data folder. */
public class AssetUtils {
    /** Copies the raw resource to the relative path; its absolute path, or null on failure. */
    public static String copyRawResource(Context context, int rawId, String path) {
        return FileCopier.save(context.getResources().openRawResource(rawId),
                new File(context.getApplicationInfo().dataDir, path));
    }
}
