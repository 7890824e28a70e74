package com.lorraro.wefound.reading.local;

import com.lorraro.wefound.WeFoundEnvironment;

/**
 * Builds cache file paths under WeFoundEnvironment.storageRoot from the book's file name with its
 * extension removed.
 */
public class CachePaths {
    /**
     * Example: "/sdcard/books/novel.txt" gives storageRoot + "novel.xbi". Returns null for a null
     * path, one without '/', or one whose file name has no '.'.
     */
    public static String getXbiPath(String bookPath) {
    	String xbiPath = null;
    	
    	if (bookPath == null) {
    		return xbiPath;
    	}
    	
        String cachePath = null;

        // The last '.' must come after the last '/', so "/a.b/c" gives null.
        int nameStartIndex = bookPath.lastIndexOf('/');
        int extensionIndex = bookPath.lastIndexOf('.');
        if (nameStartIndex == -1 || extensionIndex < nameStartIndex) {
        	return xbiPath;
        }

        cachePath =  WeFoundEnvironment.storageRoot + bookPath.substring(nameStartIndex + 1, extensionIndex);
        xbiPath = cachePath + ".xbi";

        return xbiPath;
    }

    /**
     * Same naming rule as getXbiPath, with the .nif extension.
     */
    public static String getNifPath(String path) {
    	String nifPath = null;
    	
    	if (path == null) {
    		return nifPath;
    	}

        String cachePath = null;

        int nameStartIndex = path.lastIndexOf('/');
        int extensionIndex = path.lastIndexOf('.');
        if (nameStartIndex == -1 || extensionIndex < nameStartIndex) {
        	return nifPath;
        }

        cachePath = WeFoundEnvironment.storageRoot + path.substring(nameStartIndex + 1, extensionIndex);
        nifPath = cachePath + ".nif";

        return nifPath;
    }
}
