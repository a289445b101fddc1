package com.rallafen.weather.forecast.weather.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and small stored values in one SharedPreferences file; objects are kept as
 * Gson JSON. KEY_CURRENT_LOCATION and KEY_FIRT_SETTINGS read true until saved otherwise.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context,
                "KEY_CURRENT_LOCATION".equals(key) || "KEY_FIRT_SETTINGS".equals(key));
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return getIntSPR(key, context, 0);
    }

    public static int getIntSPR(String key, Context context, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The stored string, or "" when none is stored. */
    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringKey(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The object stored under key as the given type, or null when none (or unreadable). */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        try {
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        prefs(context).edit().putString(key, new Gson().toJson(object)).apply();
    }

    /** Sets the flag named by key (ApplicationModules.IS_NEED_UPDATE_CURRENT): a new current place. */
    public static void saveKeyWeatherDataCurAllChange(Context context, String key) {
        saveBooleanSPR(key, true, context);
    }

    public static String getApiKeyFindLocation(Context context) {
        return getStringKey("KEY_API_FIND_LOCATION", context);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringKey("KEY_API_FIND_LOCATION", apiKey, context);
    }

    /** The chosen radar layer, "" until one is chosen. */
    public static String getRadarType(Context context) {
        return getStringKey("KEY_RADAR_TYPE", context);
    }

    public static void setRadarType(Context context, String type) {
        saveStringKey("KEY_RADAR_TYPE", type, context);
    }

    /** The home page's radar shows the layer chosen on the radar screen. */
    public static String getRadarHomeScreenType(Context context) {
        return getRadarType(context);
    }

    /** The open-app ad is shown at most once in 10 minutes. */
    public static boolean canShowAdsOPA(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong("KEY_TIME_SHOW_ADS_OPA", 0) >= 10 * 60 * 1000L;
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        prefs(context).edit().putLong("KEY_TIME_SHOW_ADS_OPA", time).apply();
    }

    /** The gift ad is shown at most once in 2 minutes. */
    public static boolean canShowAdsGift(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong("KEY_TIME_SHOW_ADS_GIFT", 0) >= 2 * 60 * 1000L;
    }

    public static void saveTimeShowAdsGift(Context context, long time) {
        prefs(context).edit().putLong("KEY_TIME_SHOW_ADS_GIFT", time).apply();
    }
}
