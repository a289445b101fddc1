package com.rallafen.weather.forecast.weather.weather;

import android.view.View;

/**
 * Told when an item of a list is touched, before any click.
 */
public interface ItemTouchListener {
    void onListItemTouched(View view, int position);
}
