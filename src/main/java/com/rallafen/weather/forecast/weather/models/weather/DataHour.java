/*
 * Holds one point of the hourly list, and through Currently the point for the time of the request,
 * in the reply's own units. Values are set only by a reader that fills fields by name, so renaming
 * a field stops its key from being read, and an absent key stays 0 or null.
 */
package com.rallafen.weather.forecast.weather.models.weather;

import java.io.Serializable;

/**
 * One forecast point (an hour, or "currently"): times in epoch seconds, temperatures in
 * Fahrenheit, wind in mph, pressure in hPa, ratios (humidity, cloud cover, precipitation
 * probability) from 0 to 1.
 */
public class DataHour implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    /**
     * Fahrenheit even when the user picks Celsius: ServiceLockScreen shows 50.4 as "50°F", or
     * converts it first and shows round(10.22) as "10°C".
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A ratio, so 0.65 means 65 percent.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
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

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
