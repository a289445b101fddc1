/*
 * Covers the radar features reached from the home page: the radar screen opened for the current
 * place, the home page's embedded radar, the layer menu, offline refusals and reload. Every
 * WebView gets the recording shadow, so each test can read the exact page URL and the javascript:
 * commands sent to it, in call order. Each test first runs startHome, which seeds the saved place,
 * location and radar type and waits for the home page to settle. It then either inspects the home
 * page or builds RadarActivity from the intent the home radar button started. Menu rows exist only
 * after the decor view is measured and laid out, which openMenu does by hand.
 */
package com.rallafen.weather.forecast.weather.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The radar jobs from the home page: the radar screen, its type menu, reload, the home radar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarActivityTest.RecordingWebView.class)
public class RadarActivityTest {
    /** The page's path and query; it is fetched over https, since JavaScript runs on it. */
    private static final String PAGE = "/en/radar-mobile?lat=48.8566&lng=2.3522&overlay=temp&metric=%C2%B0C";

    /** Keeps every URL a WebView was asked to load, javascript: calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Filled in call order, so the tail of the list holds the latest commands. Robolectric
         * keeps one shadow per WebView, so each view has its own list.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded before delegating, so the base shadow still tracks it for
            // getLastLoadedUrl.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Set by startHome, so every helper that reads the home page needs startHome to have run
     * first.
     */
    private MainActivity home;

    private View homePage() {
        // Asks the pager's adapter for the fragment at the current position. Its view can be null
        // while the page is not yet created, which the wait in startHome allows for.
        return ((Fragment) home.getPager().getAdapter()
                .instantiateItem(home.getPager(), home.getPager().getCurrentItem())).getView();
    }

    /**
     * Starts the app in Paris, saved as "Paris" by the last run (so no IP guess is asked for), with
     * the temperature layer chosen, and waits until the GPS fix has renamed it and the page shows its
     * weather: nothing is left in flight to show a toast later.
     */
    private void startHome() {
        AppRun.server();
        // Saved under KEY_OBJECT_ADDRESS before the activity is built, because setup() runs the
        // start-up at once.
        PreferenceHelper.saveObjectSPR(AppRun.place("Paris", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(48.8566, 2.3522);
        // The chosen layer "temp" is why PAGE ends with overlay=temp and the °C metric,
        // percent-encoded as %C2%B0C.
        PreferenceHelper.setRadarType(AppRun.app(), "temp");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("no weather on the home page", AppRun.idleUntil(() -> homePage() != null
                && "Ile-de-France, France".equals(((TextView) home.findViewById(R.id.tvTitle)).getText().toString())
                && String.join(" ", AppRun.shownTexts(homePage())).contains("°"), 30000));
    }

    private Intent clickRadarOnHome() {
        click(homePage().findViewById(R.id.btn_radar_address));
        // Tests build the radar screen from this exact intent, so it receives the place extras
        // home put in.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private RadarActivity openRadar() {
        startHome();
        return Robolectric.buildActivity(RadarActivity.class, clickRadarOnHome()).setup().get();
    }

    private static List<String> loads(View web) {
        // Shadow.extract yields a RecordingWebView because the class-level Config installs that
        // shadow for every WebView.
        return ((RecordingWebView) Shadow.extract(web)).urls;
    }

    private static List<String> lastLoads(View web, int count) {
        List<String> urls = loads(web);
        // Keeps only the last count entries, or all of them when fewer are recorded. For example,
        // count 3 with 2 URLs returns both.
        return urls.subList(Math.max(0, urls.size() - count), urls.size());
    }

    /** A tap, then the main looper runs (ButterKnife takes the next tap only after that). */
    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RadarActivity radar, int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    /** Opens the type menu and returns its rows by title. */
    private static Map<String, View> openMenu(RadarActivity radar) {
        // After the tap, the menu's RecyclerView has no child rows until a layout pass, so the
        // decor is measured at 1080x1920 and laid out before the rows are read.
        click(radar.findViewById(R.id.iv_drop_menu));
        View decor = radar.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Map<String, View> rows = new LinkedHashMap<>();
        RecyclerView list = radar.findViewById(R.id.rv_drop_menu);
        // A missing list gives an empty map. LinkedHashMap keeps the rows in menu order, and a
        // repeated title would keep only its last row.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.tv_type_map_radar)).getText().toString(), row);
        }
        return rows;
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to a disconnected Wi-Fi entry, so any later ConnectivityManager
        // check in this test sees no connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void opensForTheCurrentPlaceWithItsPageUrl() {
        startHome();
        // The name is read from the first saved address, and the intent's ADDRESS_NAME must equal
        // it exactly.
        String name = ApplicationModules.getAddressList(AppRun.app()).get(0).getFormatted_address();
        Intent intent = clickRadarOnHome();
        assertEquals(name, intent.getStringExtra("ADDRESS_NAME"));
        // The coordinates are compared within 1e-9. A missing extra would return the default 0 and
        // fail.
        assertEquals(48.8566, intent.getDoubleExtra("ADDRESS_LAT", 0), 1e-9);
        assertEquals(2.3522, intent.getDoubleExtra("ADDRESS_LNG", 0), 1e-9);

        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        assertEquals(name, text(radar, R.id.tv_address_radar));
        assertEquals("Temperature", text(radar, R.id.tv_type_radar));
        WebView web = radar.findViewById(R.id.web_view_radar);
        // Only the https scheme and the trailing path with query are checked, which leaves the
        // host open.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://")
                && shadowOf(web).getLastLoadedUrl().endsWith(PAGE));
    }

    @Test
    public void homePageRadarLoadsTheCurrentPlace() {
        startHome();
        ViewGroup box = homePage().findViewById(R.id.web_radar_address);
        // The home radar box must hold exactly one child, and that child's first recorded load
        // must be the page, ahead of any javascript: calls.
        assertEquals(1, box.getChildCount());
        assertTrue(loads(box.getChildAt(0)).toString(), loads(box.getChildAt(0)).get(0).startsWith("https://")
                && loads(box.getChildAt(0)).get(0).endsWith(PAGE));
    }

    @Test
    public void menuListsTheTypesAndAPickIsSavedAndSentToThePage() {
        RadarActivity radar = openRadar();
        Map<String, View> rows = openMenu(radar);
        // This pins both the five titles and their order.
        assertEquals(Arrays.asList("Radar", "Rain", "Temperature", "Wind", "Clouds"), new ArrayList<>(rows.keySet()));

        // An online pick saves the lowercase key, updates the label and hides the menu. It sends
        // two commands in order: set the overlay, then set its metric, which is km/h for wind.
        click(rows.get("Wind"));
        assertEquals("wind", PreferenceHelper.getRadarType(radar));
        assertEquals("Wind", text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'wind')",
                "javascript:W.overlays.wind.setMetric('km/h')"), lastLoads(radar.findViewById(R.id.web_view_radar), 2));
    }

    @Test
    public void offlinePickAndOfflineMenuAreRefusedWithAToast() {
        RadarActivity radar = openRadar();
        Map<String, View> rows = openMenu(radar);
        // Baselines are taken before going offline, so the later checks count only what the
        // offline taps cause.
        int sent = loads(radar.findViewById(R.id.web_view_radar)).size();
        int toasts = ShadowToast.shownToastCount();
        goOffline();

        // Offline, the Wind tap only shows the toast, and the saved type, the label and the
        // WebView loads stay as they were.
        click(rows.get("Wind"));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("temp", PreferenceHelper.getRadarType(radar));
        assertEquals("Temperature", text(radar, R.id.tv_type_radar));
        assertEquals(sent, loads(radar.findViewById(R.id.web_view_radar)).size());

        // Closing hides the menu, and reopening offline lists no rows. Exactly two toasts are
        // expected in total across the offline pick, the close and the reopen.
        click(radar.findViewById(R.id.iv_close_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(0, openMenu(radar).size());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void reloadRecentresAndReappliesTheLayer() {
        RadarActivity radar = openRadar();
        // Reload sends three commands in order: recentre on the place's coordinates, then re-apply
        // the saved overlay and its °C metric.
        click(radar.findViewById(R.id.btn_radar_reload));
        assertEquals(Arrays.asList("javascript:W.maps.setView([48.8566,2.3522])",
                "javascript:W.store.set('overlay', 'temp')", "javascript:W.overlays.temp.setMetric('°C')"),
                lastLoads(radar.findViewById(R.id.web_view_radar), 3));
    }
}
