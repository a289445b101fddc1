/*
 * Drives the lock screen through a real MainActivity. It waits for the current place's weather to
 * be stored, then presses the home lock button, runs the started services and broadcasts
 * screen-off. The lock view is located among the window manager shadow's added views by its unlock
 * button. The test checks the view's texts, that a ringing call removes it and idle lets it
 * return, and that unlock removes it and resets the home icon.
 */
package com.rallafen.weather.forecast.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

/**
 * The lock screen from the home lock button: ServiceLockScreen shows the current place's stored
 * weather when the screen turns off (not during a call), and its unlock button updates
 * MainActivity's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLockScreenTest {

    @Test
    public void lockButtonStartsTheLockScreenAndUnlockUpdatesTheIcon() {
        AppRun.server();
        // An earlier run found the current place (so no IP guess is asked for).
        PreferenceHelper.saveObjectSPR(AppRun.place("Berlin, Germany", 52.52, 13.405), "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(52.52, 13.405);
        // Makes Settings.canDrawOverlays report true, as an overlay window needs.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lock view shows stored weather, so the test waits for it before locking.
        AppRun.idleUntil(() -> AppRun.firstPlaceWeather() != null, 30000);

        activity.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
        // Runs the services the click started before the screen-off broadcast is sent.
        AppRun.runServices();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        WindowManager windows = (WindowManager) AppRun.app().getSystemService(Context.WINDOW_SERVICE);
        AppRun.idleUntil(() -> lockView(windows) != null, 5000);

        View lock = lockView(windows);
        // Stored temperatures are Fahrenheit, and the lock view shows them rounded in Celsius.
        long celsius = Math.round(WeatherUtils.toCelsius(AppRun.firstPlaceWeather().getCurrently().getTemperature()));
        assertEquals(Arrays.asList(celsius + "°C", "Berlin, Germany", activity.getString(R.string.lbl_unlock)),
                AppRun.shownTexts(lock));

        // A call (the system tells only an app with the phone permission) removes it until it ends.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phoneState(activity, TelephonyManager.EXTRA_STATE_RINGING);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Lets the queued receivers run before checking that the view was removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lockView(windows));
        phoneState(activity, TelephonyManager.EXTRA_STATE_IDLE);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.idleUntil(() -> lockView(windows) != null, 5000);
        lock = lockView(windows);

        // The icon showed "off" (as after a change it missed); the unlock broadcast sets it again.
        ImageView icon = activity.findViewById(R.id.iv_lock_home);
        // Setting the "off" image by hand means the final check can pass only if the unlock
        // broadcast set the icon again.
        icon.setImageResource(R.drawable.ic_unlock_home);
        lock.findViewById(R.id.btn_unlock).performClick();
        AppRun.idleUntil(() -> lockView(windows) == null, 5000);
        assertNull(lockView(windows));
        assertEquals(R.drawable.ic_lock_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static void phoneState(Context context, String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state), Manifest.permission.READ_PHONE_STATE);
    }

    private static View lockView(WindowManager windows) {
        // The shadow lists every view added through this window manager.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.btn_unlock) != null) {
                return view;
            }
        }
        // Null while no lock view is added, which the idleUntil waits poll on.
        return null;
    }
}
