/*
 * Serializable search hit: address name, country name and double coordinates.
 */
package com.rallafen.weather.forecast.weather.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
}
