package com.lorraro.util;

/**
 * <p>Replaces each character with the first of its converted forms; characters
 * without one stay unchanged.
 */

public class Transliterator {
    private static a.a.a.a.c buildTable() {
        a.a.a.a.c table = new a.a.a.a.c();
        table.a(a.a.a.a.a_2.b);
        table.a(a.a.a.a.d.b);
        table.a(a.a.a.a.b.b);
        return table;
    }

    public static String transliterate(String s) {
        if (s != null) {
            StringBuilder builder = new StringBuilder();
            char[] characters = s.toCharArray();
            for (int i = 0; i < characters.length; i++) {
                String[] strings = null;
                try {
                    strings = a.a.a.b.a(characters[i],
                            buildTable());
                } catch (a.a.a.a.a.a_2 e) {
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
