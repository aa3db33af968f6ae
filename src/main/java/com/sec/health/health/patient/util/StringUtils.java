/*
 * True only for null or zero length; spaces count as content.
 */
package com.sec.health.health.patient.util;

public class StringUtils {

    /**
     * null或""时返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
