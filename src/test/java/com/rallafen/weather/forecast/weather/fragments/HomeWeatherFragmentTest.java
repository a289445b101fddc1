/*
 * Checks one place's page in MainActivity's pager against the weather stored under the LONDON key.
 * A stored copy under the refresh age is shown as is, an older one is fetched again on pull, and
 * the chosen units change the shown strings. start() saves the settings and the single place
 * before building the activity, then polls until a temperature appears. text() both reads a view
 * and looks the page up again, so view() needs a text() call before it.
 */
package com.rallafen.weather.forecast.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.adapter.HomePagerAdapter;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.WeatherApiUrls;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** A place's page: the weather it stores and shows, pull to refresh, the units. */
@RunWith(RobolectricTestRunner.class)
public class HomeWeatherFragmentTest {
    /**
     * Key that the stored weather is saved and read under: the same coordinates as the place saved
     * in start(), joined by a comma.
     */
    private static final String LONDON = "51.5074,-0.1278";
    private MainActivity activity;
    private HomeWeatherFragment page;

    /** London as the only page (no current place); waits until it shows a temperature. */
    private void start() {
        AppRun.server();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, AppRun.app());
        Preference.saveAddressList(AppRun.app(), Collections.singletonList(AppRun.place("London, UK", 51.5074, -0.1278)));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 30000 ms; the text stays "" until the page's view exists and holds
        // weather.
        assertTrue(AppRun.idleUntil(() -> text(R.id.tvTemperature).length() > 0, 30000));
    }

    private String text(int id) {
        // Looks the page up anew on each call, as pager item 1, and keeps it in page for view()
        // and onRefresh(). The null check gives "" while the fragment has no view, so a polling
        // condition can call it before the page is laid out.
        page = (HomeWeatherFragment) ((HomePagerAdapter) activity.getPager().getAdapter()).getItem(1);
        return page.getView() == null ? "" : ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private <T extends View> T view(int id) {
        // Uses the page found by the last text() call; before any such call, page is null.
        return page.getView().findViewById(id);
    }

    private static WeatherEntity stored() {
        // Reads back what the app stored for LONDON, so the test sees the saved copy rather than
        // the shown text.
        return ApplicationModules.getInstants().getWeatherData(AppRun.app(), LONDON);
    }

    private static long celsius(double fahrenheit) {
        // Rounded to whole degrees, as the page shows them: 212 °F gives (212 - 32) × 5 / 9 = 100.
        return Math.round(WeatherUtils.toCelsius(fahrenheit));
    }

    @Test
    public void pageShowsItsWeatherAndPullToRefreshRefetchesOnlyStaleData() {
        // Stored 20 minutes ago (with a marked 212 °F): under 30 minutes the page shows it as is.
        AppRun.server();
        // Built from a real forecast response and then marked with a temperature of 212 °F, so a
        // shown "100" can only come from this copy.
        WeatherEntity old = WeatherUtils.parseWeatherEntity(AppRun.fetch(WeatherApiUrls.getForecastUrl(51.5074, -0.1278)));
        ReflectionHelpers.setField(old.getCurrently(), "temperature", 212.0);
        // Backdated 20 minutes: past the 15 minute pull threshold but under 30, so the start shows
        // it without fetching and the pull below fetches again.
        old.setUpdatedTime(System.currentTimeMillis() - 20 * 60000L);
        ApplicationModules.getInstants().saveWeatherData(AppRun.app(), LONDON, old);
        start();
        // In the default Celsius, 212 °F is shown as 100, which proves the stored copy was used.
        assertEquals("100", text(R.id.tvTemperature));

        // Pulled after 15 minutes: fetched again and shown.
        page.onRefresh();
        // Both conditions are needed: a newer stored time shows that the fetch landed, and a
        // temperature other than "100" shows that the page redrew with it.
        assertTrue(AppRun.idleUntil(() -> stored().getUpdatedTime() > old.getUpdatedTime()
                && !text(R.id.tvTemperature).equals("100"), 30000));
        WeatherEntity weather = stored();
        DataDay today = weather.getDaily().getData().get(0);
        // Stored temperatures are in Fahrenheit and the page converts them to the default Celsius.
        assertEquals(celsius(weather.getCurrently().getTemperature()) + "", text(R.id.tvTemperature));
        assertEquals("°C", text(R.id.current_temp_unit_symbol));
        assertEquals(celsius(today.getTemperatureMax()) + "°", text(R.id.max_temp_top));
        // 25 hourly entries are expected both in the list and in the chart's first data set.
        assertEquals(25, ((RecyclerView) view(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(25, ((LineDataSet) ((LineChart) view(R.id.line_chart_hourly)).getData().getDataSetByIndex(0)).getEntries().size());
        int days = weather.getDaily().getData().size();
        assertEquals(days, ((RecyclerView) view(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(days, ((RecyclerView) view(R.id.rvChartDaily)).getAdapter().getItemCount());
        // Share of daylight passed, in whole percent by integer division. With sunrise at 0,
        // sunset at 43200 and now at 10800 seconds it is 10800 × 100 / 43200 = 25. It is negative
        // before sunrise and above 100 after sunset, hence the clamp to 0..100.
        long sun = (weather.getCurrently().getTime() - today.getSunriseTime()) * 100
                / (today.getSunsetTime() - today.getSunriseTime());
        assertEquals(Math.max(0, Math.min(100, sun)), (int) ReflectionHelpers.getField(view(R.id.sun_progress), "progress"));

        // Pulled again under 15 minutes: the stored copy stays, nothing is requested.
        page.onRefresh();
        // The fresh copy is seconds old, so the pull must not fetch. The 3 second wait is expected
        // to run out with the stored time unchanged, and the spinner must already be off.
        assertFalse(AppRun.idleUntil(() -> stored().getUpdatedTime() != weather.getUpdatedTime(), 3000));
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void pageShowsTheChosenUnits() {
        // Fahrenheit is saved as the string "true", while the other choices are indexes. Wind 1,
        // pressure 2 and precipitation 1 read as mph, atm and inches in the assertions below.
        PreferenceHelper.saveStringKey("KEY_FAHRENHEIT_TEMPERATURE", "true", AppRun.app());
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, AppRun.app());
        PreferenceHelper.saveIntSPR("key_pressure_unit", 2, AppRun.app());
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 1, AppRun.app());
        PreferenceHelper.saveBooleanSPR("KEY_TIME_FORMAT_12", true, AppRun.app());
        start();
        // In Fahrenheit the stored value is only rounded, not converted.
        assertEquals(Math.round(stored().getCurrently().getTemperature()) + "", text(R.id.tvTemperature));
        assertEquals("°F", text(R.id.current_temp_unit_symbol));
        assertTrue(text(R.id.tvWindSpeed).endsWith(" mph"));
        assertTrue(text(R.id.tvPressure).endsWith(" atm"));
        // Inches with four decimals; [.,] accepts either decimal separator, whichever the locale
        // uses.
        assertTrue(text(R.id.tvPrecipitation), text(R.id.tvPrecipitation).matches("\\d+[.,]\\d{4}in"));
        assertTrue(text(R.id.tvSunrise), text(R.id.tvSunrise).matches("\\d\\d:\\d\\d [AaPp][Mm]"));
    }
}
