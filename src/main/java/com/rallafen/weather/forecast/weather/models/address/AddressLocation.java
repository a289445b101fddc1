package com.rallafen.weather.forecast.weather.models.address;

import com.rallafen.weather.forecast.weather.models.location.Geometry;

import java.util.ArrayList;

/**
 * One geocoding result: its formatted address, its components and its geometry.
 */
public class AddressLocation {
    public String formatted_address = "";
    public ArrayList<Components> address_components = new ArrayList<>();
    public Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
