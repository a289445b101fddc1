/*
 * Drives the home screen under Robolectric against the local weather server from AppRun.server.
 * Each test first calls start, which saves two places, sets a GPS fix in Paris and runs the
 * activity's lifecycle until the splash is gone and page 1 shows a temperature. Pages are reached
 * through the adapter's fragments. Swipes are synthetic touch events, and idle or idleUntil drive
 * the main looper and the started services between steps. The exit test then builds a second
 * activity to check that the never-ask-again choice outlives the first.
 */
package com.rallafen.weather.forecast.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.adapter.HomePagerAdapter;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.AdPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** The home screen: splash, a page per place, title, drawer, swipe; share/rate/website, background, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start; the exit test replaces it with a freshly built activity.
     */
    private MainActivity activity;

    /** Paris by GPS, London and Tokyo saved; the splash shows, then page 1 shows its weather. */
    private void start() {
        // Must come before the activity is built: it points AppConfig's URLs at the server and
        // clears JobIntentService's static enqueuer map.
        AppRun.server();
        AppRun.grantLocation(48.8566, 2.3522);
        // Saved before create, so the adapter already has these two places when it builds its
        // pages.
        Preference.saveAddressList(AppRun.app(), Arrays.asList(AppRun.place("London, UK", 51.5074, -0.1278),
                AppRun.place("Tokyo, Japan", 35.6762, 139.6503)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Checked right after create, before the remaining lifecycle steps and the idling that end
        // with the splash gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_splash).getVisibility());
        controller.start().postCreate(null).resume().visible();
        // A non-empty temperature on page 1, the current place, is taken as the sign that its
        // weather has loaded.
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.rl_splash).getVisibility() == View.GONE
                && text(page(1), R.id.tvTemperature).length() > 0, 30000));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int position) {
        return ((HomePagerAdapter) activity.getPager().getAdapter()).getItem(position).getView();
    }

    private static String text(View root, int id) {
        // A null root gives "", so idleUntil can keep polling before a page's view exists instead
        // of throwing.
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(activity.getWindow().getDecorView(), R.id.tvTitle);
    }

    /** A finger drawn across the top of the pager, to the next page or the one before. */
    private void swipe(boolean toNext) {
        View pager = activity.getPager();
        // Next starts at 90% of the width and moves left, previous starts at 10% and moves right,
        // and ten steps of 8% cover 80% of the width; for example, a 1000px pager going to the
        // next page moves from 900 to 100.
        float x = pager.getWidth() * (toNext ? 0.9f : 0.1f), step = pager.getWidth() * (toNext ? -0.08f : 0.08f);
        float y = pager.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moving the clock 10ms per step matches the event times t + 10i, so the pager sees a
            // real drag speed; UP comes at t + 110, 10ms after the last move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + step * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + step * 10, y, 0));
        // Lets the pager settle and deliver onPageSelected before the caller reads the title.
        idle();
    }

    @Test
    public void startShowsSplashThenAPagePerPlaceWithTitleAndDrawerAndSwipingChangesThePage() {
        start();
        // The ad page, the current place's page (selected), London's and Tokyo's.
        assertEquals(4, activity.getPager().getAdapter().getCount());
        // Index 1 is selected so that the current place, not the ad, is shown first.
        assertEquals(1, activity.getPager().getCurrentItem());
        // The title can lag behind the page, so it is polled until it matches the current address.
        assertTrue(title(), AppRun.idleUntil(() -> title().equals(
                ApplicationModules.getCurrentAddress(activity).getFormatted_address()), 30000));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon() != null);
        assertTrue(activity.findViewById(R.id.drawer_my_locations) != null);

        // A swipe shows the next place's title and loads its page; page 0 is the ad.
        swipe(true);
        // Read without polling because swipe ends with an idle; London's weather is still fetched,
        // so its temperature is polled.
        assertEquals("London, UK", title());
        assertTrue(AppRun.idleUntil(() -> text(page(2), R.id.tvTemperature).length() > 0, 30000));

        // Two swipes go back 2 → 1 → 0, the ad page.
        swipe(false);
        swipe(false);
        assertEquals(activity.getString(R.string.txt_advertisement), title());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, page(0).findViewById(R.id.ll_home_weather).getVisibility());
        // The shared static pageBannerAd must now be attached to the ad page's container.
        assertEquals(page(0).findViewById(R.id.ll_native_home_page), AdPlacement.pageBannerAd.getParent());
    }

    @Test
    public void shareRateWebsiteFireTheirIntentsAndAutoBackgroundToggles() {
        // A resolvable Facebook share target is registered before start; the test then expects the
        // share intent, aimed at that package, wrapped in a chooser.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        start();
        // The same store suffix must end both the shared text and the rate URI.
        String store = "details?id=" + activity.getPackageName();

        page(1).findViewById(R.id.iv_share_home).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        page(1).findViewById(R.id.iv_rate_home).performClick();
        assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());

        page(1).findViewById(R.id.ll_website).performClick();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://website.example/" + Locale.getDefault().getLanguage(), website.getDataString());

        // The auto-changing background: off shows the plain colour, on the weather's picture again.
        ImageView background = activity.findViewById(R.id.ivHome);
        // The expected picture is derived from the first saved place's stored weather icon; the
        // shadow reports which resource the drawable was created from.
        int weatherBackground = WeatherUtils.getBackground(AppRun.firstPlaceWeather().getCurrently().getIcon());
        assertEquals(weatherBackground, shadowOf(background.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.auto_change_bg).performClick();
        // Off removes the image and shows the plain colour as the view's background instead.
        assertNull(background.getDrawable());
        assertEquals(activity.getColor(R.color.blue_background_2), ((ColorDrawable) background.getBackground()).getColor());

        activity.findViewById(R.id.auto_change_bg).performClick();
        // A second click turns the feature back on and restores the same weather picture.
        assertEquals(weatherBackground, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /** The exit dialog shown now, or null. */
    private AlertDialog exitDialog() {
        // The dialog is found by its message text among the shown dialogs, so null means no exit
        // dialog is open.
        return (AlertDialog) AppRun.shownDialog(activity.getString(R.string.msg_exit_app));
    }

    @Test
    public void backShowsTheExitDialogWhoseNeverAskAgainIsKept() {
        start();
        activity.onBackPressed();
        // The negative button must close the dialog without finishing the activity.
        exitDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(exitDialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog dialog = exitDialog();
        // The box is ticked before the positive button, so the choice is stored as the app exits.
        dialog.findViewById(R.id.cb_never_show_again).performClick();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The clock is moved 200ms so that work posted with a short delay runs before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());

        // Started again, back finishes at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup work posted to the main looper runs before back is pressed.
        idle();
        activity.onBackPressed();
        // With the stored choice, back finishes at once and no exit dialog is shown.
        assertNull(exitDialog());
        assertTrue(activity.isFinishing());
    }
}
