package com.rallafen.weather.forecast.weather.models.location;

import java.io.Serializable;

/**
 * A point as latitude and longitude in degrees, as the geocoding service names them.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
