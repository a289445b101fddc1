package com.rallafen.weather.forecast.weather.service;

import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.network.RequestType;

/**
 * Ongoing weather notification, started every 30 minutes while KEY_NOTIFICATION_ONGOING is on.
 * It is AlarmService's notification with its own request type and id, made ongoing.
 */
public class NotificationService extends AlarmService {

    public NotificationService() {
        super();
        requestType = RequestType.NOTIFI_TEMP_WEATHER;
        notificationId = 1101;
        ongoing = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            checkAndUpdateWeather();
        } else {
            NotificationManagerCompat.from(this).cancel(notificationId);
        }
    }
}
