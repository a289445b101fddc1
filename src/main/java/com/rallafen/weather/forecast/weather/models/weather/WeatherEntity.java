/*
 * Serializable weather snapshot for one place: coordinates, timezone and offset as strings, a
 * formatted address, the current, hourly and daily sections, flags, and the time it was last
 * updated. It is a plain bean in which every field is private behind a getter and setter, with no
 * validation or derived values. Latitude and longitude start empty, updatedTime starts at 0, and
 * all other fields stay null until set.
 */
package com.rallafen.weather.forecast.weather.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {

    private String latitude = "";
    private String longitude = "";
    private String timezone;
    private String offset;
    private String addressFormatted;

    private Currently currently;

    private Hourly hourly;

    private Daily daily;

    private Flags flags;

    /**
     * Zero means never updated; if passed to WeatherRequester as the last update time, 0 fails its
     * greater-than-zero test and the fetch goes ahead.
     */
    private long updatedTime = 0;

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public Flags getFlags() {
        return flags;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public void setHourly(Hourly hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
