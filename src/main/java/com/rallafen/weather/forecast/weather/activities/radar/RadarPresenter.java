/*
 * Supplies RadarView with unit settings and with the address passed at construction. refresh first
 * builds AppSettings from the temperature and wind speed preferences and hands them to the view,
 * then pushes the address; RadarActivity attaches itself before calling refresh so both reach it.
 */
package com.rallafen.weather.forecast.weather.activities.radar;

import android.content.Context;

import com.rallafen.weather.forecast.weather.base.BasePresenter;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.models.AppSettings;
import com.rallafen.weather.forecast.weather.models.WindSpeed;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView> {

    private String address = "";
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private Context context;

    private int counter = 0;

    RadarPresenter(Context context, String address, Double latitude, Double longitude) {
        this.context = context;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void clear() {
        super.clear();
    }

    void refresh() {
        loadSettings();
        pushAddress();
    }

    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private AppSettings settings;

    private void loadSettings() {

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else
            temperatureUnit = "C";

        // Falls back to the Kmh unit name when no wind speed unit is stored.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().applySettings(settings);
        }
    }

    /**
     * A null address is not shown; any exception from the view call is logged instead of thrown.
     */
    private void pushAddress() {
        try {
            if (address != null)
                getView().showAddress(address);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
