/*
 * Enum of wind speed units, each holding unit text equal to its constant name.
 */
package com.rallafen.weather.forecast.weather.models;

import android.content.Context;

import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum  WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    WindSpeed(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Returns the localized names from WeatherUtils in declaration order, so position 1 holds
     * Kmh's name, matching Kmh.ordinal().
     */
    public static List<String> getList(Context context){
        List<String> lst = new ArrayList<>();
        for (WindSpeed windSpeed : values()){
            lst.add(WeatherUtils.getWindSpeedName(context, windSpeed));
        }
        return lst;
    }
}
