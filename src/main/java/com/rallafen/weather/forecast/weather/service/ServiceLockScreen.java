/*
 * One broadcast receiver, registered in onCreate and unregistered in onDestroy, drives the
 * overlay. Screen on and screen off both call showLockScreen, and phone state changes remove the
 * overlay when a call starts. lockView is set when the overlay view is added and reset to null
 * when it is removed, so show adds it at most once and remove can be called any number of times.
 * Each show refills the view from the stored places and forecasts.
 */
package com.rallafen.weather.forecast.weather.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import java.util.List;

/**
 * Lock screen: while running, shows an overlay with the stored weather of the current or first
 * place when the screen turns off or on; its unlock button removes it and sends the unlock
 * broadcast. A ringing or taken call removes it until the call ends (the system sends the phone
 * state only to an app with READ_PHONE_STATE).
 */
public class ServiceLockScreen extends Service {

    private WindowManager windowManager;
    private View lockView;
    /**
     * True from a ringing or answered call until the idle state arrives, and while it is true
     * screen events show nothing. The end of a call only clears the flag, so the overlay comes
     * back at the next screen event.
     */
    private boolean inCall;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                // RINGING and OFFHOOK both count as a call; only IDLE ends it.
                inCall = !TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
                if (inCall) {
                    removeLockScreen();
                }
            } else if (!inCall) {
                showLockScreen();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A started service only; it offers no binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no late screen event can add the view again after it is
        // removed.
        unregisterReceiver(screenReceiver);
        removeLockScreen();
        super.onDestroy();
    }

    private void showLockScreen() {
        if (!WeatherUtils.canDrawOverlays(this)) {
            return;
        }
        // A second screen event while the view is up skips inflating and adding, and only
        // refreshes the weather below.
        if (lockView == null) {
            lockView = LayoutInflater.from(this).inflate(R.layout.view_lock_screen, null);
            lockView.findViewById(R.id.btn_unlock).setOnClickListener(v -> {
                removeLockScreen();
                sendBroadcast(new Intent("com.rallafen.weather.forecast.weather.unlock"));
            });
            // TYPE_PHONE is the overlay type before Android O; from O on, TYPE_APPLICATION_OVERLAY
            // is the type apps may use.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY
                    : LayoutParams.TYPE_PHONE;
            windowManager.addView(lockView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, type, LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT));
        }
        showWeather();
    }

    private void removeLockScreen() {
        if (lockView != null) {
            windowManager.removeView(lockView);
            // Cleared so the next show inflates and adds a new view.
            lockView = null;
        }
    }

    private void showWeather() {
        TextView temperatureText = lockView.findViewById(R.id.tv_lock_temperature);
        TextView addressText = lockView.findViewById(R.id.tv_lock_address);
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // Uses the first place that has a location and stops there, even if no forecast is stored
        // for it; an empty list sets no text.
        for (Address address : addresses) {
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                continue;
            }
            addressText.setText(address.getFormatted_address());
            // Forecasts are looked up by "lat,lng" built from the doubles, so 48.85 and 2.35 give
            // "48.85,2.35".
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(this,
                    address.getGeometry().getLocation().getLat() + ","
                            + address.getGeometry().getLocation().getLng());
            if (weather != null && weather.getCurrently() != null) {
                // Stored temperatures are Fahrenheit.
                double temperature = weather.getCurrently().getTemperature();
                temperatureText.setText(WeatherUtils.isFahrenheit(this) ? Math.round(temperature) + "°F"
                        : Math.round(WeatherUtils.toCelsius(temperature)) + "°C");
            }
            return;
        }
    }
}
