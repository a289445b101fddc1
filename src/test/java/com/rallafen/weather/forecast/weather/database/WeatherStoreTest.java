/*
 * Each test seeds preferences, saved places and location state before building MainActivity, since
 * setup() runs its start-up immediately, and then polls the store through stored and updated. One
 * test checks that the first start stores the current place's forecast. Another pre-stores
 * forecasts with chosen update times to see which ones the pages keep, fetch again or drop. The
 * last checks that the location-settings prompt shows on the first start with GPS off and not on
 * the next start.
 */
package com.rallafen.weather.forecast.weather.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.WeatherApiUrls;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * Forecasts stored per "lat,lng" (ApplicationModules) as the home pages fetch, reuse and clear
 * them, and the settings that read true on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherStoreTest {
    /**
     * The keys are compared as text, so they must match the exact "lat,lng" form the store is
     * queried with.
     */
    private static final String PARIS = "48.8566,2.3522", TOKYO = "35.6762,139.6503";
    private static final long MINUTE = 60000L;

    private static WeatherEntity stored(String latLng) {
        return ApplicationModules.getInstants().getWeatherData(AppRun.app(), latLng);
    }

    private static long updated(String latLng) {
        // Returns -1 when nothing is stored, which is below any real time, so checks like > 0 or
        // >= start keep failing until a forecast is saved.
        return stored(latLng) == null ? -1 : stored(latLng).getUpdatedTime();
    }

    /** The stand-in's forecast for a place, as the app parses it, updated at the given time. */
    private static void store(String latLng, String url, long updatedTime) {
        // Parsed with the app's own parser so the entity matches what a fetch stores. The update
        // time is then overwritten so the test controls its age.
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(AppRun.fetch(url));
        entity.setUpdatedTime(updatedTime);
        ApplicationModules.getInstants().saveWeatherData(AppRun.app(), latLng, entity);
    }

    @Test
    public void freshInstallShowsTheCurrentPlaceFirstAndStoresItsForecast() {
        AppRun.server();
        // Tokyo is saved as a place, but its page is never opened, so no forecast is expected for
        // it.
        Preference.saveAddressList(AppRun.app(), Collections.singletonList(AppRun.place("Tokyo, Japan", 35.6762, 139.6503)));
        AppRun.grantLocation(48.8566, 2.3522);

        Robolectric.buildActivity(MainActivity.class).setup();

        // KEY_CURRENT_LOCATION reads true: the current place is page 1, fetched and stored under
        // its "lat,lng"; storing it clears the new-place flag, so it reads back as just updated.
        assertTrue(AppRun.idleUntil(() -> updated(PARIS) > 0, 30000));
        // Two minutes leave slack for the wait of up to 30 seconds plus start-up, while still
        // proving the time was set during this run.
        assertTrue(System.currentTimeMillis() - updated(PARIS) < 2 * MINUTE);
        // At least 25 hourly entries must survive parsing and storing.
        assertTrue(stored(PARIS).getHourly().getData().size() >= 25);
        assertNull("page 2 was not opened", stored(TOKYO));
    }

    @Test
    public void pagesReuseCopiesUnder30MinutesAndFetchOlderOnes() {
        AppRun.server();
        Context app = AppRun.app();
        // Current location is turned off, so the pages come from the two saved places alone.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        Preference.saveAddressList(app, Arrays.asList(AppRun.place("Paris, France", 48.8566, 2.3522),
                AppRun.place("Tokyo, Japan", 35.6762, 139.6503)));
        long start = System.currentTimeMillis();
        // Paris is stored 20 minutes ago and Tokyo 40, one on each side of the 30-minute limit
        // named by the test.
        store(PARIS, WeatherApiUrls.getForecastUrl(48.8566, 2.3522), start - 20 * MINUTE);
        store(TOKYO, WeatherApiUrls.getForecastUrl(35.6762, 139.6503), start - 40 * MINUTE);
        // A place whose hourly forecast ended a day ago.
        store("1.0,1.0", WeatherApiUrls.getForecastAtTimeUrl(1.0, 1.0, start / 1000 - 3 * 86400), start);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pager = activity.findViewById(R.id.pager);
        assertTrue(AppRun.idleUntil(() -> String.join(" ", AppRun.shownTexts(pager)).contains("°"), 30000));
        // Paris's time is unchanged, so the stored copy was shown without a new fetch.
        assertEquals("20 minutes old: shown as stored", start - 20 * MINUTE, updated(PARIS));
        // This entry was stored with the current time yet is still removed, so the clearing goes
        // by the forecast's own hours, not by its update time.
        assertNull("old hourly data cleared at start", stored("1.0,1.0"));

        activity.getPager().setCurrentItem(2);
        // The wait passes only once Tokyo's stored time reaches start or later, meaning it was
        // fetched again.
        assertTrue("40 minutes old: fetched again", AppRun.idleUntil(() -> updated(TOKYO) >= start, 30000));
    }

    private static boolean gpsPromptShown() {
        String title = AppRun.app().getString(R.string.title_gps_settings);
        // Counts only dialogs that are still showing and whose texts include the settings title,
        // so a dismissed prompt no longer counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppRun.shownTexts(dialog.getWindow().getDecorView()).contains(title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freshInstallOffersLocationSettingsOnce() {
        AppRun.server();
        // The permission is granted but the GPS provider is disabled, which is the case where the
        // prompt is expected.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Robolectric.buildActivity(MainActivity.class).setup();
        // KEY_FIRT_SETTINGS reads true: the prompt shows, and is saved as done.
        assertTrue(gpsPromptShown());
        // Reading false afterwards shows the first-start flag was written during that start.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", AppRun.app()));

        // All dialogs are dismissed first, so only a prompt from the second start could be found.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(gpsPromptShown());
    }
}
