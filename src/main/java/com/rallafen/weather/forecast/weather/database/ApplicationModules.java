package com.rallafen.weather.forecast.weather.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.weather.DataHour;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The places the pages show (the current location first while that setting is on) and the
 * weather stored per "lat,lng" with its update time.
 */
public class ApplicationModules {
    /** Flag set when the current place changes: its stored weather then counts as out of date. */
    public static final String IS_NEED_UPDATE_CURRENT = "IS_NEED_UPDATE_CURRENT";

    private static ApplicationModules instance;

    public static synchronized ApplicationModules getInstants() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /** The current place (KEY_OBJECT_ADDRESS), or null while none has been found. */
    public static Address getCurrentAddress(Context context) {
        Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {
                }.getType(), context);
        if (address != null) {
            address.isCurrentAddress = true;
        }
        return address;
    }

    /**
     * The saved places; while KEY_CURRENT_LOCATION is on, the current place comes first (an entry
     * without geometry until it is found).
     */
    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> addresses = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                current = new Address();
                current.isCurrentAddress = true;
            }
            addresses.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    private static SharedPreferences weatherStore(Context context) {
        return context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
    }

    private static String currentLatLng(Context context) {
        Address current = getCurrentAddress(context);
        if (current == null || current.getGeometry() == null || current.getGeometry().getLocation() == null) {
            return null;
        }
        return current.getGeometry().getLocation().getLat() + "," + current.getGeometry().getLocation().getLng();
    }

    /**
     * The weather stored for "lat,lng", or null. While IS_NEED_UPDATE_CURRENT is set, the current
     * place's copy reads as never updated (update time 0), so it is fetched again.
     */
    public WeatherEntity getWeatherData(Context context, String latLng) {
        WeatherEntity entity = JsonUtils.fromJson2(weatherStore(context).getString(latLng, null), WeatherEntity.class);
        if (entity != null && PreferenceHelper.getBooleanSPR(IS_NEED_UPDATE_CURRENT, context)
                && latLng.equals(currentLatLng(context))) {
            entity.setUpdatedTime(0);
        }
        return entity;
    }

    /** Stores the weather for "lat,lng"; storing the current place's weather clears the flag. */
    public void saveWeatherData(Context context, String latLng, WeatherEntity entity) {
        weatherStore(context).edit().putString(latLng, new Gson().toJson(entity)).apply();
        if (latLng.equals(currentLatLng(context))) {
            PreferenceHelper.saveBooleanSPR(IS_NEED_UPDATE_CURRENT, false, context);
        }
    }

    /** Removes the stored weather whose hourly forecast has no hour left that is not yet over. */
    public void clearOldDataOfHourlyWeather(Context context) {
        long nowSeconds = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = weatherStore(context).edit();
        for (Map.Entry<String, ?> entry : weatherStore(context).getAll().entrySet()) {
            WeatherEntity entity = JsonUtils.fromJson2(String.valueOf(entry.getValue()), WeatherEntity.class);
            ArrayList<DataHour> hours = entity == null || entity.getHourly() == null
                    ? null : entity.getHourly().getData();
            if (hours == null || hours.isEmpty() || hours.get(hours.size() - 1).getTime() + 3600 <= nowSeconds) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
