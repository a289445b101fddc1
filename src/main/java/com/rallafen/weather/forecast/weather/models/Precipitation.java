/*
 * Enum of precipitation units, each holding its unit text, mm or in.
 */
package com.rallafen.weather.forecast.weather.models;

import android.content.Context;

import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    Precipitation(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Builds localized display names through WeatherUtils in declaration order, so list index i
     * matches ordinal i and values()[i].
     */
    public static List<String> getList(Context context){
        List<String> lst = new ArrayList<>();
        for (Precipitation precipitation : values()){
            lst.add(WeatherUtils.getPrecipitationName(context, precipitation));
        }
        return lst;
    }

}
