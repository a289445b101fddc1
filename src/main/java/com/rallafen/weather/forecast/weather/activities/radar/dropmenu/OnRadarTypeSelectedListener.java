/*
 * Callback that receives the RadarType whose row was tapped in the radar type menu.
 */
package com.rallafen.weather.forecast.weather.activities.radar.dropmenu;

import com.rallafen.weather.forecast.weather.models.radar.RadarType;

public interface OnRadarTypeSelectedListener {
    void onRadarTypeSelected(RadarType radarType);
}
