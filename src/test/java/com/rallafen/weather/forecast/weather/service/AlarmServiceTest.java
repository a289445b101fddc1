/*
 * Each test saves a Paris forecast whose current temperature is forced to 77 and whose update time
 * is a chosen number of minutes back. It then calls checkAndUpdateWeather directly on a service
 * built with Robolectric and reads the text of notification 1100. The fresh case checks that no
 * request is left in the app's queue. The stale case idles until a newer stored copy and a
 * matching notification both appear.
 */
package com.rallafen.weather.forecast.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.BaseApplication;
import com.rallafen.weather.forecast.weather.network.WeatherApiUrls;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily notification's weather (AlarmService.checkAndUpdateWeather, as its alarm runs it at
 * its hour): the stored copy of the current place, fetched again when 15 minutes old, in the
 * unit the KEY_FAHRENHEIT_TEMPERATURE string names.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private static final String PARIS = "48.8566,2.3522";
    private AlarmService service;

    @Before
    public void setUp() {
        AppRun.server();
        // storeCopy saves its forecast under PARIS, the same coordinates as this current place, so
        // the service finds that copy when it looks up the current place.
        PreferenceHelper.saveObjectSPR(AppRun.place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", AppRun.app());
        service = Robolectric.buildService(AlarmService.class).create().get();
    }

    /** Stores the stand-in's forecast for Paris with 77°F now, updated minutes ago. */
    private static void storeCopy(int minutes) {
        JsonObject reply = JsonParser.parseString(AppRun.fetch(WeatherApiUrls.getForecastUrl(48.8566, 2.3522))).getAsJsonObject();
        reply.getAsJsonObject("currently").addProperty("temperature", 77);
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(reply.toString());
        // The long literal keeps the product in long arithmetic, so 20 minutes gives 1,200,000 ms
        // subtracted from now.
        entity.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
        ApplicationModules.getInstants().saveWeatherData(AppRun.app(), PARIS, entity);
    }

    private static WeatherEntity stored() {
        return ApplicationModules.getInstants().getWeatherData(AppRun.app(), PARIS);
    }

    private static String text() {
        NotificationManager manager = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1100);
        // A missing notification yields "", so the startsWith checks fail with the text as their
        // message rather than throwing.
        return shown == null ? "" : shown.extras.getString(Notification.EXTRA_TEXT);
    }

    private static int requestsInFlight() {
        int[] count = {0};
        // The filter counts each queued request but returns false for any positive count, so
        // nothing is cancelled and the count is just the queue's size.
        BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ++count[0] < 0);
        return count[0];
    }

    @Test
    public void copyUnder15MinutesIsShownInTheChosenUnit() {
        storeCopy(10);

        service.checkAndUpdateWeather();
        // The stored 77 is Fahrenheit: (77 - 32) * 5 / 9 = 25, shown as "25°C" in the default
        // unit.
        assertTrue(text(), text().startsWith("25°C ("));
        assertEquals("fetched although fresh", 0, requestsInFlight());

        // The unit is kept as the string "true", not as a boolean preference.
        PreferenceHelper.saveStringKey("KEY_FAHRENHEIT_TEMPERATURE", "true", AppRun.app());
        service.checkAndUpdateWeather();
        assertTrue(text(), text().startsWith("77°F ("));
    }

    @Test
    public void copyOver15MinutesIsFetchedStoredAndShown() {
        storeCopy(20);
        long before = System.currentTimeMillis();

        service.checkAndUpdateWeather();

        // The fetched copy is stored and the notification shows its temperature.
        assertTrue(text(), AppRun.idleUntil(() -> stored().getUpdatedTime() >= before && text().startsWith(
                Math.round(WeatherUtils.toCelsius(stored().getCurrently().getTemperature())) + "°C ("), 30000));
    }
}
