/*
 * Static helpers that build paths under WeFoundEnvironment.ebookDirPath, either ".tmp" files for a
 * book id or ".xeb" names not yet taken, and rename files. A null argument gives null, or false
 * for renameFile.
 */
package com.lorraro.wefound.download;

import com.lorraro.wefound.WeFoundEnvironment;

import java.io.File;

public class DownloadFiles {
	
	/**
	 * False on a null path, when File.renameTo refuses, or when it throws.
	 */
	public static boolean renameFile(String oldFile, String newFile) {
		boolean isOk = false;
		try {
			if (oldFile == null || newFile == null) {
				isOk = false;
			} else {
				isOk = new File(oldFile).renameTo(new File(newFile));
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}
	
	/**
	 * Only checks existence and creates nothing, so the returned path is free at the time of the
	 * check.
	 */
	public static String uniqueFilePath(String name) {
		String uniquePath = null;
		if (name != null) {
			File file = null;
			StringBuilder builder = new StringBuilder();
			builder.append(WeFoundEnvironment.ebookDirPath);
			builder.append(name);
			builder.append(".xeb");
			file = new File(builder.toString());
			StringBuilder uniqueBuilder = null;
			for (; file.exists(); file = new File(uniqueBuilder.toString())) {
				uniqueBuilder = new StringBuilder();
				uniqueBuilder.append(WeFoundEnvironment.ebookDirPath);
				uniqueBuilder.append(name);
				uniqueBuilder.append("_");
				// 1.0 + 9999.0 × [0, 1) truncates to 1..9999, e.g. name "b" may become "b_42.xeb".
				uniqueBuilder.append((int) (1.0d + 9999.0d * Math.random()));
				uniqueBuilder.append(".xeb");
			}

			// Non-null only when the plain name existed and the loop ran.
			if (uniqueBuilder != null) {
				uniquePath = uniqueBuilder.toString();
			} else {
				uniquePath = builder.toString();
			}
		}
		return uniquePath;
	}
	
	public static String tempFilePath(String bookId) {
		return bookId == null ? null : WeFoundEnvironment.ebookDirPath + bookId + ".tmp";
	}
	
	public static String resolvePath(String path) {
		return path == null ? null : WeFoundEnvironment.ebookDirPath + path;
	}
	
}
