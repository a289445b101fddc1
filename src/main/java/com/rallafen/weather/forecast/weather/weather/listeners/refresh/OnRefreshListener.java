package com.rallafen.weather.forecast.weather.weather.listeners.refresh;

/**
 * Told by RefreshNotifier when the shown weather must be drawn again (e.g. a setting changed).
 */
public interface OnRefreshListener {
    void onRefresh();
}
