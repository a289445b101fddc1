package com.rallafen.weather.forecast.weather.models.weather;

/**
 * The "currently" section of a forecast: a forecast point for the time of the request.
 */
public class Currently extends DataHour {
}
