/*
 * Receives the outcomes of typed requests: the body and an extra string on success, a numeric code
 * and a message on failure.
 */
package com.rallafen.weather.forecast.weather.network;

public interface WeatherRequestListener {

    public void onSuccess(RequestType type, String response, String extra);

    public void onError(RequestType type, int errorCode, String message);
}
