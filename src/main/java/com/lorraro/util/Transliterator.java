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
    private static HanyuPinyinOutputFormat buildTable() {
        HanyuPinyinOutputFormat table = new HanyuPinyinOutputFormat();
        table.setCaseType(CaseType.LOWERCASE);
        table.setToneType(ToneType.WITHOUT_TONE);
        table.setVCharType(VCharType.WITH_V);
        return table;
    }

    public static String transliterate(String s) {
        if (s != null) {
            StringBuilder builder = new StringBuilder();
            char[] characters = s.toCharArray();
            for (int i = 0; i < characters.length; i++) {
                String[] strings = null;
                try {
                    strings = PinyinHelper.toHanyuPinyinStringArray(characters[i],
                            buildTable());
                } catch (BadFormatException e) {
                    e.printStackTrace();
                }
                if (strings != null) {
                    builder.append(strings[0]);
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
