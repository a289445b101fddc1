package com.rallafen.weather.forecast.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.location.Geometry;
import com.rallafen.weather.forecast.weather.models.location.Location;
import com.rallafen.weather.forecast.weather.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The current-location page, found by GPS (LocationService, FetchAddressIntentService, the
 * proxy's reverse geocode, the broadcast) and, with the permission denied, by IP (LocationDetector).
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

    /** The page shows the current place's title and its weather, fetched for its coordinates. */
    private static void assertCurrentPage(MainActivity activity, String title, double lat, double lng) {
        TextView titleView = activity.findViewById(R.id.tvTitle);
        boolean shown = AppRun.idleUntil(() -> title.equals(titleView.getText().toString())
                && ApplicationModules.getInstants().getWeatherData(activity, lat + "," + lng) != null
                && String.join(" ", AppRun.shownTexts(activity.findViewById(R.id.pager))).contains("°"), 30000);
        assertTrue("title " + titleView.getText(), shown);
        Address current = ApplicationModules.getCurrentAddress(activity);
        assertEquals(title, current.getFormatted_address());
        assertEquals(lat, current.getGeometry().getLocation().getLat(), 1e-6);
        assertEquals(lng, current.getGeometry().getLocation().getLng(), 1e-6);
    }

    @Test
    public void gpsFixBecomesTheCurrentPage() {
        AppRun.server();
        // The last run left Paris as the current place (so no IP guess is asked for); now the
        // device is in Berlin.
        Address paris = new Address();
        paris.setFormatted_address("Ile-de-France, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(52.52, 13.405);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertCurrentPage(activity, "Berlin, Germany", 52.52, 13.405);
    }

    /** The system ends the job's service, whose onDestroy disconnects the client, once the work returns. */
    @Test
    public void locationWorkLastsUntilTheFix() throws InterruptedException {
        AppRun.server();
        AppRun.grantLocation(52.52, 13.405);
        Thread work = AppRun.runService(new Intent(AppRun.app(), LocationService.class));
        work.join(1000);
        assertTrue("the work ended before the fix", work.isAlive());
        // It ends with the fix, which then becomes the current place.
        assertTrue("no fix", AppRun.idleUntil(() -> !work.isAlive() && ApplicationModules.getCurrentAddress(AppRun.app()) != null
                && "Berlin, Germany".equals(ApplicationModules.getCurrentAddress(AppRun.app()).getFormatted_address()), 30000));
    }

    @Test
    public void withoutPermissionTheIpCityBecomesTheCurrentPage() {
        AppRun.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user denies the location permission that the start asked for.
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});

        String city = System.getProperty("weather.ip.city", "Paris");
        AppRun.idleUntil(() -> ApplicationModules.getCurrentAddress(activity) != null, 30000);
        Address current = ApplicationModules.getCurrentAddress(activity);
        assertNotNull("no IP location", current);
        assertTrue(current.getFormatted_address(), current.getFormatted_address().startsWith(city + ","));
        assertCurrentPage(activity, current.getFormatted_address(),
                current.getGeometry().getLocation().getLat(), current.getGeometry().getLocation().getLng());
    }
}
