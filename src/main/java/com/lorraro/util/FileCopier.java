/*
 * Instance methods resolve relative paths under the app's data directory. The static helpers take
 * full paths and read global state from WeFoundEnvironment. save is the single copy routine:
 * AssetUtils and copyFromAssets open a stream and hand it over, and save always closes it.
 * getDirectory and ensureDirectory create missing folders on demand and report failure as null
 * instead of throwing.
 */
package com.lorraro.util;

import android.content.Context;

import com.lorraro.wefound.WeFoundEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helper. Relative paths resolve under the app's data folder; the static methods work on
 * whole paths.
 */
public class FileCopier {
    private final Context context;
    /**
     * Every relative path given to the instance methods is resolved against this folder.
     */
    private final File root;

    public FileCopier(Context context) {
        this.context = context;
        root = new File(context.getApplicationInfo().dataDir);
    }

    /** True when the e-book folder exists or can be made, and can be written. */
    public static boolean isStorageReady() {
        File dir = new File(WeFoundEnvironment.ebookDirPath);
        // mkdirs runs only when the folder is missing. A folder that exists but cannot be written
        // still gives false.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** Free bytes of the data folder. */
    public static long getAvailableSpace() {
        Context ctx = WeFoundEnvironment.appContext;
        // Without an app context the device's data directory is measured instead.
        File dir = ctx != null ? new File(ctx.getApplicationInfo().dataDir) : android.os.Environment.getDataDirectory();
        return dir.getUsableSpace();
    }

    /** Case-insensitive test of the path's ending, "txt" or ".txt". */
    public static boolean hasSuffix(String path, String suffix) {
        // Both sides are lower-cased, so "Book.TXT" matches ".txt". "booktxt" also matches "txt",
        // because no dot is added here.
        return path != null && suffix != null && path.toLowerCase().endsWith(suffix.toLowerCase());
    }

    /** The file name without folder and extension. */
    public static String getFileTitle(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A dot at position 0 is not treated as an extension start. ".hidden" stays ".hidden", and
        // "a/b.tar.gz" gives "b.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Paths of the files in dir that end with "." + ext, with those of sub-folders if recurse. */
    public static List listFiles(String dir, String ext, boolean recurse) {
        List result = new ArrayList();
        // listFiles returns null for a missing path or a plain file, which gives an empty list.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (recurse) {
                    result.addAll(listFiles(f.getPath(), ext, true));
                }
            } else if (hasSuffix(f.getName(), "." + ext)) {
                result.add(f.getPath());
            }
        }
        return result;
    }

    /** Writes the stream to the file, making its folder, and closes it; the file's path, or null on failure. */
    public static String save(InputStream in, File dst) {
        try {
            try {
                dst.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    // The output is closed before the input, and the input is closed even when
                    // opening the output throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            return dst.getPath();
        } catch (IOException e) {
            // Any IOException, from opening, copying or closing, becomes null. Bytes already
            // written stay in dst.
            return null;
        }
    }

    public File getFile(String path) throws IOException {
        return new File(root, path);
    }

    /** The file if it exists, else null. */
    public File findFile(String path) {
        File f = new File(root, path);
        return f.exists() ? f : null;
    }

    public void makeDirs(String path) {
        new File(root, path).mkdirs();
    }

    /** The folder, made if missing; null if it cannot be made. */
    public File getDirectory(String path) {
        File dir = new File(root, path);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public String ensureDirectory(String path) {
        File dir = getDirectory(path);
        return dir == null ? null : dir.getPath();
    }

    /** Makes the folders a path needs: the parent of a file path, or a folder path itself. */
    public File createDirectory(String path) {
        File f = new File(root, path);
        (f.getName().indexOf('.') > 0 ? f.getParentFile() : f).mkdirs();
        return f;
    }

    /** Creates the file, and its folders, if it does not exist. */
    public File createFile(String path) throws IOException {
        File f = createDirectory(path);
        // createNewFile returns false for an existing file; that result is ignored and the same
        // File is returned.
        f.createNewFile();
        return f;
    }

    /** Deletes the files in the folder. */
    public void clearDirectory(String path) {
        // Only direct children are deleted. File.delete fails on a non-empty sub-folder, so that
        // sub-folder stays.
        File[] files = new File(root, path).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Copies an asset to the path; its absolute path, or null on failure. */
    public String copyFromAssets(String assetName, String path) {
        try {
            // AssetManager.open throws IOException for a missing asset, which gives null here.
            return save(context.getAssets().open(assetName), new File(root, path));
        } catch (IOException e) {
            return null;
        }
    }
}
