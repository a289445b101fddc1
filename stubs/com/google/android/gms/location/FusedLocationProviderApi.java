// Stand-in for Google Play services' fused location provider: hands the listener android.location.LocationManager's last known location (GPS, then network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /** Posts the last known fix to the listener on the main looper; with none known, nothing arrives. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || request.getNumUpdates() < 1) return;
        Location last = lastKnown(manager, LocationManager.GPS_PROVIDER);
        final Location fix = last != null ? last : lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        if (fix == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(fix);
            }
        });
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
