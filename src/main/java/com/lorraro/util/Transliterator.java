/*
 * Converts each char of a string through PinyinHelper, set to lowercase output without tones and
 * with v. It keeps the first converted form, or the char itself when there is none. A null input
 * yields an empty string.
 */
package com.lorraro.util;

import pinyin.PinyinHelper;
import pinyin.format.CaseType;
import pinyin.format.HanyuPinyinOutputFormat;
import pinyin.format.ToneType;
import pinyin.format.VCharType;
import pinyin.format.exception.BadFormatException;

/**
 * <p>Replaces each character with the first of its converted forms; characters
 * without one stay unchanged.
 */

public class Transliterator {
    /**
     * A new format with the same settings is built for every char converted.
     */
    private static HanyuPinyinOutputFormat buildOutputFormat() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(CaseType.LOWERCASE);
        format.setToneType(ToneType.WITHOUT_TONE);
        format.setVCharType(VCharType.WITH_V);
        return format;
    }

    public static String transliterate(String s) {
        if (s != null) {
            StringBuilder builder = new StringBuilder();
            char[] characters = s.toCharArray();
            // Iterates over UTF-16 chars, so a supplementary character reaches the helper as two
            // separate surrogate chars.
            for (int i = 0; i < characters.length; i++) {
                String[] pinyins = null;
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(characters[i],
                            buildOutputFormat());
                } catch (BadFormatException e) {
                    e.printStackTrace();
                }
                if (pinyins != null) {
                    // When a char has several forms, only the first is kept.
                    builder.append(pinyins[0]);
                } else {
                    builder.append(characters[i]);
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }
}
