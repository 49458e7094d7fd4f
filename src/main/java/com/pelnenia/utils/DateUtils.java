package com.pelnenia.utils;

public class DateUtils {

    /**
     * Rellena por la izquierda hasta la longitud dada, por ejemplo padLeft("7", 2, "0") da "07".
     */
    public static String padLeft(String string, int length, String pad) {
        StringBuilder builder = new StringBuilder(string);
        while (builder.length() < length) {
            builder.insert(0, pad);
        }
        return builder.toString();
    }
}
