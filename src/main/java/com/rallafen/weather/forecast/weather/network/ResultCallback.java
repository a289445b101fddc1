package com.rallafen.weather.forecast.weather.network;

public interface ResultCallback {

    void onResult(boolean success, Object object);
}
