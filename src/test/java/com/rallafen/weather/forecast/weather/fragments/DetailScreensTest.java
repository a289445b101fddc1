/*
 * Opens each detail screen from the home page, checks its rows against the forecast the app stored
 * for the place, then returns home. start seeds the saved place, the location and the temperature
 * unit, waits for the stored forecast and the shown degrees, and keeps the page view, forecast and
 * title in fields. open, the row helpers and assertHomeRestored then read those fields. A detail
 * screen is found as the fragment in fragment_container, so detail() returning null means the
 * screen is gone. One test points the proxy URL at a closed port to see the day screen's failure
 * text.
 */
package com.rallafen.weather.forecast.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppConfig;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.adapter.HomePagerAdapter;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.location.Geometry;
import com.rallafen.weather.forecast.weather.models.location.Location;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.models.weather.DataHour;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The hourly, daily and one-day screens, opened from the home page of the current place and
 * closed with back.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * These are filled by start and read by every other helper, so each test must call start
     * first.
     */
    private MainActivity activity;
    private View page;
    private WeatherEntity weather;
    private String title;

    /** Starts at the place found there by the last run; waits for its page to show its weather. */
    private void start(String name, double lat, double lng, boolean fahrenheit) {
        AppRun.server();
        Address place = new Address();
        place.setFormatted_address(name);
        place.setGeometry(new Geometry(new Location(lat, lng)));
        // Saved as the last run's place so start-up begins from it, and the same coordinates are
        // granted as the GPS fix.
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(lat, lng);
        // Stored as the text "true" or "false", not as a boolean.
        PreferenceHelper.saveStringKey("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), AppRun.app());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pager = activity.findViewById(R.id.pager);
        // The key is built from the doubles' text; for example, 52.52 and 13.405 give
        // "52.52,13.405".
        assertTrue(AppRun.idleUntil(() -> ApplicationModules.getInstants().getWeatherData(activity, lat + "," + lng) != null
                && String.join(" ", AppRun.shownTexts(pager)).contains("°"), 30000));
        // The current page's view is kept for the tests' clicks on its buttons and its day list.
        page = ((HomePagerAdapter) activity.getPager().getAdapter()).getItem(activity.getPager().getCurrentItem()).getView();
        weather = ApplicationModules.getInstants().getWeatherData(activity, lat + "," + lng);
        // The title is captured now, because each detail screen must show it and back must restore
        // it.
        title = ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Clicks the view and waits for the detail screen's rows, shown over the hidden pages. */
    private void open(View view, Class<? extends Fragment> type) {
        assertTrue(view.performClick());
        // Waits for the right fragment type, a created view and at least one laid-out row, since
        // any of these can still be missing right after the click.
        assertTrue(AppRun.idleUntil(() -> type.isInstance(detail()) && detail().getView() != null
                && ((RecyclerView) detail().getView().findViewById(R.id.rv_detail)).getChildCount() > 0, 30000));
        // The pager must be hidden while the detail screen is shown.
        assertFalse("the pages show through", activity.findViewById(R.id.pager).isShown());
        assertEquals(title, text(R.id.tv_detail_title));
    }

    private Fragment detail() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) detail().getView().findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return detail().getView().findViewById(R.id.rv_detail);
    }

    private String row(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // visible positions such as 0 or 1 can be read.
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String celsius(double fahrenheit) {
        // Converts °F to rounded °C text; for example, 50.0 gives (50-32)*5/9 = 10, shown as
        // "10°".
        return Math.round((fahrenheit - 32) * 5 / 9) + "°";
    }

    /** Back leaves the detail screen and restores the home pages, title, menu icon and drawer. */
    private void assertHomeRestored() {
        assertTrue(AppRun.idleUntil(() -> detail() == null, 10000));
        assertTrue(activity.findViewById(R.id.pager).isShown());
        assertEquals(title, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The icon is identified by the resource it was created from, through Robolectric's
        // drawable shadow.
        assertEquals(R.drawable.ic_menu, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        // The drawer is read through static fields of NavigationDrawerFragment, so the running
        // activity must have set them.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                NavigationDrawerFragment.drawerLayout.getDrawerLockMode(NavigationDrawerFragment.drawerView));
    }

    @Test
    public void moreHoursListsThePlacesHoursInFahrenheit() {
        start("Berlin, Germany", 52.52, 13.405, true);
        open(page.findViewById(R.id.llMoreHour), HourlyDetailFragment.class);

        List<DataHour> hours = weather.getHourly().getData();
        // The list must have one row per stored hour.
        assertEquals(hours.size(), list().getAdapter().getItemCount());
        // The stored temperatures are in °F, so with the Fahrenheit setting row 0 shows the first
        // hour's value just rounded.
        assertEquals(Math.round(hours.get(0).getTemperature()) + "°", row(0, R.id.tv_item_temp));

        activity.onBackPressed();
        assertHomeRestored();
    }

    @Test
    public void moreDaysListsThePlacesDaysInCelsius() {
        start("Berlin, Germany", 52.52, 13.405, false);
        open(page.findViewById(R.id.llMoreDay), DailyDetailFragment.class);

        List<DataDay> days = weather.getDaily().getData();
        assertEquals(days.size(), list().getAdapter().getItemCount());
        // the day and date at the place
        SimpleDateFormat date = new SimpleDateFormat("EEEE MMM dd", activity.getResources().getConfiguration().locale);
        date.setTimeZone(TimeZone.getTimeZone(weather.getTimezone()));
        // getTime is in seconds, hence the multiplication by 1000.
        assertEquals(date.format(new Date(days.get(0).getTime() * 1000)), row(0, R.id.tv_item_time));
        // The daily row reads "max / min", each value converted from the stored °F.
        assertEquals(celsius(days.get(0).getTemperatureMax()) + " / " + celsius(days.get(0).getTemperatureMin()),
                row(0, R.id.tv_item_temp));

        // the toolbar's back arrow
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the toolbar, so clicking each such
        // child presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertHomeRestored();
    }

    @Test
    public void aDayOfTheListShowsThatDaysHoursFromItsOwnRequest() {
        start("New South Wales, Australia", -33.8688, 151.2093, false);
        // Position 1 is the second day, matched to index 1 of the daily data, and its view holder
        // exists only if that row is laid out.
        RecyclerView days = page.findViewById(R.id.rvDay);
        DataDay tomorrow = weather.getDaily().getData().get(1);
        open(days.findViewHolderForAdapterPosition(1).itemView, DetailFragmentFactory.class);

        // the stand-in's day at that time: its 24 hours from the local midnight, its high and low
        assertEquals(24, list().getAdapter().getItemCount());
        // The first row's time ends in " 00:00", the local midnight that starts that day.
        assertTrue(row(0, R.id.tv_item_time), row(0, R.id.tv_item_time).endsWith(" 00:00"));
        String info = text(R.id.tv_detail_info);
        // The info text must contain both the day's converted high and low.
        assertTrue(info, info.contains(celsius(tomorrow.getTemperatureMax())) && info.contains(celsius(tomorrow.getTemperatureMin())));

        activity.onBackPressed();
        assertHomeRestored();
    }

    @Test
    public void aDayThatCannotBeFetchedSaysSo() {
        start("Berlin, Germany", 52.52, 13.405, false);
        // Set after start, so the home page loads normally and only the day request that follows
        // goes to the unreachable address.
        AppConfig.PROXY_URL = "http://127.0.0.1:1/api.php"; // nothing listens there
        RecyclerView days = page.findViewById(R.id.rvDay);
        // Tapping the second day must open the day screen, whose subtitle then has to show
        // detail_day_failed.
        assertTrue(days.findViewHolderForAdapterPosition(1).itemView.performClick());

        assertTrue(AppRun.idleUntil(() -> detail() instanceof DetailFragmentFactory && detail().getView() != null
                && activity.getString(R.string.detail_day_failed).equals(text(R.id.tv_detail_subtitle)), 30000));
        // The progress bar must be hidden once the failure text is shown.
        assertFalse(detail().getView().findViewById(R.id.pb_detail).isShown());
    }
}
