package com.rallafen.weather.forecast.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rallafen.weather.forecast.weather.receiver.ClockReceiver;

/**
 * Registers the minute tick that refreshes the widgets, and asks this app's widget providers to
 * update their widgets.
 */
public class WidgetHelper {

    /**
     * ACTION_TIME_TICK reaches only receivers registered in code, so it is registered here, once
     * per process (by BaseApplication.onCreate).
     */
    public static void setupWidgets(Context context) {
        context.getApplicationContext().registerReceiver(new ClockReceiver(),
                new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
            context.sendBroadcast(intent);
        }
    }
}
