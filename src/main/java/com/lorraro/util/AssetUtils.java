package com.lorraro.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Copies bundled resources into the app's data folder. */
public class AssetUtils {
	/** Copies the raw resource to the relative path; its absolute path, or null on failure. */
	public static String copyRawResource(Context context, int rawId, String path) {
		File dst = new File(context.getApplicationInfo().dataDir, path);
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			try {
				FileCopier.write(in, dst);
			} finally {
				in.close();
			}
			return dst.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
