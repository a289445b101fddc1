/*
 * Finds the device's current place and stores it as the app's current address. Each work item
 * connects a Google Play services location client, asks for a single high-accuracy fix and blocks
 * on fixLatch for up to a minute. A fix is passed to FetchAddressIntentService, whose result comes
 * back through AddressResultReceiver into AddressSaveTask. An empty or failed result falls back to
 * a reverse-geocode web request, whose reply GeocodeTask parses. Both paths save the address under
 * KEY_OBJECT_ADDRESS, flag the current weather for update, send the location-service broadcast,
 * and refresh the widgets and the ongoing notification. lastLocation, addressRequestPending and
 * fixLatch are shared between the work thread, the callbacks and the tasks.
 */
package com.rallafen.weather.forecast.weather.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.MyJobIntentService;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.GeoPlace;
import com.rallafen.weather.forecast.weather.models.address.AddressLocation;
import com.rallafen.weather.forecast.weather.models.address.Components;
import com.rallafen.weather.forecast.weather.models.address.CurrentLocation;
import com.rallafen.weather.forecast.weather.models.location.Geometry;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherApiUrls;
import com.rallafen.weather.forecast.weather.network.WeatherRequestListener;
import com.rallafen.weather.forecast.weather.network.WeatherRequestSender;
import com.rallafen.weather.forecast.weather.util.GeoPlaceStore;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.widgets.WidgetHelper;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationService extends MyJobIntentService implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener,
        WeatherRequestListener {

    /**
     * Stays null when Play services is not available, and then no fix is requested.
     */
    private GoogleApiClient apiClient;
    private AddressResultReceiver resultReceiver;
    /**
     * Latest fix. The address tasks read it, and startFetchAddressService puts it in the intent.
     */
    protected Location lastLocation;
    private GeocodeTask geocodeTask;
    private AddressSaveTask addressTask;
    /**
     * Set when an address lookup starts and cleared when its result is handled; onConnected
     * restarts the lookup while it is still set.
     */
    protected boolean addressRequestPending = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Set to this service in onCreate; isGpsEnabled, buildGoogleClient, onConnected and the
     * fetch-service start all go through it.
     */
    private Context context;
    /** Counted down by the fix (or a failed connection) that onHandleWork waits for. */
    private volatile CountDownLatch fixLatch = new CountDownLatch(1);

    /**
     * Parses through a JsonObject first; malformed JSON or a mapping error returns null, which
     * GeocodeTask treats like an empty result.
     */
    private CurrentLocation parseCurrentLocation(String jsonString) {
        try {
            Gson gson = new Gson();
            JsonObject root = gson.fromJson(jsonString, JsonObject.class);
            Type currentLocationType = new TypeToken<CurrentLocation>() {
            }.getType();

            return gson.fromJson(root, currentLocationType);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a short "region, country" name from the components in their given order. For example,
     * California (administrative_area_level_1) followed by United States (country) gives
     * "California, United States". A missing component list or any other failure falls back to the
     * formatted address.
     */
    private String formatAddress(AddressLocation address) {

        if (address == null)
            return "";
        try {
            StringBuilder str = new StringBuilder();
            ArrayList<Components> addressComponents = address.address_components;

            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1"))
                    str.append(addressComponents.get(i).long_name);

                if (addressComponents.get(i).types.contains("country")) {
                    str.append(", ");
                    str.append(addressComponents.get(i).long_name);
                }
            }
            return str.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return address.getFormatted_address();
        }
    }

    private class GeocodeTask extends AsyncTask<String, String, Boolean> {
        private String addressJson;
        private Context context;

        GeocodeTask(Context context, String addressJson) {
            this.addressJson = addressJson;
            this.context = context;
        }

        /**
         * Runs on the background thread. Without results it only sends the broadcast; otherwise it
         * uses the first result.
         */
        protected Boolean geocodeInBackground(String... params) {
            CurrentLocation currentLocation = LocationService.this.parseCurrentLocation(this.addressJson);
            if (currentLocation == null || currentLocation.getResults().isEmpty()) {
                LocationService.this.broadcastLocationUpdate();
                return false;
            }

            try {
                String address = currentLocation.getResults().get(0).getFormatted_address();
                String selectedCityName = LocationService.this.formatAddress(currentLocation.getResults().get(0));

                // With the full-address setting off, the region-country name replaces the
                // formatted address.
                if (!WeatherUtils.isFullAddressEnabled(this.context)) {
                    address = selectedCityName;
                }
                com.rallafen.weather.forecast.weather.models.location.Address currentAddress = new com.rallafen.weather.forecast.weather.models.location.Address();
                Geometry geometry = new Geometry(new com.rallafen.weather.forecast.weather.models.location.Location(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude()));
                currentAddress.setFormatted_address(address);
                currentAddress.setGeometry(geometry);
                // KEY_OBJECT_ADDRESS is the same key AlarmService reads when the current-location
                // setting is on.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", this.context);
                PreferenceHelper.saveKeyWeatherDataCurAllChange(this.context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                Intent intent = new Intent("com.droidteam.weather.location.service");
                LocationService.this.sendBroadcast(intent);

                LocationService.this.refreshAfterLocation();

                WidgetHelper.updateWidgets(this.context);
                // Caches both forms under four-decimal coordinates, so FetchAddressIntentService
                // can answer from the store the next time the Geocoder fails at this place.
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = decimalFormat.format(LocationService.this.lastLocation.getLatitude());
                geoPlace.longitude = decimalFormat.format(LocationService.this.lastLocation.getLongitude());
                geoPlace.full_address_name = currentLocation.getResults().get(0).getFormatted_address();
                geoPlace.short_address_name = selectedCityName;
                GeoPlaceStore.saveGeoPlace(this.context, geoPlace);
            } catch (Exception ignored) {
            }

            // Returns true on every path past the results check, even when saving threw;
            // onGeocodeDone ignores the flag.
            return true;
        }

        protected void onGeocodeDone(Boolean result) {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return geocodeInBackground(params);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            onGeocodeDone(result);
        }
    }

    private void requestAddress(double lat, double lng) {
        try {
            // When offline, nothing is requested and no broadcast is sent.
            if (!WeatherUtils.isNetworkConnected(this)) {
                return;
            }

            // Tagged ADDRESS_DETAILS so that onSuccess and onError route the reply; a successful
            // body goes to GeocodeTask.
            new WeatherRequestSender().enqueueTypedRequest(WeatherApiUrls.getReverseGeocodeUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
        } catch (Exception ignored) {
        }
    }

    private class AddressSaveTask extends AsyncTask<String, String, Boolean> {
        int resultCode;
        Bundle resultData;

        AddressSaveTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        /**
         * Clears the pending flag first, and does nothing more when there is no fix.
         */
        protected Boolean saveAddressInBackground(String... params) {
            LocationService.this.addressRequestPending = false;
            String address = this.resultData.getString("com.realtimeforecast.weather.RESULT_DATA_KEY");
            if (LocationService.this.lastLocation != null) {
                // Code 0 with text saves that text. Code 0 with empty text, as when the Geocoder
                // address had two lines or fewer, falls back to the web reverse geocode. So does
                // any other code, such as 1 for "No address found".
                if (this.resultCode == 0) {
                    if (address == null || address.isEmpty()) {
                        requestAddress(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude());
                    } else {
                        com.rallafen.weather.forecast.weather.models.location.Address currentAddress = new com.rallafen.weather.forecast.weather.models.location.Address();

                        currentAddress.setFormatted_address(address);
                        currentAddress.setGeometry(new Geometry(new com.rallafen.weather.forecast.weather.models.location.Location(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude())));

                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", LocationService.this.context);
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(LocationService.this.context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        LocationService.this.sendBroadcast(intent);
                        LocationService.this.refreshAfterLocation();
                    }
                } else {
                    DebugLog.loge("ERROR: " + address);
                    requestAddress(LocationService.this.lastLocation.getLatitude(), LocationService.this.lastLocation.getLongitude());
                }
            }
            return true;
        }

        protected void onAddressSaved(Boolean result) {


        }

        @Override
        protected Boolean doInBackground(String... params) {
            return saveAddressInBackground(params);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            onAddressSaved(result);
        }

    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Only the newest result is processed; a task still running for an earlier result is
            // cancelled.
            if (LocationService.this.addressTask != null) {
                LocationService.this.addressTask.cancel(true);
                LocationService.this.addressTask = null;
            }

            LocationService.this.addressTask = new AddressSaveTask(resultCode, resultData);
            LocationService.this.addressTask.execute("");
        }
    }

    public static void enqueueLocationWork(Context context, Intent intent) {
        try {
            // A failure to enqueue is printed and dropped, so the caller gets no signal.
            enqueueWork(context, LocationService.class, 104654, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String errorResponse) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationUpdate();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // An empty body is ignored.
            if (response == null || response.isEmpty()) return;
            // A newer reply cancels an unfinished GeocodeTask, so only the latest reply is saved.
            if (this.geocodeTask != null) {
                this.geocodeTask.cancel(true);
                this.geocodeTask = null;
            }
            this.geocodeTask = new GeocodeTask(this, response);
            this.geocodeTask.execute("");
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int hasFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse location must be granted; either one alone gives false.
        if (hasFineLocation == PackageManager.PERMISSION_GRANTED && hasCoarseLocation == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    private void connectLocationClient() {
        // A connected client is disconnected first, so each work item's connect produces a new
        // onConnected and a new location request.
        disconnectClient();
        // Builds the client if onCreate could not. When Play services is unavailable it stays
        // null, nothing connects, and onHandleWork waits the full 60 seconds.
        if (this.apiClient == null) {
            buildGoogleClient();
        }
        if (this.apiClient != null) {
            this.apiClient.connect();
        }
    }

    private void disconnectClient() {
        if (this.apiClient != null && this.apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
    }

    public boolean isGpsEnabled() {
        try {
            // Uses the context set in onCreate; any failure reads as GPS being off.
            LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void resumeAddressLookup() {

        // A lookup is restarted only for a fix already held.
        if (this.lastLocation != null) {
            startAddressLookup();
        }

    }

    public void startAddressLookup() {

        this.addressRequestPending = true;
        startFetchAddressService();

    }

    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.realtimeforecast.weather.RECEIVER", this.resultReceiver);
            intent.putExtra("com.realtimeforecast.weather.LOCATION_DATA_EXTRA", lastLocation);
            this.context.startService(intent);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for provider changes: GPS turning on reconnects for a new
            // fix, while GPS turning off redoes the address for the last fix.
            if (isGpsEnabled()) {
                connectLocationClient();
            } else {
                resumeAddressLookup();
            }
        }
    };

    private void broadcastLocationUpdate() {
        Intent broadcast = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(broadcast);
    }

    public void refreshAfterLocation() {

        // Widgets refresh on every call; the ongoing notification is rescheduled only when its
        // setting is on.
        WidgetHelper.updateWidgets(this);

        if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotificationService();
        }
    }


    private void scheduleNotificationService() {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
        // NotificationService before a new one is made.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Starts right away and repeats every 30 minutes. The service is also started once
        // directly.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        startService(new Intent(this, NotificationService.class));
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without the context from onCreate, nothing is requested.
        if (this.context == null) {
            return;
        }
        try {
            if (hasLocationPermission(this.context)) {
                // setNumUpdates(1) asks for a single update, delivered to onLocationChanged; the
                // intervals only shape how soon it arrives.
                LocationRequest locationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(10 * 1000) // 10 seconds, in milliseconds
                        .setFastestInterval(1000) // 1 second, in milliseconds
                        .setNumUpdates(1);


                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient,
                        locationRequest,
                        this);
            } else {
                // Without permission no fix comes, so only a failed connection or the 60-second
                // timeout ends the wait.
                DebugLog.loge("Location permission not granted");
            }

            // A lookup left pending is restarted with the current lastLocation, whether or not
            // permission was granted.
            if (this.addressRequestPending) {
                startAddressLookup();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        disconnectClient();
        broadcastLocationUpdate();
        // Releases onHandleWork early instead of letting it wait out the timeout.
        fixLatch.countDown();
    }


    /**
     * Synchronized; the client is built only when Play services reports SUCCESS, and an exception
     * here sends the broadcast.
     */
    protected synchronized void buildGoogleClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
                this.apiClient = new GoogleApiClient.Builder(this.context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            broadcastLocationUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away after a suspension; the new onConnected requests a fix again.
        this.apiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before buildGoogleClient, which passes it to the availability check and to
        // the builder.
        this.context = this;
        // The Handler is bound to the thread running onCreate, so address results are delivered on
        // that thread's looper.
        this.resultReceiver = new AddressResultReceiver(new Handler());
        buildGoogleClient();
        registerReceiver(this.providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {

        // Undoes the registration made in onCreate.
        unregisterReceiver(this.providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationUpdate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A fresh latch for each work item, made before connecting, so a count-down from earlier
        // work is not taken as this item's fix.
        fixLatch = new CountDownLatch(1);
        connectLocationClient();
        // The job ends when this returns, and the service with it: onDestroy disconnects the
        // client. So the work waits for the fix, or a failed connection, at most a minute.
        try {
            fixLatch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;

        // The fix is stored before the lookup because startFetchAddressService puts lastLocation
        // in the intent; counting down afterwards lets onHandleWork return.
        this.lastLocation = location;
        startAddressLookup();
        fixLatch.countDown();
    }

}
