package com.rallafen.weather.forecast.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.Precipitation;
import com.rallafen.weather.forecast.weather.models.Pressure;
import com.rallafen.weather.forecast.weather.models.WindSpeed;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.news.NewsManager;
import com.rallafen.weather.forecast.weather.util.radar.RadarHelper;
import com.rallafen.weather.forecast.weather.widgets.WidgetHelper;
import com.utility.UtilsLib;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Unit conversions (the service sends Fahrenheit, mph, inches and hPa), names, icons and
 * backgrounds for the service's values, the settings the screens read, network state, the
 * proxy's parameter encoding, and small dialogs.
 */
public class WeatherUtils {

    private static ProgressDialog progressDialog;

    // ---- units ----

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toMillimeters(double inches) {
        return inches * 25.4;
    }

    public static long toMmHg(double hPa) {
        return Math.round(hPa * 0.750062);
    }

    /** Atmospheres to three decimals, e.g. 1013.25 hPa gives 1.0. */
    public static double toAtm(double hPa) {
        return Math.round(hPa / 1013.25 * 1000) / 1000.0;
    }

    /** One millibar is one hectopascal. */
    public static double toMbar(double hPa) {
        return hPa;
    }

    /** A rounded temperature; single-digit positive ones get a leading zero, as the home page shows them. */
    public static String formatTemperature(long temperature) {
        return (temperature > 0 && temperature < 10 ? "0" : "") + temperature;
    }

    /** Wind speed in the unit key_wind_speed_unit names: 0 km/h (default), 1 mph, else m/s. */
    public static String formatWindSpeed(Context context, double mph) {
        int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        if (unit == 0) {
            return Math.round(toKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit == 1) {
            return Math.round(mph) + " " + context.getString(R.string.MPH);
        }
        return Math.round(toMetersPerSecond(mph)) + " " + context.getString(R.string.distance_mpers);
    }

    // ---- names ----

    /** The summary in the app's language: the app is in English, as the service's summaries are. */
    public static String translateSummary(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    /** The compass point (of eight) the wind comes from; bearing in degrees, 0 is north. */
    public static String getWindDirection(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        return directions[(int) Math.round((((bearing % 360) + 360) % 360) / 45) % 8];
    }

    /** An arrow turned to the wind's bearing. */
    public static Drawable getWindDirectionIcon(double bearing, Context context) {
        RotateDrawable arrow = new RotateDrawable();
        arrow.setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wind_arrow));
        arrow.setFromDegrees((float) bearing);
        arrow.setToDegrees((float) bearing);
        return arrow;
    }

    public static boolean isNoPrecipitation(Context context, String precipType) {
        return precipType == null || precipType.isEmpty() || precipType.equalsIgnoreCase("none");
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        if ("rain".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_rain);
        } else if ("snow".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_snow);
        } else if ("sleet".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_sleet);
        }
        return precipType;
    }

    public static String getPrecipitationName(Context context, Precipitation unit) {
        return context.getResources().getStringArray(R.array.precipitation_units)[unit.ordinal()];
    }

    public static String getPressureName(Context context, Pressure unit) {
        return context.getResources().getStringArray(R.array.pressure_units)[unit.ordinal()];
    }

    public static String getWindSpeedName(Context context, WindSpeed unit) {
        return context.getResources().getStringArray(R.array.wind_speed_units)[unit.ordinal()];
    }

    // ---- icons and backgrounds (by the service's icon name) ----

    public static int getWeatherIcon(String icon) {
        if (icon == null) {
            return R.drawable.ic_weather_cloudy;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            case "rain":
            case "hail":
            case "thunderstorm":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            default:
                return R.drawable.ic_weather_cloudy;
        }
    }

    public static int getBackground(String icon) {
        if (icon == null) {
            return R.drawable.bg1;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_night;
            case "rain":
            case "sleet":
            case "hail":
            case "thunderstorm":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "partly-cloudy-day":
            case "cloudy":
            case "fog":
            case "wind":
                return R.drawable.bg_cloudy;
            default:
                return R.drawable.bg1;
        }
    }

    /** Shows a plain colour instead of a picture (auto-changing background off). */
    public static void applyBackgroundColor(Context context, int colorRes, ImageView view) {
        view.setImageDrawable(null);
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    // ---- settings ----

    /** The string "true" under KEY_FAHRENHEIT_TEMPERATURE (as the drawer saves it). */
    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_TIME_FORMAT_12", context);
    }

    /** Full address (every line) rather than "region, country" for the current place. */
    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    /** MainActivity leaves a detail screen with this; nothing in the app reads the mode. */
    public static void setDetailMode(Activity activity, boolean enabled) {
    }

    /** Makes sure a radar layer is chosen, so the home page and the radar screen show the same. */
    public static void prepareRadar(Context context) {
        if (PreferenceHelper.getRadarType(context).isEmpty()) {
            PreferenceHelper.setRadarType(context, RadarHelper.DEFAULT_TYPE);
        }
    }

    /** Counts the forecasts fetched (KEY_COUNT_REQUEST). */
    public static void countRequest(Context context) {
        PreferenceHelper.saveIntSPR("KEY_COUNT_REQUEST",
                PreferenceHelper.getIntSPR("KEY_COUNT_REQUEST", context) + 1, context);
    }

    /** The places changed: the widgets show them again. */
    public static void notifyAddressListChanged(Context context) {
        WidgetHelper.updateWidgets(context);
    }

    // ---- device state and permissions ----

    public static boolean isNetworkConnected(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system screen for drawing over apps; the answer comes back as request 1102. */
    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1102);
    }

    /** The overlay is allowed: daily weather news goes on (and is scheduled). */
    public static void enableNewsOverlay(Context context) {
        NewsManager.setNewsEnabled(context, true);
    }

    // ---- the proxy's protocol ----

    /** URL-safe Base64, on one line, of the UTF-8 parameter string. */
    public static String encodeParams(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The reply's Base64 decoded as UTF-8 text; a body that is not Base64 is returned as it is. */
    public static String decodeResponse(String body) {
        try {
            return new String(Base64.decode(body.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return body;
        }
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** A forecast reply read into a WeatherEntity, or null when it is not one. */
    public static WeatherEntity parseWeatherEntity(String json) {
        WeatherEntity entity = JsonUtils.fromJson2(json, WeatherEntity.class);
        boolean complete = entity != null && entity.getCurrently() != null
                && entity.getHourly() != null && entity.getDaily() != null;
        return complete ? entity : null;
    }

    // ---- dialogs ----

    /** A loading dialog (not yet shown). */
    public static MaterialDialog createMaterialDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    public static void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }
}
