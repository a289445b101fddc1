/*
 * Enum of pressure units, each holding its unit text: mmHg, inHg, hPa or mbar.
 */
package com.rallafen.weather.forecast.weather.models;

import android.content.Context;

import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    Pressure(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Maps every constant to its localized name through WeatherUtils in declaration order, so a
     * list position equals that unit's ordinal.
     */
    public static List<String> getList(Context context){
        List<String> lst = new ArrayList<>();
        for (Pressure pressure : values()){
            lst.add(WeatherUtils.getPressureName(context, pressure));
        }
        return lst;
    }

}
