package com.rallafen.weather.forecast.weather.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times for a place: a UTC time in ms plus the place's offset from UTC in ms.
 */
public class TimeFormatUtils {

    private static String format(long timeMillis, int offsetMillis, String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis + offsetMillis));
    }

    private static Locale locale(Context context) {
        return context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
    }

    public static String formatTime(long timeMillis, int offsetMillis, String pattern) {
        return format(timeMillis, offsetMillis, pattern, Locale.getDefault());
    }

    /** The time now at the place. */
    public static String formatTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /** In the language of the app's resources, e.g. the day's name for "EEE". */
    public static String formatLocalized(long timeMillis, int offsetMillis, String pattern, Context context) {
        return format(timeMillis, offsetMillis, pattern, locale(context));
    }

    /** The date as day and month, e.g. "May 04". */
    public static String formatDate(long timeMillis, int offsetMillis, Context context) {
        return format(timeMillis, offsetMillis, "MMM dd", locale(context));
    }

    /** Today's date at the place. */
    public static String formatDate(Context context, int offsetMillis) {
        return formatDate(System.currentTimeMillis(), offsetMillis, context);
    }
}
