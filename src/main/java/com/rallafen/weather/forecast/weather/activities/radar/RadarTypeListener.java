/*
 * Callback that delivers a chosen RadarType to whoever handles overlay selection.
 */
package com.rallafen.weather.forecast.weather.activities.radar;

import com.rallafen.weather.forecast.weather.models.radar.RadarType;

public interface RadarTypeListener {

    void onRadarTypeSelected(RadarType radarType);
}
