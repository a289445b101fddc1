/*
 * Holds the chosen temperature and wind speed units as plain strings, defaulting to C and Kmh.
 */
package com.rallafen.weather.forecast.weather.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
