/*
 * Fetches forecast JSON for coordinates through WeatherRequestSender and reports the raw text, or
 * error -101, to a WeatherRequestListener. A main track, which can be skipped when the last update
 * is recent, and an hourly track for a given time each keep their own busy flag, Handler and
 * 10-second timeout. Requests are tagged GET_WEATHER_DATA plus the track's request type so the
 * timeout can cancel them, and a reply counts as success only if it contains both timezone and
 * hourly.
 */
package com.rallafen.weather.forecast.weather.network;

import android.os.Handler;
import android.util.Log;

import com.utility.UtilsLib;
import com.utility.DebugLog;

/**
 * Weather request entity
 */
public class WeatherRequester {

    /**
     * Each handler is created on the first fetch of its track, on the calling thread, which
     * therefore needs a Looper.
     */
    private Handler handler, hourlyHandler;
    private WeatherRequestListener listener;
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    /**
     * isRequesting does not block a new main fetch, while isHourlyRequesting blocks both
     * fetchWeather and fetchWeatherHourly.
     */
    private boolean isRequesting = false;
    private boolean isHourlyRequesting = false;
    private String tag = "";
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 10 s after the latest main fetch; if no reply has arrived it cancels by tag and
            // reports -101.
            if (isRequesting) {
                DebugLog.loge("Cancel get weather data");
                // Volley matches tags by identity: the tags are interned where queued and here.
                BaseApplication.getInstance().getRequestQueue().cancelAll(("GET_WEATHER_DATA" + requestType.toString()).intern());
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };

    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isHourlyRequesting) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(("GET_WEATHER_DATA" + hourlyRequestType.toString()).intern());
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    public WeatherRequester(WeatherRequestListener listener) {
        this.listener = listener;
    }

    /**
     * The main track then reports, tags and cancels under the given type; the hourly type stays
     * fixed.
     */
    public WeatherRequester(RequestType requestType, WeatherRequestListener listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    private void fetchWeather(double lat, double lng) {
        // A pending hourly request makes the main fetch fail at once with -101, without queueing
        // anything.
        if (isHourlyRequesting) {
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }
        isRequesting = true;
        new WeatherRequestSender().enqueueRequestWithLog(WeatherApiUrls.getForecastUrl(lat, lng),
                ("GET_WEATHER_DATA" + requestType.toString()).intern(), true, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object object) {
                        isRequesting = false;
                        if (success) {
                            String response = String.valueOf(object);
                            // A null object becomes the text "null" and fails the content test, so
                            // it falls through to the error below.
                            if (response != null && !response.isEmpty() &&
                                    response.contains("timezone") && response.contains("hourly")) {
                                if (listener != null) {
                                    listener.onSuccess(requestType, response, tag);
                                }
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.onError(requestType, -101, "");
                        }
                    }
                });
        if (handler == null) {
            handler = new Handler();
        }
        // Rearming replaces any earlier timer, so two quick fetches share one 10-second timeout
        // counted from the later call.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10 * 1000);
    }

    public void getWeatherData(double lat, double lng, long lastUpdateTime) {
        DebugLog.loge("getWeatherData");
        // Skips when the last update is under 900000 ms (15 min) old: updated 10 minutes ago gives
        // 600000 < 900000, so it reports -101 instead of fetching; zero or negative times always
        // fetch.
        if (lastUpdateTime > 0 && System.currentTimeMillis() - lastUpdateTime < 900000L) {
            Log.d(this.getClass().getSimpleName(),
                    "\nRETURN WHEN request lower 15 minutes:: " +
                            "\nCurrent Time: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") +
                            "\nUpdated Time: " + UtilsLib.getDateTime(lastUpdateTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }
        fetchWeather(lat, lng);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets the flag that timeoutRunnable reads; true makes a later timeout cancel and report even
     * when no fetch is pending.
     */
    public void setRequesting(boolean requesting) {
        isRequesting = requesting;
    }

    /**
     * @param updatedTime The time of last request weather data
     */
    public void getWeatherDataIfStale(double lat, double lng, long updatedTime) {
        // Same as getWeatherData with a 1800000 ms (30 min) window: an update 20 minutes old
        // (1200000 ms) is skipped, one 40 minutes old (2400000 ms) is fetched.
        if (updatedTime > 0 && System.currentTimeMillis() - updatedTime < 1800000L) {
            Log.e(this.getClass().getSimpleName(),
                    "\nRETURN WHEN request lower 30 minutes:: " +
                            "\nCurrent Time: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") +
                            "\nUpdated Time: " + UtilsLib.getDateTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }
        fetchWeather(lat, lng);
    }

    /**
     * Requests the forecast for the given time on the hourly track; only one may be pending, and
     * the time comes back to the listener as the tag string so that replies can be matched to
     * requests.
     */
    public void fetchWeatherHourly(double lat, double lng, final long time) {
        if (isHourlyRequesting) {
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
            return;
        }
        isHourlyRequesting = true;
        new WeatherRequestSender().enqueueRequestWithLog(WeatherApiUrls.getForecastAtTimeUrl(lat, lng, time),
                ("GET_WEATHER_DATA" + hourlyRequestType.toString()).intern(), true, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object object) {
                        isHourlyRequesting = false;
                        if (success) {
                            String response = String.valueOf(object);
                            if (response != null && !response.isEmpty() &&
                                    response.contains("timezone") && response.contains("hourly")) {
                                if (listener != null) {
                                    listener.onSuccess(hourlyRequestType, response, String.valueOf(time));
                                }
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.onError(hourlyRequestType, -101, "");
                        }
                    }
                });
        if (hourlyHandler == null) {
            hourlyHandler = new Handler();
        }
        hourlyHandler.removeCallbacks(hourlyTimeoutRunnable);
        // The hourly timeout lives on its own handler, so it never removes or replaces the main
        // track's timer.
        hourlyHandler.postDelayed(hourlyTimeoutRunnable, 10 * 1000);
    }
}
