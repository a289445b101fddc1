package com.rallafen.weather.forecast.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rallafen.weather.forecast.weather.models.GeoPlace;

/**
 * Addresses found for coordinates (rounded as the callers round them), kept so a later lookup
 * without the Geocoder can reuse them, and the country of the current place.
 */
public class GeoPlaceStore {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("geo_places", Context.MODE_PRIVATE);
    }

    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        store(context).edit().putString(geoPlace.latitude + "," + geoPlace.longitude,
                new Gson().toJson(geoPlace)).apply();
    }

    /** The place stored for these coordinates, or null. */
    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        return JsonUtils.fromJson2(store(context).getString(latitude + "," + longitude, null), GeoPlace.class);
    }

    public static void saveCountry(Context context, String country) {
        store(context).edit().putString("KEY_COUNTRY", country).apply();
    }
}
