/*
 * Points AppConfig's proxy and IP lookup URLs at a loopback socket that takes connections but
 * never answers. It then advances the main looper by 10 seconds so that the requester's and the
 * detector's timeouts fire. The listener records each error as "type code" in errors, and the
 * tests compare that list in order. setUp saves the real URLs; tearDown restores them and closes
 * the socket, since the AppConfig fields are static and outlive a single test.
 */
package com.rallafen.weather.forecast.weather.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.rallafen.weather.forecast.weather.AppConfig;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * WeatherRequester's and LocationDetector's 10 second timeouts, against a proxy that takes the
 * connection and never answers: the request is cancelled and reported as -101.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRequesterTest {
    private final List<String> errors = new ArrayList<>();
    private ServerSocket silentProxy;
    private String proxyUrl;
    private String ipFindUrl;
    private WeatherRequestListener listener;
    private WeatherRequester requester;

    @Before
    public void setUp() throws IOException {
        // Port 0 takes a free port. With a backlog of 10, connections complete without accept()
        // ever being called, so a client connects and then waits for a reply that never comes.
        silentProxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        proxyUrl = AppConfig.PROXY_URL;
        ipFindUrl = AppConfig.IP_FIND_URL;
        // Both endpoints go to the same silent port; only the path differs.
        AppConfig.PROXY_URL = "http://127.0.0.1:" + silentProxy.getLocalPort() + "/api.php";
        AppConfig.IP_FIND_URL = "http://127.0.0.1:" + silentProxy.getLocalPort() + "/ipfind/me";
        listener = new WeatherRequestListener() {
            @Override
            public void onSuccess(RequestType type, String response, String extra) {
            }

            @Override
            public void onError(RequestType type, int errorCode, String message) {
                // Successes are ignored, so an unexpected reply shows up as a missing error.
                errors.add(type + " " + errorCode);
            }
        };
        requester = new WeatherRequester(listener);
    }

    @After
    public void tearDown() throws IOException {
        AppConfig.PROXY_URL = proxyUrl;
        AppConfig.IP_FIND_URL = ipFindUrl;
        silentProxy.close();
    }

    /** The requests queued so far (without cancelling them). */
    private static List<Request<?>> queued() {
        List<Request<?>> requests = new ArrayList<>();
        // cancelAll runs the filter on every queued request. add always returns true, so the
        // filter returns false and nothing is cancelled, which leaves the list as a snapshot of
        // the queue.
        BaseApplication.getInstance().getRequestQueue().cancelAll(request -> !requests.add(request));
        return requests;
    }

    @Test
    public void mainTimeoutCancelsTheRequestAndReportsIt() {
        requester.getWeatherData(48.8566, 2.3522, 0);
        // Taken before the looper runs, so that the request's cancellation can be checked
        // afterwards.
        List<Request<?>> requests = queued();

        // Advances the looper clock by exactly the 10 second timeout, running the delayed timeout
        // task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(Collections.singletonList("WEATHER_REQUEST -101"), errors);
        assertTrue("not cancelled", requests.get(0).isCanceled());
    }

    @Test
    public void hourlyTimeoutCancelsTheRequest() {
        // The timestamp is in seconds.
        requester.fetchWeatherHourly(48.8566, 2.3522, System.currentTimeMillis() / 1000);
        List<Request<?>> requests = queued();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(Collections.singletonList("WEATHER_REQUEST_HOURLY -101"), errors);
        assertTrue("not cancelled", requests.get(0).isCanceled());
    }

    /** The key's and the IP lookup's timeouts end the detection, so that the next one can start. */
    @Test
    public void locationTimeoutsEndTheDetection() {
        LocationDetector detector = new LocationDetector(listener);
        // With no key saved, this detection waits on the key and times out.
        detector.detectLocation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse("still locating after the key's timeout", detector.isLocating());

        // With a key saved, the next detection goes on to the IP lookup, which times out instead.
        PreferenceHelper.saveApiKeyFindLocation(RuntimeEnvironment.getApplication(), "key");
        detector.detectLocation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse("still locating after the lookup's timeout", detector.isLocating());
        // Both timeouts are reported under CURRENT_LOCATION_IP with -101.
        assertEquals(Arrays.asList("CURRENT_LOCATION_IP -101", "CURRENT_LOCATION_IP -101"), errors);
    }
}
