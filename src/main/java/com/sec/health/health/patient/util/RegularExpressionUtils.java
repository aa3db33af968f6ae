/*
 * Both checks match the whole string: a phone number is 1, then 3 to 9, then nine digits; a code
 * is 4 to 6 digits. A null argument throws.
 */
package com.sec.health.health.patient.util;

public class RegularExpressionUtils {

    /**
     * 11位手机号码
     */
    public static boolean isValidPhoneNum(String phoneNum) {
        return phoneNum.matches("1[3-9]\\d{9}");
    }

    /**
     * 4到6位数字的短信验证码
     */
    public static boolean isValidCode(String code) {
        return code.matches("\\d{4,6}");
    }
}
