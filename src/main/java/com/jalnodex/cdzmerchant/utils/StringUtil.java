/*
 * String helpers for grouping and ungrouping codes, building preference keys and turning fen into
 * yuan.
 */
package com.jalnodex.cdzmerchant.utils;

import java.math.BigDecimal;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Called before each digit is appended: every group-th character is a space, so a code reads
     * in fours ("1234 5678 90").
     */
    public static void trimTo(int group, StringBuilder builder) {
        // With group 5 and a length of 4, (4+1)%5 == 0, so a space goes at index 4; the next one
        // goes at index 9.
        if ((builder.length() + 1) % group == 0) {
            builder.append(' ');
        }
    }

    /**
     * The code without the grouping spaces.
     */
    public static String formatCode(String text) {
        return text.replace(" ", "");
    }

    /**
     * Preference key of a merchant's record of the given kind.
     */
    public static String historyKey(String merId, String name) {
        return merId + "_" + name;
    }

    /**
     * Fen to yuan with two decimals: "1250" -> "12.50".
     */
    public static String formatMoney(String fen) {
        // movePointLeft(2) also handles short amounts: "5" gives 0.05.
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    public static String fenToYuan(Long fen) {
        // A null fen becomes the text null, which BigDecimal rejects with NumberFormatException.
        return formatMoney(String.valueOf(fen));
    }
}
