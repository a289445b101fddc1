package com.rallafen.weather.forecast.weather.custom;

import android.content.Context;

import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Labels each point of the hourly temperature chart as a whole degree, e.g. "21°".
 */
public class CustomChartFormatter implements IValueFormatter {

    public CustomChartFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, i entry) {
        return Math.round(value) + "°";
    }
}
