/*
 * Serializable user preferences: flags for 12-hour time, Fahrenheit, kilometres, lock screen and
 * notifications, plus int unit choices; pressure starts at 1 and the others at 0.
 */
package com.rallafen.weather.forecast.weather.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;
    public int precipitationUnit = 0;
    public int windSpeedUnit = 0;
    public int pressureUnit = 1;
}
