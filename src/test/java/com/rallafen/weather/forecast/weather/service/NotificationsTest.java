package com.rallafen.weather.forecast.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * The ongoing notification (NotificationService) and the daily one (AlarmService), each from the
 * app's start with the setting on: the notification names the current place and its temperature.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Starts the app in Berlin, where the current place's weather is fetched. */
    private static void start() {
        AppRun.server();
        // An earlier run found the current place (so no IP guess is asked for).
        PreferenceHelper.saveObjectSPR(AppRun.place("Berlin, Germany", 52.52, 13.405), "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(52.52, 13.405);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Waits for notification id to name the current place and its stored temperature. */
    private static Notification waitFor(int id) {
        NotificationManager manager = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Stored temperatures are Fahrenheit; the default unit is Celsius.
        Supplier<String> expected = () -> "Berlin, Germany: " + (AppRun.firstPlaceWeather() == null ? "no weather"
                : Math.round(WeatherUtils.toCelsius(AppRun.firstPlaceWeather().getCurrently().getTemperature())) + "°C (");
        Supplier<String> shown = () -> shadowOf(manager).getNotification(id) == null ? "no notification"
                : shadowOf(manager).getNotification(id).extras.getString(Notification.EXTRA_TITLE) + ": "
                + shadowOf(manager).getNotification(id).extras.getString(Notification.EXTRA_TEXT);
        AppRun.idleUntil(() -> shown.get().startsWith(expected.get()), 30000);
        assertTrue(shown.get() + ", expected " + expected.get(), shown.get().startsWith(expected.get()));
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void ongoingNotificationShowsThePlaceAndTemperature() {
        // The user turned the ongoing notification on in the drawer.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, AppRun.app());

        start();

        Notification shown = waitFor(1101);

        assertTrue("not ongoing", (shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void dailyNotificationIsPostedAtItsHour() {
        // The device's clock reads 07:01, the daily notification's hour.
        long now = System.currentTimeMillis();
        long day = 24 * 3600000L;
        long offset = Math.floorMod((AlarmService.DAILY_HOUR * 60 + 1) * 60000L - now % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "device"));
        PreferenceHelper.saveBooleanSPR(AlarmService.KEY_NOTIFICATION_DAILY, true, AppRun.app());
        start();
        AppRun.idleUntil(() -> AppRun.firstPlaceWeather() != null, 30000);

        // The app set a daily alarm at that hour; its time comes.
        AlarmManager alarms = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("no alarm set", alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmService.DAILY_HOUR, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        AppRun.fireAlarms();

        waitFor(1100);
    }
}
