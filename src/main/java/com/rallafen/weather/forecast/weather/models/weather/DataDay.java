/*
 * Holds one day of the daily list in the units the class comment gives. It has no constructor or
 * setters, so values arrive only through a reader that fills fields by name: each field name must
 * match the reply's key, and a key missing from the reply leaves its field 0 or null. Callers
 * convert the units themselves; for example, WeatherUtils.toCelsius turns 50 °F into 10 °C.
 */
package com.rallafen.weather.forecast.weather.models.weather;

import java.io.Serializable;

/**
 * One forecast day: times in epoch seconds (time is the day's start), temperatures in Fahrenheit,
 * wind in mph, pressure in hPa, ratios from 0 to 1, moon phase from 0 (new) to 1.
 */
public class DataDay implements Serializable {
    /**
     * Epoch seconds, while TimeFormatUtils takes milliseconds, so 1600000000 must become
     * 1600000000000 before it is formatted.
     */
    private long time;
    private String summary;
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private double temperatureMin;
    private double temperatureMax;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    /**
     * Degrees, with 0 as north; WeatherUtils.getWindDirection turns 100 into index round(100 / 45)
     * = 2 of its eight names.
     */
    private double windBearing;
    private double cloudCover;
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
