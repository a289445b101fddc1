/*
 * Posts a weather notification for the user's location, which is the current-location address
 * saved in preferences or else the first saved address. An alarm set by scheduleDailyNotification
 * starts the service with an HOUR_OF_DAY extra, and onHandleIntent acts only near that hour.
 * checkAndUpdateWeather then shows cached weather at once and, when the cache is 15 minutes old or
 * more and the device is online, requests fresh data. onSuccess hands the response to
 * WeatherUpdateTask, which parses it, saves it under the same "lat,lng" key and shows the
 * notification again. The fields requestType, notificationId and ongoing let a subclass run this
 * flow for its own notification.
 */
package com.rallafen.weather.forecast.weather.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.weather.Currently;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.WeatherRequestListener;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherRequester;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherRequestListener {

    /**
     * Weather currently shown: first the cached entity loaded by checkAndUpdateWeather, later a
     * freshly parsed one from WeatherUpdateTask; showNotification posts nothing while it is null.
     */
    private WeatherEntity weatherData;
    /**
     * Formatted address of the chosen location, used as the notification title and as the channel
     * name.
     */
    private String addressName;
    /**
     * At most one parse task is kept; a newer response cancels the one still running.
     */
    private WeatherUpdateTask weatherTask;
    /**
     * Location being shown. Each checkAndUpdateWeather resets it to null, and WeatherUpdateTask
     * reads it to build the key it saves under.
     */
    private Address address = new Address();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    // NotificationService reuses this service for the ongoing notification with its own type, id
    // and ongoing flag.
    protected RequestType requestType = RequestType.NOTIFI_WEATHER;
    protected int notificationId = 1100;
    protected boolean ongoing = false;


    public AlarmService() {
        super("AlarmService");
    }

    /** The setting the drawer writes; the daily notification is posted at DAILY_HOUR. */
    public static final String KEY_NOTIFICATION_DAILY = "KEY_NOTIFICATION_DAILY";
    public static final int DAILY_HOUR = 7;

    /**
     * Schedules this service every day at DAILY_HOUR, with HOUR_OF_DAY as onHandleIntent expects,
     * while the daily notification setting is on; cancels it when the setting is off.
     */
    public static void scheduleDailyNotification(Context context) {
        Intent intent = new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", DAILY_HOUR);
        // Request code 1100 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
        // So turning the setting off cancels the alarm set earlier, and turning it on replaces
        // that alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        setDailyAlarm(context, pendingIntent, DAILY_HOUR,
                PreferenceHelper.getBooleanSPR(KEY_NOTIFICATION_DAILY, context));
    }

    /** Sets a daily repeating alarm at the next hour:00 for the pending intent, or cancels it. */
    public static void setDailyAlarm(Context context, PendingIntent pendingIntent, int hour, boolean on) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!on) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Worked example with hour 7: at 06:30 the alarm is set for 07:00 today; at 08:15 today's
        // 07:00 is already past, so the alarm moves to 07:00 tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY from that first time and wakes the device (RTC_WAKEUP).
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @SuppressWarnings("deprecation")
    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Build the notification object with data to be shown
        if (weatherData != null) {
            String msgTemperature;
            Currently currently = weatherData.getCurrently();
            // Default text is in Celsius: WeatherUtils.toCelsius on the stored temperature,
            // rounded to a whole degree, with the translated summary in brackets.
            msgTemperature = String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getTemperature()))) + "°C" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";


            // Boolean.parseBoolean is true only for the text "true" in any letter case; any other
            // value, null included, keeps the Celsius text.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                msgTemperature = String.valueOf(Math.round(currently.getTemperature())) + "°F" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            }

            int smallIcon = WeatherUtils.getWeatherIcon(currently.getIcon());

            Notification.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String channelId = this.addressName;
                final String channelGroupId = this.addressName;

                try {
                    // On Android O and later, every channel whose id differs from the fixed one is
                    // deleted. A failure here is printed, and the notification is still posted.
                    List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
                    for (NotificationChannel notificationChannel : notificationChannelList) {
                        if (!"com.realtimeforecast.weather_Notification_weather_8.6.8".equals(notificationChannel.getId())) {
                            notificationManager.deleteNotificationChannel(notificationChannel.getId());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                int importance = NotificationManager.IMPORTANCE_LOW;

                // The channel is named after the address and has low importance; calling
                // createNotificationChannel again with the same id reuses that channel.
                NotificationChannel notificationChannel = new NotificationChannel("com.realtimeforecast.weather_Notification_weather_8.6.8", channelGroupId, importance);
                builder = new Notification.Builder(this, "com.realtimeforecast.weather_Notification_weather_8.6.8");
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                builder = new Notification.Builder(this);
            }

            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for MainActivity with request
            // code 0, so a tap opens the activity through the new one.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(this.addressName).setContentText(msgTemperature).setDefaults
                            (Notification.DEFAULT_ALL).setSmallIcon(smallIcon).setOngoing(ongoing);
            // The fixed id (1100, or the subclass's own) makes each call replace the previous
            // notification instead of adding another one.
            notificationManager.notify(notificationId, builder.build());
        }
    }


    /**
     * Picks the location, shows whatever is cached, then decides whether a network request is
     * needed; the response arrives later in onSuccess.
     */
    protected void checkAndUpdateWeather() {

        boolean isCurrentLocation = this.preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // Cleared first so that a location from an earlier run is not reused when none is found
        // now.
        this.address = null;

        if (isCurrentLocation) {
            this.address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);

        } else {
            List<Address> addressList = Preference.getAddressList(this);
            if (addressList != null && addressList.size() != 0) {
                this.address = addressList.get(0);
            }
        }

        // With no location at all, the notification posted under this id is removed.
        if (this.address == null) {
            NotificationManagerCompat.from(this).cancel(notificationId);
        }


        // An address without geometry or coordinates also stops here, but its notification is left
        // in place.
        if (this.address == null || this.address.getGeometry() == null || this.address.getGeometry().getLocation() == null) {
            return;
        }

        this.addressName = this.address.getFormatted_address();
        double latitude = this.address.getGeometry().getLocation().getLat();
        double longitude = this.address.getGeometry().getLocation().getLng();
        // This "lat,lng" text, e.g. "21.0285,105.8542", is the storage key; WeatherUpdateTask
        // builds it the same way, so the data it saves is found here on the next run.
        String locationQuery = latitude + "," + longitude;
        this.weatherData = ApplicationModules.getInstants().getWeatherData(this, locationQuery);
        // Shows the cached data before any request is made; with nothing cached, showNotification
        // does nothing.
        showNotification();


        if (weatherData != null) {
            // 15 * 60 * 1000 = 900000 ms, so data saved less than 15 minutes ago is kept and no
            // request is made.
            if (System.currentTimeMillis() - weatherData.getUpdatedTime() < 15 * (60 * 1000)) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }
        }

        if (!WeatherUtils.isNetworkConnected(this)) {
            return;
        }

        // Tagged with this.requestType so that onSuccess handles only its own responses.
        new WeatherRequester(this.requestType, this).getWeatherData(latitude, longitude, 0L);

    }

    /**
     * A failed request leaves the notification already built from cached data as it is.
     */
    @Override
    public void onError(RequestType requestType, int statusCode, String errorResponse) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        if (requestType.equals(this.requestType)) {
            if (this.weatherTask != null) {
                this.weatherTask.cancel(true);
                this.weatherTask = null;
            }
            this.weatherTask = new WeatherUpdateTask(this, response);
            this.weatherTask.execute("");
        }

    }



    private class WeatherUpdateTask extends AsyncTask<String, String, Boolean> {
        WeatherEntity entity = null;
        Context context;
        String response;

        WeatherUpdateTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }


        /**
         * Runs on the background thread. It parses the response and stamps it with the current
         * time, so the 15-minute check treats it as fresh. It then saves it under the address's
         * "lat,lng" key; a save failure is printed and the parsed entity is still shown. The
         * returned flag is not used.
         */
        protected Boolean parseAndSaveWeather(String... params) {
            entity = WeatherUtils.parseWeatherEntity(this.response);

            if (entity != null) {
                entity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    entity.setAddressFormatted(address.getFormatted_address());
                    try {
                        String locationQuery = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstants().saveWeatherData(this.context, locationQuery, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


            return true;
        }

        /**
         * On the main thread, a parsed entity replaces weatherData; if parsing gave null, the
         * cached data is shown again.
         */
        protected void onWeatherParsed(Boolean result) {
            if (entity != null) {
                weatherData = entity;
            }
            showNotification();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return parseAndSaveWeather(params);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            onWeatherParsed(result);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents without the HOUR_OF_DAY extra, or without any extras, are ignored.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        int hourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hourOfDay);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        // Acts only in the first minutes of the scheduled hour: with HOUR_OF_DAY 7, a start at
        // 07:04 updates, while one at 07:06 or 08:00 does nothing.
        if (hourOfDay == currentHour && currentMinutes <= 5) {
            checkAndUpdateWeather();
        }
    }
}
