package com.rallafen.weather.forecast.weather.news;

import android.content.Context;

/**
 * Helpers for the daily news overlay.
 */
public class DailyNewsHelper {

    /** The overlay offers the "turn off" link to the app settings while daily news is on. */
    public static boolean isTurnOffFeatureEnabled(Context context) {
        return NewsManager.isNewsEnabled(context);
    }
}
