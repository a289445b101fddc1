/*
 * Holds a minimum and maximum temperature pair given at construction; both fields stay public and
 * writable.
 */
package com.rallafen.weather.forecast.weather.models.radar;

public class RadarModel {
    public int minTemperature = 0;
    public int maxTemperature = 0;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }

}
