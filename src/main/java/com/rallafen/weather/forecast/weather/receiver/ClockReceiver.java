/*
 * Logs a tick on each broadcast it receives, whatever the action, and redraws the app widgets
 * through WidgetHelper.updateWidgets.
 */
package com.rallafen.weather.forecast.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallafen.weather.forecast.weather.widgets.WidgetHelper;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICKK");
        WidgetHelper.updateWidgets(context);
    }
}
