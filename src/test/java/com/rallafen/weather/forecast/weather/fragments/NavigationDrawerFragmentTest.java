/*
 * Drives the settings and items of NavigationDrawerFragment in a running MainActivity. It checks
 * their effect on the page on screen, on stored preferences, on started and stopped services, on
 * scheduled alarms and on the news overlay prompt. Each test calls start() first, which stores
 * Paris as the last found place and grants a location fix before building the activity. Views are
 * read through shown(), because pager pages off screen carry the same ids. Two tests build a
 * second activity after tearing down the first, and stored preferences carry over to it.
 */
package com.rallafen.weather.forecast.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppRun;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.activities.MyLocationActivity;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.news.DailyNewsDIalogActivity;
import com.rallafen.weather.forecast.weather.news.NewsManager;
import com.rallafen.weather.forecast.weather.service.AlarmService;
import com.rallafen.weather.forecast.weather.service.NotificationService;
import com.rallafen.weather.forecast.weather.service.ServiceLockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/**
 * The drawer's items and settings, from the app's start: each change reaches the open page or
 * starts/stops what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * Kept so that a test can pause, stop and destroy this activity before building another.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * MainActivity in Paris, saved as "Paris" by the last run (so no IP guess is asked for), after
     * the GPS fix has renamed it and the first page shows its weather.
     */
    private void start() {
        AppRun.server();
        PreferenceHelper.saveObjectSPR(AppRun.place("Paris", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", AppRun.app());
        AppRun.grantLocation(48.8566, 2.3522);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits up to 30000 ms for both a temperature on screen and the title taken from the
        // granted fix instead of the saved "Paris".
        assertTrue("no weather", AppRun.idleUntil(() -> text(R.id.tvTemperature).length() > 0
                && text(R.id.tvTitle).equals("Ile-de-France, France"), 30000));
    }

    /** The shown view with the id (a page that is not on screen has the same ids). */
    private static View shown(View view, int id) {
        // A view that is not shown hides its whole subtree, so the search stops there. A matching
        // id is returned only when shown, else null, so a hidden match lets the caller go on to
        // the next sibling.
        if (!view.isShown() || view.getId() == id) {
            return view.isShown() ? view : null;
        }
        // Depth first over children in order, so the first shown match wins; leaf views skip the
        // loop through the instanceof test.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(int id) {
        View view = shown(activity.getWindow().getDecorView(), id);
        // Gives "" when no shown view has the id, so polling conditions never meet null.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private void click(int id) {
        // Idling afterwards runs what the click posted to the main looper, so the caller sees its
        // result.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike click(), this does not idle the looper; the assertions that follow read the page
     * straight away.
     */
    private void pick(int groupId, int index) {
        ((RadioGroup) activity.findViewById(groupId)).getChildAt(index).performClick();
    }

    private boolean checked(int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    private int imageRes(int id) {
        // Gives the resource id the drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static double number(String text) {
        // Keeps only digits, dots and minus signs: "-3°" gives -3.0 and "1013 hPa" gives 1013.0.
        // Any other digits in the text would be joined to the number.
        return Double.parseDouble(text.replaceAll("[^0-9.\\-]", ""));
    }

    /** Runs the drawer's slide (its scroller goes by the looper's clock) until it settles. */
    private static boolean drawerOpen(boolean open) {
        // Runs at most 300 steps of 50 ms, which is 15 seconds of looper time. computeScroll is
        // called by hand after each step to move the slide on.
        for (int i = 0; i < 300 && NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            NavigationDrawerFragment.drawerLayout.computeScroll();
        }
        // False when the drawer has not reached the wanted state within the 300 steps.
        return NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START) == open;
    }

    private boolean alarmFor(Class<?> service) {
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Matches on the class name in the intent saved in each scheduled alarm's PendingIntent;
        // alarms whose intent has no component are passed over.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unitsChangeTheOpenPage() {
        start();
        // Read before any change, in the default Celsius and in the default pressure unit, taken
        // here as hPa.
        double celsius = number(text(R.id.tvTemperature));
        double hpa = number(text(R.id.tvPressure));
        assertEquals("°C", text(R.id.current_temp_unit_symbol));

        click(R.id.sw_fahrenheit);
        assertEquals("°F", text(R.id.current_temp_unit_symbol));
        // F = C × 9 / 5 + 32, so 20 gives 68. The shown Celsius is rounded, and its error of up to
        // half a degree grows to 0.9 °F, within the 1.5 allowed.
        assertEquals(celsius * 9 / 5 + 32, number(text(R.id.tvTemperature)), 1.5);

        pick(R.id.rg_wind_speed, 1);
        assertTrue(text(R.id.tvWindSpeed), text(R.id.tvWindSpeed).endsWith(" mph"));
        pick(R.id.rg_wind_speed, 2);
        // The m/s text is read from wind_speed, a different view from the one checked for mph.
        assertTrue(text(R.id.wind_speed), text(R.id.wind_speed).endsWith(" m/s"));
        pick(R.id.rg_pressure, 0);
        assertTrue(text(R.id.tvPressure), text(R.id.tvPressure).endsWith(" mmHg"));
        // hPa to mmHg by 0.750062: 1013 gives about 759.8, with 1 allowed for the rounding of both
        // shown values.
        assertEquals(hpa * 0.750062, number(text(R.id.tvPressure)), 1);
        pick(R.id.rg_precipitation, 1);
        assertTrue(text(R.id.tvPrecipitation), text(R.id.tvPrecipitation).endsWith("in"));
        // The stored wind unit is the index of the last pick.
        assertEquals(2, PreferenceHelper.getIntSPR("key_wind_speed_unit", activity));
    }

    @Test
    public void twelveHourTimeChangesTheShownTimes() {
        start();
        assertTrue(text(R.id.tvSunrise), text(R.id.tvSunrise).matches("\\d\\d:\\d\\d"));
        click(R.id.sw_time_12);
        // The suffix accepts "AM", "am" and "a.m." forms.
        assertTrue(text(R.id.tvSunrise), text(R.id.tvSunrise).matches("\\d\\d:\\d\\d [AaPp]\\.?[Mm]\\.?"));
        click(R.id.sw_time_12);
        assertTrue(text(R.id.tvSunrise), text(R.id.tvSunrise).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void fullAddressChangesTheTitle() {
        start();
        click(R.id.sw_full_address);
        // Polled for up to 30000 ms rather than read once, since the new title may arrive after
        // the click's idle.
        assertTrue(text(R.id.tvTitle), AppRun.idleUntil(() -> text(R.id.tvTitle).equals("Paris, Ile-de-France, France"), 30000));
        click(R.id.sw_full_address);
        assertTrue(text(R.id.tvTitle), AppRun.idleUntil(() -> text(R.id.tvTitle).equals("Ile-de-France, France"), 30000));
    }

    @Test
    public void autoChangingBackgroundToggles() {
        start();
        assertTrue(checked(R.id.sw_auto_change_bg));
        click(R.id.sw_auto_change_bg);
        // Read with a default of true, so only a stored false passes.
        assertFalse(PreferenceHelper.getBooleanSPR("key_auto_change_bg", activity, true));
        assertEquals(R.drawable.ic_auto_change_bg_on, imageRes(R.id.auto_change_bg));
        // The home button turns it back on; the drawer follows.
        click(R.id.auto_change_bg);
        assertEquals(R.drawable.ic_auto_change_bg, imageRes(R.id.auto_change_bg));
        assertTrue(checked(R.id.sw_auto_change_bg));
    }

    @Test
    public void lockScreenStartsAndStopsItsServiceAndTheHomeIconFollows() {
        // Overlay permission is granted before the start, so the switch can start the lock screen
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        click(R.id.sw_lock_screen);
        // The next service started after the click must be the lock screen service.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_lock_home, imageRes(R.id.iv_lock_home));
        click(R.id.sw_lock_screen);
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_unlock_home, imageRes(R.id.iv_lock_home));
        // Turning the switch off also stores false.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
        // The home lock button turns it on; the drawer's switch follows.
        click(R.id.ll_lock_home);
        assertTrue(checked(R.id.sw_lock_screen));
    }

    @Test
    public void notificationsAndNewsAreScheduled() {
        start();
        // Once the splash is gone, the start asks for the news overlay; Cancel is one refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String asks = activity.getString(R.string.lbl_today_weather_news);
        ((MaterialDialog) AppRun.shownDialog(asks)).getActionButton(DialogAction.NEGATIVE).performClick();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        click(R.id.sw_ongoing_notification);
        assertTrue(alarmFor(NotificationService.class));
        // 1101 is the ongoing notification's id; it is polled for because it may be posted after
        // the click.
        assertTrue(AppRun.idleUntil(() -> shadowOf(notifications).getNotification(1101) != null, 30000));
        click(R.id.sw_ongoing_notification);
        // Turning the switch off removes the alarm as well as the notification.
        assertFalse(alarmFor(NotificationService.class));
        assertTrue(AppRun.idleUntil(() -> shadowOf(notifications).getNotification(1101) == null, 30000));

        click(R.id.sw_daily_notification);
        assertTrue(alarmFor(AlarmService.class));
        click(R.id.sw_daily_notification);
        assertFalse(alarmFor(AlarmService.class));

        // News is on from the start; on again without the overlay permission, it asks for it.
        assertTrue(checked(R.id.sw_daily_news));
        click(R.id.sw_daily_news);
        assertFalse(NewsManager.isNewsEnabled(activity));
        // This test never grants the overlay permission, so turning news on shows the same prompt
        // again.
        click(R.id.sw_daily_news);
        assertTrue(NewsManager.isNewsEnabled(activity));
        MaterialDialog dialog = (MaterialDialog) AppRun.shownDialog(asks);

        // Cancelled twice: the next start asks no more, and daily news is off in the drawer.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // start() then builds a new activity, and the stored refusals carry over to it.
        controller.pause().stop().destroy();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // With the splash gone, the prompt would already be up if it were going to show.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertNull(AppRun.shownDialog(asks));
        // The switch lives in the drawer, which is opened and allowed to settle before the switch
        // is read.
        activity.toggleDrawer();
        assertTrue(drawerOpen(true));
        assertFalse(checked(R.id.sw_daily_news));
    }

    @Test
    public void drawerItemsNavigate() {
        start();
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        View menu = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The last ImageButton among the toolbar's children is taken as the menu button.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menu = toolbar.getChildAt(i);
            }
        }
        assertTrue("no menu button", menu != null);
        menu.performClick();
        assertTrue(drawerOpen(true));
        click(R.id.drawer_my_locations);
        assertTrue(drawerOpen(false));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is started with request code 110, and the drawer closes before that.
        assertEquals(110, started.requestCode);
        assertEquals(MyLocationActivity.class.getName(), started.intent.getComponent().getClassName());

        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        // Moved off the home page first, so drawer_home has to bring it back to item 1.
        pager.setCurrentItem(0);
        click(R.id.drawer_home);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void newsOverlaysSettingsLinkOpensTheDrawer() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        // The user leaves the app; later the daily news shows over other apps.
        controller.pause().stop().destroy();
        // Built after MainActivity is destroyed, so the app is not in front.
        DailyNewsDIalogActivity news = Robolectric.buildActivity(DailyNewsDIalogActivity.class).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(news.getSystemService(Context.WINDOW_SERVICE));
        // The overlay's views are added to the window manager rather than set as activity content,
        // so they are searched window by window.
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.tv_link_app_settings) != null) {
                window.findViewById(R.id.tv_link_app_settings).performClick();
            }
        }
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so the drawer opens because of what that intent carries.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(drawerOpen(true));
    }
}
