package com.rallafen.weather.forecast.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The hourly section of a forecast: a summary and the hours from the current one on.
 */
public class Hourly implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataHour> data = new ArrayList<>();

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DataHour> getData() {
        return data;
    }
}
