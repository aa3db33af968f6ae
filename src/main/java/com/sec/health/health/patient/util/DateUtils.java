/*
 * Turns a day offset from today into the Unix time, in seconds, of that day's local midnight.
 */
package com.sec.health.health.patient.util;

import java.sql.Timestamp;
import java.util.Calendar;

public class DateUtils {
    /**
     * 获得指定偏移日期零点的秒数
     *
     * @param dateOffset eg: 0:today; 1:tomorrow ; -1:yesterday; -2:the day before yesterday
     */
    public static long getTimestampInSecond(int dateOffset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, dateOffset);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        // Calendar's 0-based month matches Timestamp's and the year is shifted by 1900; offset -1
        // gives yesterday at 00:00:00 local time, then dividing by 1000 drops the milliseconds.
        Timestamp timestamp = new Timestamp(year - 1900, month, date, 0, 0, 0, 0);
        return timestamp.getTime() / 1000;
    }
}
