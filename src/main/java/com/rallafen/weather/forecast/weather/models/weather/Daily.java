package com.rallafen.weather.forecast.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The daily section of a forecast: a summary and the days from today on.
 */
public class Daily implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataDay> data = new ArrayList<>();

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DataDay> getData() {
        return data;
    }
}
