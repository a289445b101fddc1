package com.rallafen.weather.forecast.weather.weather.listeners.update;

/**
 * Told by UpdateNotifier on each minute tick, to move the clocks it shows.
 */
public interface OnUpdateListener {
    void onUpdate();
}
