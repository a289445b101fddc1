package com.rallafen.weather.forecast.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.rallafen.stub.server.WeatherStubServer;
import com.rallafen.weather.forecast.weather.models.location.Geometry;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the weather stand-in server, the device's location, and the system's part of a
 * run (it creates the services that the app starts or schedules, and idles the main looper).
 */
public final class AppRun {
    private static WeatherStubServer server;

    private AppRun() {
    }

    /** Starts the stand-in server once and points the app's URL settings at it. */
    public static WeatherStubServer server() {
        if (server == null) {
            server = WeatherStubServer.start(System.getProperty("weather.ip.city", "Paris"));
        }
        AppConfig.PROXY_URL = server.proxyUrl();
        AppConfig.IP_FIND_URL = server.ipFindUrl();
        // Each test is a new process to the app, but the served JobIntentService keeps the last
        // test's JobScheduler in a static map: its jobs would go where runServices never looks.
        try {
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the location permission and sets the device's last known location. */
    public static void grantLocation(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** The stored weather of the first place, or null while it has none. */
    public static WeatherEntity firstPlaceWeather() {
        List<Address> places = ApplicationModules.getAddressList(app());
        Address place = places.isEmpty() ? null : places.get(0);
        if (place == null || place.getGeometry() == null || place.getGeometry().getLocation() == null) {
            return null;
        }
        return ApplicationModules.getInstants().getWeatherData(app(),
                place.getGeometry().getLocation().getLat() + "," + place.getGeometry().getLocation().getLng());
    }

    /** A place as the app saves it: name and "lat,lng" geometry. */
    public static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new com.rallafen.weather.forecast.weather.models.location.Location(lat, lng)));
        return address;
    }

    /** The stand-in server's reply to a proxy URL (WeatherApiUrls), decoded as the app decodes it. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return WeatherUtils.decodeResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper and runs started services until done holds; false on time out. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Creates and runs each service that the app started, and each queued job. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            runService(intent);
        }
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            scheduler.cancel(job.getId());
            runService(new Intent().setComponent(job.getService()));
        }
    }

    /** Fires the alarms the app scheduled: runs the services they name; returns their intents. */
    public static List<Intent> fireAlarms() {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<Intent> intents = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            intents.add(intent);
            if (shadowOf(alarm.operation).isService()) {
                runService(intent);
            }
        }
        return intents;
    }

    /** Runs the service; a job's work runs on a thread of its own, as the system runs it: returns that. */
    @SuppressWarnings("unchecked")
    public static Thread runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                call(service, "onHandleIntent", intent);
            } else if (service instanceof androidx.core.app.JobIntentService) {
                Thread work = new Thread(() -> call(service, "onHandleWork", intent));
                work.setDaemon(true);
                work.start();
                return work;
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            return null;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, String name, Intent intent) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, Intent.class);
                method.setAccessible(true);
                method.invoke(target, intent);
                return;
            } catch (NoSuchMethodException e) {
                // look in the super class
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The shown dialog that shows the text, or null. */
    public static Dialog shownDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews below view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
