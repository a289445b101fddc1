package com.rallafen.weather.forecast.weather.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.rallafen.weather.forecast.weather.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's process start registers ClockReceiver for the minute tick, which updates the app's widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHelperTest {

    @Test
    public void minuteTickUpdatesThisAppsWidgets() {
        // The app's process has started (BaseApplication.onCreate, which registers ClockReceiver);
        // no page runs, as a page's weather updates the widgets too. A widget provider of this
        // app and one of another app are installed.
        ComponentName ours = new ComponentName(AppRun.app(), "WeatherWidget");
        for (ComponentName provider : new ComponentName[]{ours, new ComponentName("other.app", "Clock")}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = provider;
            shadowOf(AppWidgetManager.getInstance(AppRun.app())).addInstalledProvider(info);
        }
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        List<ComponentName> updated = new ArrayList<>();
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                updated.add(sent.getComponent());
            }
        }
        assertTrue(updated.toString(), updated.contains(ours));
        assertTrue(updated.toString(), updated.stream().allMatch(ours::equals));
    }
}
