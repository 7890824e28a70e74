/*
 * Derives a fixed 32-character hex key from text, so the same string always maps to the same id or
 * file name.
 */
package com.lorraro.util;

import java.security.MessageDigest;

/** Stable ids and file names from strings. */
public class HashUtil {
    /** The MD5 of the UTF-8 text as 32 lower-case hex digits; null for null. */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // The 0xff mask stops sign extension: byte -1 becomes 255 and prints "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
