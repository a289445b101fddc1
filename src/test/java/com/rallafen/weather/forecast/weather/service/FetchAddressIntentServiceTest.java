/*
 * Runs FetchAddressIntentService with a location and a result receiver, while the platform
 * Geocoder is shadowed to return a list the test fills. fetch packs the delivered result code and
 * address text into one string, so each case is a single equality check. One case covers a
 * Geocoder answer, and the other covers the fallback to a place saved in GeoPlaceStore.
 */
package com.rallafen.weather.forecast.weather.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.GeoPlace;
import com.rallafen.weather.forecast.weather.util.GeoPlaceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.FoundGeocoder.class)
public class FetchAddressIntentServiceTest {

    /** The platform Geocoder, answering with the addresses in found. */
    @Implements(Geocoder.class)
    public static class FoundGeocoder {
        /**
         * The list is static, so it persists between test methods. Each test clears it before use.
         */
        static final List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so every location gets the same list.
            return found;
        }
    }

    /** Runs the service for the coordinates; returns its result code and address text. */
    private static String fetch(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A one-element array lets the anonymous receiver hand its result back to this method.
        String[] result = new String[1];
        // With a null handler, send calls onReceiveResult on the sending thread, so result[0] is
        // set once the service has sent.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                result[0] = resultCode + " " + data.getString("com.realtimeforecast.weather.RESULT_DATA_KEY");
            }
        };
        AppRun.runService(new Intent(AppRun.app(), FetchAddressIntentService.class)
                .putExtra("com.realtimeforecast.weather.RECEIVER", receiver)
                .putExtra("com.realtimeforecast.weather.LOCATION_DATA_EXTRA", location));
        // Stays null if the service never sent a result.
        return result[0];
    }

    /** A Geocoder address holds its whole text in line 0; the service must deliver it. */
    @Test
    public void deliversTheGeocoderAddressFromLineZero() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Rue de Rivoli, 75001 Paris, France");
        FoundGeocoder.found.clear();
        FoundGeocoder.found.add(address);
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", true, AppRun.app());

        assertEquals("0 1 Rue de Rivoli, 75001 Paris, France", fetch(48.8606, 2.3376));
    }

    /** Without a Geocoder answer, a place stored for the rounded coordinates is used, else code 1. */
    @Test
    public void withoutGeocoderUsesTheStoredPlace() {
        FoundGeocoder.found.clear();
        GeoPlace place = new GeoPlace();
        place.latitude = "48.8606";
        place.longitude = "2.3376";
        place.full_address_name = "Paris, Ile-de-France, France";
        place.short_address_name = "Ile-de-France, France";
        GeoPlaceStore.saveGeoPlace(AppRun.app(), place);

        // 48.860612 and 2.337587 round to 4 decimals as 48.8606 and 2.3376, which matches the
        // saved place. The short name is the expected text here.
        assertEquals("0 Ile-de-France, France", fetch(48.860612, 2.337587));
        // No place is saved near Berlin and the Geocoder list is empty, so code 1 is expected.
        assertEquals("1 No address found", fetch(52.52, 13.405));
    }
}
