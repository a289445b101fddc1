/*
 * Serializable address entry with a formatted address, geometry, id, country and city, plus flags
 * marking it as an ad view or as the current address.
 */
package com.rallafen.weather.forecast.weather.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private int id;
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;

    public Address() {
    }

    /**
     * Fills only the text and the ad-view flag; geometry stays null, id stays 0 and
     * isCurrentAddress stays false.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getId() {
        return id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unlike the private fields above, country and city are public, accessed directly, and start
     * as empty strings.
     */
    public String country = "";
    public String city = "";
}
