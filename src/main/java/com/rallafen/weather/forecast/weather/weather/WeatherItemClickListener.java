package com.rallafen.weather.forecast.weather.weather;

import android.view.View;

/**
 * Told when an item of a weather list is clicked; the view's id tells which list.
 */
public interface WeatherItemClickListener {
    void onListItemClicked(View v, boolean isLongClick);
}
