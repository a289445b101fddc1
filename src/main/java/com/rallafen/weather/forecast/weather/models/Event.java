/*
 * App event enum with one constant for a weather news status change.
 */
package com.rallafen.weather.forecast.weather.models;

public enum Event {

    WEATHER_NEWS_STATUS_CHANGED;
}
