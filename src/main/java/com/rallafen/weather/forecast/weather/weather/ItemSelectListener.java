package com.rallafen.weather.forecast.weather.weather;

import android.view.View;

/**
 * Told which item of a list was chosen, with its position.
 */
public interface ItemSelectListener {
    void onListItemSelected(View v, int position, boolean isLongClick);
}
