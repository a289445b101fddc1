package com.rallafen.weather.forecast.weather.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherRequestListener;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.listeners.refresh.OnRefreshListener;
import com.rallafen.weather.forecast.weather.weather.listeners.update.OnUpdateListener;
import com.rallafen.weather.forecast.weather.weather.notifiers.RefreshNotifier;
import com.rallafen.weather.forecast.weather.weather.notifiers.UpdateNotifier;
import com.utility.DebugLog;

/**
 * Base of the weather pages: the units the user chose, the weather request results, and the
 * hooks that redraw a page when a setting changes (RefreshNotifier) or the minute ticks
 * (UpdateNotifier), while the page has its views.
 */
public abstract class BaseWeatherFragment extends Fragment
        implements WeatherRequestListener, Response.ErrorListener {
    protected MainActivity mainActivity;

    private final OnRefreshListener settingsListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            try {
                refreshPressureAndTemps();
                refreshPrecipAndWind();
                refreshSunAndTime();
            } catch (Exception ex) {
                // a page without its weather yet (or the ad page) shows the units once it has it
            }
        }
    };

    private final OnUpdateListener clockListener = new OnUpdateListener() {
        @Override
        public void onUpdate() {
            updateCurrentTime();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RefreshNotifier.register(settingsListener);
        UpdateNotifier.register(clockListener);
    }

    @Override
    public void onDestroyView() {
        RefreshNotifier.unregister(settingsListener);
        UpdateNotifier.unregister(clockListener);
        super.onDestroyView();
    }

    public boolean isFahrenheit() {
        return WeatherUtils.isFahrenheit(getContext());
    }

    public boolean is12HourFormat() {
        return WeatherUtils.is12HourFormat(getContext());
    }

    public void showErrorMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    // Results that come after the page was taken down are dropped.
    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        if (isAdded()) {
            onRequestSuccess(type, response, extra);
        }
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        if (isAdded()) {
            onRequestError(type, errorCode, message);
        }
    }

    public void onRequestSuccess(RequestType requestType, String result, String extra) {
    }

    public void onRequestError(RequestType requestType, int status, String message) {
        DebugLog.loge(requestType + " failed (" + status + ") " + message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error);
    }

    /** A pressure or temperature unit changed. */
    public void refreshPressureAndTemps() {
    }

    /** A precipitation or wind speed unit changed. */
    public void refreshPrecipAndWind() {
    }

    /** The 12/24 hour setting changed. */
    public void refreshSunAndTime() {
    }

    /** The minute ticked. */
    public void updateCurrentTime() {
    }
}
