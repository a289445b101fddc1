package com.rallafen.weather.forecast.weather.weather;

/**
 * Told when the lock screen setting is turned on or off; from names the screen that did it.
 */
public interface LockStateListener {
    void setLockIcon(boolean isOn, String from);
}
