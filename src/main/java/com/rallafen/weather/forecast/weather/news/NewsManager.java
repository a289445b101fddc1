/*
 * Keeps the daily news switch in preferences and keeps the daily alarm in step with it.
 * setNewsEnabled saves the value, then reschedules. scheduleDailyNews builds the same activity
 * PendingIntent each time and gives AlarmService a flag that is true only while news is on and
 * overlays may be drawn.
 */
package com.rallafen.weather.forecast.weather.news;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.service.AlarmService;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

/**
 * The daily weather news setting (on until turned off) and the daily start of
 * DailyNewsDIalogActivity at NEWS_HOUR while it is on and the overlay is allowed.
 */
public class NewsManager {

    private static final String KEY_DAILY_NEWS = "KEY_DAILY_NEWS";
    public static final int NEWS_HOUR = 7;

    public static boolean isNewsEnabled(Context context) {
        // Defaults to true, so news is on until the user turns it off.
        return PreferenceHelper.getBooleanSPR(KEY_DAILY_NEWS, context, true);
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        PreferenceHelper.saveBooleanSPR(KEY_DAILY_NEWS, enabled, context);
        scheduleDailyNews(context);
    }

    public static void scheduleDailyNews(Context context) {
        Intent intent = new Intent(context, DailyNewsDIalogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1002 identifies this PendingIntent; FLAG_UPDATE_CURRENT makes each call
        // reuse it with its extras updated rather than add another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1002, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmService.setDailyAlarm(context, pendingIntent, NEWS_HOUR,
                isNewsEnabled(context) && WeatherUtils.canDrawOverlays(context));
    }
}
