package com.rallafen.weather.forecast.weather.util.radar;

import android.content.Context;

import com.rallafen.weather.forecast.weather.models.WindSpeed;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.utility.SharedPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Maps a radar type to what the radar page takes: its overlay name, its title, the unit (metric)
 * the app's settings ask for, and the extra URL parameters built from that unit.
 */
public class RadarHelper {
    public static final String DEFAULT_TYPE = RadarTypeProvider.TYPES[0];

    private static int indexOf(String type) {
        for (int i = 0; i < RadarTypeProvider.TYPES.length; i++) {
            if (RadarTypeProvider.TYPES[i].equalsIgnoreCase(type)) return i;
        }
        return 0;
    }

    /** Overlay name for the type; an empty or unknown type gives the default overlay. */
    public static String getOverlay(String type) {
        return RadarTypeProvider.TYPES[indexOf(type)];
    }

    public static String getTitle(Context context, String type) {
        return context.getString(RadarTypeProvider.TITLES[indexOf(type)]);
    }

    /** Unit from the settings for overlays that have one (temperature, wind), else "". */
    public static String getMetric(Context context, String type) {
        String overlay = getOverlay(type);
        if (overlay.equals("temp")) {
            return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
        }
        if (overlay.equals("wind")) {
            String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            if (WindSpeed.Mph.toString().equals(unit)) return "mph";
            if (WindSpeed.Ms.toString().equals(unit)) return "m/s";
            if (WindSpeed.Knot.toString().equals(unit)) return "kt";
            if (WindSpeed.Kmh.toString().equals(unit)) return "km/h";
        }
        return "";
    }

    /** "&metric=<unit>" for the radar page URL, or "" when the overlay has no unit to set. */
    public static String getUrlParams(Context context, String type) {
        String metric = getMetric(context, type);
        if (metric.isEmpty()) return "";
        try {
            return "&metric=" + URLEncoder.encode(metric, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The home page's radar takes the same parameters as the radar screen. */
    public static String getExtraParams(Context context, String type) {
        return getUrlParams(context, type);
    }
}
