/*
 * Two static passes over user text. sanitize only trims both ends, while filter strips blanks and
 * control characters everywhere.
 */
package com.lorraro.util;

/** Cleans user-typed text (comments, search words) before it is checked or sent. */
public class PermissionChecker {
    /** The text without leading and trailing blanks (ASCII and full-width); null for null. */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        int start = 0;
        int end = text.length();
        while (start < end && isBlank(text.charAt(start))) {
            start++;
        }
        while (end > start && isBlank(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    /** The text with every blank and control character removed; null for null. */
    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isBlank(c) && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isBlank(char c) {
        // isSpaceChar adds the no-break spaces U+00A0, U+2007 and U+202F, which isWhitespace
        // leaves out.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
