package com.pelnenia.utils;

import java.text.Normalizer;

/**
 * Comparaciones de texto que ignoran tildes y mayúsculas, para ordenar y filtrar los listados.
 */
public class TextUtils {

    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static int compareStrings(String string1, String string2) {
        return removeDiacriticalMarks(string1).compareToIgnoreCase(removeDiacriticalMarks(string2));
    }

    public static boolean contains(String text, String search) {
        return removeDiacriticalMarks(text).toLowerCase().contains(removeDiacriticalMarks(search).toLowerCase());
    }
}
