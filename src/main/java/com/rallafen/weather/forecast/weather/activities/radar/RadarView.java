/*
 * Joins the presenter's display calls with the overlay selection callback, so one activity serves
 * both roles.
 */
package com.rallafen.weather.forecast.weather.activities.radar;

import com.rallafen.weather.forecast.weather.base.MvpView;
import com.rallafen.weather.forecast.weather.models.AppSettings;

public interface RadarView extends RadarTypeListener, MvpView {
    void showAddress(String address);

    void applySettings(AppSettings settings);
}
