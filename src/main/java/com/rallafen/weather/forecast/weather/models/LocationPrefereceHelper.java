/*
 * Reads and saves the selected location position as an int preference under the key POSITION,
 * delegating the storage to PreferenceHelper.
 */
package com.rallafen.weather.forecast.weather.models;

import android.content.Context;

import com.rallafen.weather.forecast.weather.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public int getLocationPosition(Context sContext) {
        return PreferenceHelper.getIntSPR("POSITION", sContext);
    }

    public void setLocationPosition(int sPosition, Context sContext) {
        PreferenceHelper.saveIntSPR("POSITION", sPosition, sContext);
    }
}
