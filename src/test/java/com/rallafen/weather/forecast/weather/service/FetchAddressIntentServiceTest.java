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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.OneLineGeocoder.class)
public class FetchAddressIntentServiceTest {

    /** The platform Geocoder as a device gives it: one Address whose whole text is line 0. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address found = new Address(Locale.US);
            found.setAddressLine(0, "1 Rue de Rivoli, 75001 Paris, France");
            return Collections.singletonList(found);
        }
    }

    /** A Geocoder address holds its whole text in line 0; the service must deliver it. */
    @Test
    public void deliversTheGeocoderAddressFromLineZero() {
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", true, AppRun.app());
        Location location = new Location("gps");
        location.setLatitude(48.8606);
        location.setLongitude(2.3376);
        Bundle[] result = new Bundle[1];
        int[] code = new int[1];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                result[0] = resultData;
            }
        };

        AppRun.runService(new Intent(AppRun.app(), FetchAddressIntentService.class)
                .putExtra("com.realtimeforecast.weather.RECEIVER", receiver)
                .putExtra("com.realtimeforecast.weather.LOCATION_DATA_EXTRA", location));

        assertEquals(0, code[0]);
        assertEquals("1 Rue de Rivoli, 75001 Paris, France",
                result[0].getString("com.realtimeforecast.weather.RESULT_DATA_KEY"));
    }
}
