/*
 * Finds the device's location by IP in up to two network steps: when no lookup key is saved it
 * first fetches one and stores it in preferences, then it requests the IP location and hands the
 * raw response to the listener. Each step is guarded by a 10-second Handler timeout that cancels
 * its tagged request and reports error -101, and each response callback removes both timeouts. The
 * volatile flags record which step is pending, and isLocating tells callers whether a lookup is
 * running.
 */
package com.rallafen.weather.forecast.weather.network;

import android.content.Context;
import android.os.Handler;

import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationDetector {

    private WeatherRequestListener listener;
    /**
     * Set when a key fetch starts and not reset anywhere in this class, so one detector asks for a
     * key at most once.
     */
    private boolean keyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    private Handler handler;
    private static int timeoutMs = 10 * 1000;
    private volatile boolean isLocating = false;
    /**
     * Both start true so a timeout that fires with nothing pending does nothing; each is set false
     * just before its request is queued.
     */
    private volatile boolean isKeyReady = true;
    private volatile boolean isNetworkDone = true;


    public LocationDetector(WeatherRequestListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the calling thread's Looper, so the detector must be
        // built on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isNetworkDone) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                // A cancelled request calls back no more, so the lookup ends here.
                isLocating = false;
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isKeyReady) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                isLocating = false;
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    private void requestApiKey(final Context context) {
        keyRequested = true;
        isKeyReady = false;
        isLocating = true;
        new WeatherRequestSender().enqueueRequestWithLog(WeatherApiUrls.getIpLookupUrl(), "REQUEST_TAG_GET_KEY", true, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                isKeyReady = true;
                handler.removeCallbacks(networkTimeout);
                handler.removeCallbacks(keyTimeout);

                if (success) {
                    String apiKey = String.valueOf(object);
                    DebugLog.logd("apiKey received");
                    // Rejects a body that is empty or contains com.android.volley or Exception
                    // rather than saving it as a key.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                        if (listener != null) {
                            isLocating = false;
                            listener.onError(locationType, -101, "Detect current location failed.");
                        }
                        return;
                    }
                    // Saves only a changed key, then reruns detectLocation, which now finds the
                    // stored key and goes on to the location request.
                    if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                        PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                    }
                    detectLocation(context);
                } else {
                    isLocating = false;
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        // Clears any earlier timeout before arming keyTimeout, so only one timeout is pending per
        // detector.
        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(keyTimeout, timeoutMs);
        } catch (Exception e) {

        }
    }

    public void detectLocation(final Context context) {
        if (context == null) return;
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // An empty key starts the key fetch only the first time; after that the location request
        // is sent with the empty key.
        if (apiKey.isEmpty()) {
            if (!keyRequested) {
                requestApiKey(context);
                return;
            }
        }
        DebugLog.logd("getAddressFromNetwork");
        isNetworkDone = false;
        isLocating = true;
        new WeatherRequestSender().enqueueRequest(context, WeatherApiUrls.getIpFindUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                isLocating = false;
                isNetworkDone = true;
                handler.removeCallbacks(networkTimeout);
                handler.removeCallbacks(keyTimeout);
                if (success) {
                    DebugLog.logd("response: " + object);
                    // Accepts the body only if it is non-empty and contains country_code, and
                    // passes it on unparsed with an empty tag.
                    if (object != null && !String.valueOf(object).isEmpty() && String.valueOf(object).contains("country_code")) {
                        listener.onSuccess(locationType, String.valueOf(object), "");
                    } else {
                        if (listener != null) {
                            listener.onError(locationType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location failed.");
                    }
                }
            }
        });
        // Arms networkTimeout for 10000 ms, replacing any timeout still pending from the key step.
        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(networkTimeout, timeoutMs);
        } catch (Exception e) {

        }
    }

    /**
     * True from the start of either request until its callback, its timeout or a rejected key ends
     * the lookup.
     */
    public boolean isLocating() {
        return isLocating;
    }
}
