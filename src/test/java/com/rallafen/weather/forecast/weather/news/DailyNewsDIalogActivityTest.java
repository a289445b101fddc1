package com.rallafen.weather.forecast.weather.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.weather.Currently;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The daily weather news overlay, opened by the alarm the app sets once the overlay is allowed (the
 * start asks for it): not while the app is in front; else with the first place's stored weather
 * and rain chance.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyNewsDIalogActivityTest {

    @Test
    public void newsOverlayShowsTheFirstPlacesWeatherOnceTheAppIsLeft() {
        AppRun.server();
        // An earlier run found the current place (so no IP guess is asked for).
        PreferenceHelper.saveObjectSPR(AppRun.place("Berlin, Germany", 52.52, 13.405), "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(52.52, 13.405);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.idleUntil(() -> AppRun.firstPlaceWeather() != null, 30000);

        // Once the splash is gone, the start asks for the overlay; Allow opens its settings, and
        // back with it the alarm is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((MaterialDialog) AppRun.shownDialog(main.get().getString(R.string.lbl_today_weather_news)))
                .getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1002, settings.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent news = null;
        for (Intent intent : AppRun.fireAlarms()) {
            if (DailyNewsDIalogActivity.class.getName().equals(intent.getComponent().getClassName())) {
                news = intent;
            }
        }
        assertNotNull("no daily news alarm", news);

        // While the app is in front it closes at once (and the system starts it no further).
        assertTrue("shown over the app", Robolectric.buildActivity(DailyNewsDIalogActivity.class, news)
                .create().get().isFinishing());

        main.pause().stop();
        DailyNewsDIalogActivity overlay = Robolectric.buildActivity(DailyNewsDIalogActivity.class, news)
                .setup().get();
        assertFalse(overlay.isFinishing());
        Currently now = AppRun.firstPlaceWeather().getCurrently();
        assertEquals("Berlin, Germany", overlay.addressText.getText().toString());
        assertEquals(Math.round(WeatherUtils.toCelsius(now.getTemperature())),
                Long.parseLong(overlay.temperatureText.getText().toString()));
        String rain = overlay.rainProbabilityText.getText().toString();
        assertTrue(rain, rain.matches("(\\(\\w+\\) )?" + Math.round(now.getPrecipProbability() * 100) + "%"));

        // With the overlay taken back since, nothing can show: it closes rather than stay open.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue("open with nothing shown", Robolectric.buildActivity(DailyNewsDIalogActivity.class, news)
                .setup().get().isFinishing());
    }
}
