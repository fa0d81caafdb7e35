/*
 * Formats the current or a given moment as text and builds random identifiers. Each formatting
 * method creates its own SimpleDateFormat, since that class keeps mutable state and is not safe to
 * share across threads. Formats without an explicit zone use the device's default time zone, while
 * the date and hour helpers format in the TimeZone passed in.
 */
package com.selteto.common.helper;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class TimeHelper {

    /**
     * 获取默认时区相对 GMT 的小时偏移
     */
    public static int getZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        long when = System.currentTimeMillis();
        // The offset at the current moment includes daylight saving time. intValue() truncates
        // toward zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
        int offset = timeZone.getOffset(when);
        return Double.valueOf(offset / (1000.0 * 60.0 * 60.0)).intValue();
    }

    /**
     * 获取时区字符串
     *
     * @return 时区字符串
     */
    public static String getTimeZoneStr() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getID();
    }

    /**
     * 获取时间字符串
     *
     */
    public static String getTime(String pattern) {
        // A null or empty pattern falls back to the same millisecond format that getTime() uses.
        if (null == pattern || pattern.length() <= 0) pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取时间字符串
     *
     */
    public static String getTime() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getTimeByUnixMs(long unixMs) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        return formatter.format(new Date(unixMs));
    }

    /**
     * diff is in milliseconds and is subtracted from now, so 60000 formats the moment one minute
     * ago.
     */
    public static String getTimeByDiff(long diff) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        return formatter.format(new Date(System.currentTimeMillis() - diff));
    }

    /**
     * Formats the current date as seen in timeZone. For a zone ahead of the device zone, this can
     * already be the next day.
     */
    public static String getGMTDate(TimeZone timeZone) {
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(timeZone);

        return format.format(cal.getTime());
    }

    /**
     * Joins a random UUID and the current epoch milliseconds with ':'.
     */
    public static String makeMessageId() {
        long now = System.currentTimeMillis();
        return UUID.randomUUID().toString() + ":" + now;
    }

    /**
     * Puts fix and a '-' in front of a random UUID.
     */
    public static String getRandomUUID(String fix) {
        return fix + "-" + UUID.randomUUID().toString();
    }

    public static String getDateByTimeZone(TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(timeZone);
        return format.format(new Date());
    }

    /**
     * Gives the two-digit 24-hour value in timeZone, from "00" to "23".
     */
    public static String getHourByTimeZone(TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.CHINA);
        format.setTimeZone(timeZone);
        return format.format(new Date());
    }
}
