/*
 * Drives the my-locations flow end to end. Home is started with a granted location, the locations
 * screen is built from the intent that the home title click started, and the screen's result is
 * passed back to home by hand. A searched city is picked, and the test waits until the home title
 * and the stored weather for its coordinates appear, then checks that the pager gained one page.
 * The screen is opened a second time, the listed place is removed and back is pressed. After that
 * the page count, the title and the saved address list must return to their starting state.
 */
package com.rallafen.weather.forecast.weather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** My locations, opened from the home title: a searched city is added as a page and removed again. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /** Taps the home title and opens the screen it started for result 110. */
    private static MyLocationActivity open(MainActivity home) {
        // Advances the main looper's clock by one second, so tasks home posted with a delay of up
        // to a second run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.llTitleToolbar).performClick();
        // The click must have started an activity for result with request code 110, and the screen
        // is built from that same intent so it sees the extras home put in.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        return Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
    }

    /**
     * The finishing check proves the screen closed itself before its result is read. Its own
     * intent is passed as the request intent so Robolectric can match it to the pending
     * request-110 start.
     */
    private static void returnTo(MainActivity home, MyLocationActivity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void searchedCityIsAddedAsAPageAndRemoved() {
        // The server and location must be in place before the activity is built, since setup()
        // runs onCreate through onResume at once.
        AppRun.server();
        AppRun.grantLocation(48.8566, 2.3522);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = home.findViewById(R.id.tvTitle);
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(AppRun.idleUntil(() -> String.join(" ", AppRun.shownTexts(pager)).contains("°"), 30000));
        // Pages are counted only after weather shows, so the baseline already includes the current
        // place's page.
        int pages = pager.getAdapter().getCount();

        MyLocationActivity screen = open(home);
        ((EditText) screen.findViewById(R.id.et_search_location)).setText("Tokyo");
        // The search text is set before the click, and the results list fills asynchronously,
        // hence the wait on its count.
        screen.findViewById(R.id.btn_search_location).performClick();
        ListView results = screen.findViewById(R.id.lv_search_results);
        assertTrue("no search result", AppRun.idleUntil(() -> results.getCount() > 0, 10000));
        // Picking the first result must finish the screen with RESULT_OK and an intent carrying
        // the changed-list flag and the formatted name.
        results.performItemClick(null, 0, 0);
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        String tokyo = data.getStringExtra("KEY_FORMATTED_ADDRESS");
        // Only the prefix is checked, because the formatted address may hold more text after the
        // city name.
        assertTrue(tokyo, tokyo.startsWith("Tokyo"));
        returnTo(home, screen);

        // The new page is shown with its weather.
        assertTrue("title " + title.getText(), AppRun.idleUntil(() -> tokyo.equals(title.getText().toString())
                && ApplicationModules.getInstants().getWeatherData(home, "35.6762,139.6503") != null, 30000));
        assertEquals(pages + 1, pager.getAdapter().getCount());

        // Opened again, the place is listed; removing it and going back drops its page.
        screen = open(home);
        // Tokyo is the only saved place here, as the final empty-list check confirms, so it is row
        // 0. The row's own remove button is clicked rather than the list item.
        ListView places = screen.findViewById(R.id.lv_my_locations);
        assertEquals(tokyo, ((TextView) places.getChildAt(0).findViewById(R.id.tv_location_name)).getText().toString());
        places.getChildAt(0).findViewById(R.id.btn_remove_location).performClick();
        // Back closes the screen this time instead of a pick, and returnTo still requires it to be
        // finishing and forwards whatever result it set.
        screen.onBackPressed();
        returnTo(home, screen);
        // The title moving off Tokyo shows that home handled the removal. Only then are the page
        // count and the saved list compared with the start.
        assertTrue("title " + title.getText(), AppRun.idleUntil(() -> !tokyo.equals(title.getText().toString()), 10000));
        assertEquals(pages, pager.getAdapter().getCount());
        // The list ends empty while the current place still has a page, so the current place is
        // not kept in this list.
        assertTrue(Preference.getAddressList(home).isEmpty());
    }
}
