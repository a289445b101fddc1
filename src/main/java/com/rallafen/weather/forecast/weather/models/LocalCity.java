/*
 * Serializable local city entry: address, search, city and country names, double coordinates, and
 * a selected flag that defaults to false.
 */
package com.rallafen.weather.forecast.weather.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;
}
