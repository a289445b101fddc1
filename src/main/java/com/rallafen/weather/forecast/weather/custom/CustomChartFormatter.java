package com.rallafen.weather.forecast.weather.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Labels each point of the hourly temperature chart as a whole degree, e.g. "21°".
 */
public class CustomChartFormatter implements IValueFormatter {

    public CustomChartFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry) {
        return Math.round(value) + "°";
    }
}
