package com.rallafen.weather.forecast.weather.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherRequestListener;
import com.utility.DebugLog;

/**
 * Base of the screens that ask for data: receives the typed request results (as location
 * callbacks) and Volley errors, and sends the back key to onBackPressed2.
 */
public abstract class BaseActivity extends com.rallafen.weather.forecast.weather.base.BaseActivity
        implements WeatherRequestListener, Response.ErrorListener {

    /**
     * This screen, for calls that need a context or an activity.
     */
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        onLocationSuccess(type, response, extra);
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        onLocationFailed(type, errorCode, message);
    }

    public void onLocationSuccess(RequestType requestType, String response, String detail) {
    }

    public void onLocationFailed(RequestType requestType, int errorCode, String message) {
        DebugLog.loge(requestType + " failed (" + errorCode + "): " + message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error);
    }

    @Override
    public void onBackPressed() {
        onBackPressed2();
    }

    /**
     * What the back key does; by default it closes the screen.
     */
    public void onBackPressed2() {
        super.onBackPressed();
    }
}
