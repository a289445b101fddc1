/*
 * Turns a Location passed in the intent into an address string and sends it to the caller's
 * ResultReceiver. The Android Geocoder is asked for one match. Its address lines are joined into a
 * full form, and the last two lines into a short form; the form chosen by the full-address setting
 * is sent with code 0. Both forms are then cached in GeoPlaceStore under the coordinates formatted
 * to four decimals. When the Geocoder gives nothing or fails, the cached place for the same
 * rounded coordinates is sent instead, or code 1 with "No address found" when there is none.
 */
package com.rallafen.weather.forecast.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.rallafen.weather.forecast.weather.models.GeoPlace;
import com.rallafen.weather.forecast.weather.util.GeoPlaceStore;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Taken from the intent on each onHandleIntent; deliverResult sends through it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.realtimeforecast.weather.RESULT_DATA_KEY", message);
        this.resultReceiver.send(resultCode, bundle);
    }

    private void sendFallbackAddress(Location location) {
        // Uses the same "#.####" format as the saving code, so 21.02851 becomes "21.0285" and
        // matches the stored key.
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        GeoPlace geoPlace = GeoPlaceStore.findGeoPlace(this,
                decimalFormat.format(location.getLatitude()),
                decimalFormat.format(location.getLongitude()));

        if (geoPlace != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                deliverResult(0,
                        geoPlace.short_address_name);
            } else {
                deliverResult(0,
                        geoPlace.full_address_name);
            }

        } else {
            deliverResult(1,
                    "No address found");
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Location location = intent.getParcelableExtra("com.realtimeforecast.weather.LOCATION_DATA_EXTRA");
            try {

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());


                this.resultReceiver = intent.getParcelableExtra("com.realtimeforecast.weather.RECEIVER");

                List<Address> addressList = null;

                try {

                    // An IOException (no service or network) or an IllegalArgumentException
                    // (coordinates out of range) leaves the list null, which leads to the cached
                    // fallback.
                    addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ignored) {
                }

                DecimalFormat decimalFormat = new DecimalFormat("#.####");

                if (addressList == null || addressList.size() == 0) {
                    sendFallbackAddress(location);
                } else {
                    Address address = addressList.get(0);
                    ArrayList<String> fullAddress = new ArrayList<>();
                    ArrayList<String> shortAddress = new ArrayList<>();
                    // If reading fails part way, the lines already read are kept.
                    try {
                        // Read from index 0: a Geocoder address keeps its whole line there.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            fullAddress.add(address.getAddressLine(i));
                        }
                    } catch (Exception ignored) {
                    }
                    // The short form is the last two lines: ["12 Main St", "Springfield", "USA"]
                    // gives "Springfield, USA". With one or two lines it stays empty, and an empty
                    // string is sent with code 0.
                    if (fullAddress.size() > 2) {
                        shortAddress.add(fullAddress.get(fullAddress.size() - 2));
                        shortAddress.add(fullAddress.get(fullAddress.size() - 1));
                    }
                    String addressStr = TextUtils.join(", ",
                            fullAddress);

                    String shortAddr = TextUtils.join(", ",
                            shortAddress);

                    if (!WeatherUtils.isFullAddressEnabled(this)) {
                        deliverResult(0,
                                shortAddr);
                    } else {
                        deliverResult(0,
                                addressStr);
                    }
                    // Cached only after a Geocoder hit, under the rounded coordinates that
                    // sendFallbackAddress looks up.
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = decimalFormat.format(location.getLatitude());
                    geoPlace.longitude = decimalFormat.format(location.getLongitude());
                    geoPlace.full_address_name = addressStr;
                    geoPlace.short_address_name = shortAddr;
                    GeoPlaceStore.saveGeoPlace(this, geoPlace);
                }
            } catch (Exception ignored) {
                // Any other failure, for example while building the Geocoder, falls back to the
                // cache.
                sendFallbackAddress(location);
            }

        } catch (Exception ignored) {
        }
    }
}
