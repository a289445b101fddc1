package com.rallafen.weather.forecast.weather.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.receiver.ClockReceiver;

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
        // The app's process has started (BaseApplication.onCreate); pages that fetch weather would
        // update the widgets too, so no activity runs here.
        // A widget provider of this app and one of another app are installed.
        ComponentName ours = new ComponentName(AppRun.app(), "WeatherWidget");
        for (ComponentName provider : new ComponentName[]{ours, new ComponentName("other.app", "Clock")}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = provider;
            shadowOf(AppWidgetManager.getInstance(AppRun.app())).addInstalledProvider(info);
        }
        assertTrue(shadowOf(AppRun.app()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK))
                .stream().anyMatch(receiver -> receiver instanceof ClockReceiver));

        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        List<ComponentName> updated = new ArrayList<>();
        for (Intent sent : shadowOf(AppRun.app()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                updated.add(sent.getComponent());
            }
        }
        assertTrue(updated.contains(ours));
        assertTrue(updated.stream().allMatch(ours::equals));
    }
}
