package com.tm.face.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text to milliseconds and back, in the device's time zone.
 */
public class Time {

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text, e.g. "2021-11-15 00:00:00"; 0 when it does
     * not parse.
     */
    public static long getTime(String time) {
        try {
            // Locale.CHINA makes parsing independent of the device language. The time zone is the
            // device's, so the same text gives different milliseconds in different zones.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            // Null text also ends up here and gives 0.
            return 0;
        }
    }

    /**
     * The moment in milliseconds formatted with the pattern, e.g. ("yyyy-MM-dd", ms).
     */
    public static String getFromTime(String pattern, long millis) {
        // A new formatter is made on each call, as SimpleDateFormat instances must not be shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
