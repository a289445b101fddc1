/*
 * Runs the drawer's menu and settings. onCreateView builds the switches and the unit radio groups
 * (their buttons made from string arrays), and bindSettings copies the saved values into them.
 * Each user change is stored and then applied: pages redraw, alarms and services start or stop,
 * and the lock state is shared. The binding flag is raised while views are set from code, so the
 * listeners ignore those changes; without it, showing the settings would save them again and fire
 * refreshes. setUp must be called by the activity with its DrawerLayout and Toolbar. It keeps them
 * in static fields, re-binds on every drawer state change, and registers this fragment as the
 * activity's lock listener.
 */
package com.rallafen.weather.forecast.weather.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.WindSpeed;
import com.rallafen.weather.forecast.weather.news.NewsManager;
import com.rallafen.weather.forecast.weather.service.AlarmService;
import com.rallafen.weather.forecast.weather.service.NotificationService;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.LockStateListener;
import com.rallafen.weather.forecast.weather.weather.notifiers.RefreshNotifier;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

/**
 * The navigation drawer: My locations and Home, and the settings. A change is saved at once and
 * the open pages redraw through RefreshNotifier (BaseWeatherFragment's refresh hooks).
 */
public class NavigationDrawerFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener, LockStateListener {

    /** Told which item was picked: 0 My locations, 1 the first place. */
    public interface DrawerListener {
        /**
         * Receives 0 or 1, as passed by the two item clicks through selectItem.
         */
        void onDrawerItemSelected(int position);
    }

    /**
     * Static, so the layout and drawer view given to setUp are shared by every instance;
     * selectItem closes the drawer through them.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;

    private DrawerListener drawerListener;
    private View rootView;
    // Set while the views are filled from the settings, so no change is handled then
    private boolean binding;

    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        // Needs the fragment to be attached, since getActivity is used without a null check.
        drawerView = getActivity().findViewById(fragmentId);
        // The toolbar's menu button shows the drawer's toggle, once the activity has set up its bar.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Each move shows the saved settings, also those changed at the start (e.g. daily news off).
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Each state change (dragging, settling, idle) re-reads the stored settings; the
                // binding flag keeps that from saving anything.
                bindSettings();
            }
        });
        drawerLayout.post(toggle::syncState);
        // The home lock button tells the drawer, so both show the same state.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Both items go through selectItem, which closes the drawer before telling the listener.
        rootView.findViewById(R.id.drawer_my_locations).setOnClickListener(v -> selectItem(0));
        rootView.findViewById(R.id.drawer_home).setOnClickListener(v -> selectItem(1));
        // The options must exist before bindSettings runs, because select checks a button by its
        // child index.
        addOptions(R.id.rg_wind_speed, R.array.drawer_wind_units);
        addOptions(R.id.rg_pressure, R.array.drawer_pressure_units);
        addOptions(R.id.rg_precipitation, R.array.drawer_precipitation_units);
        // All eight switches share one listener and are told apart by id in onCheckedChanged.
        for (int id : new int[]{R.id.sw_fahrenheit, R.id.sw_time_12, R.id.sw_full_address,
                R.id.sw_auto_change_bg, R.id.sw_lock_screen, R.id.sw_ongoing_notification,
                R.id.sw_daily_notification, R.id.sw_daily_news}) {
            ((CompoundButton) rootView.findViewById(id)).setOnCheckedChangeListener(this);
        }
        // Fills the views once now; onResume and drawer movement fill them again later.
        bindSettings();
        return rootView;
    }

    /** One radio button per unit name; the checked button's index is the stored value. */
    private void addOptions(int groupId, int arrayId) {
        RadioGroup group = rootView.findViewById(groupId);
        for (String name : getResources().getStringArray(arrayId)) {
            RadioButton button = new RadioButton(getContext());
            // A generated id lets the RadioGroup check the button by id, while the stored value
            // stays the button's index.
            button.setId(View.generateViewId());
            button.setText(name);
            group.addView(button);
        }
        // The checked id is turned back into a position, so the second button gives 1. A cleared
        // group gives -1, which onUnitChanged ignores.
        group.setOnCheckedChangeListener((g, checkedId) -> onUnitChanged(g, g.indexOfChild(g.findViewById(checkedId))));
    }

    private void selectItem(int position) {
        // Both fields come from setUp; before setUp the drawer is not closed, but the listener is
        // still told.
        if (drawerLayout != null && drawerView != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (drawerListener != null) {
            drawerListener.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindSettings();
    }

    /** Shows the saved settings (also after a change made elsewhere, e.g. the lock screen). */
    private void bindSettings() {
        Context context = getContext();
        // Returns before the views exist or once the fragment is detached.
        if (rootView == null || context == null) {
            return;
        }
        // Raised so the setChecked and check calls below are not saved back by onCheckedChanged or
        // onUnitChanged.
        binding = true;
        check(R.id.sw_fahrenheit, WeatherUtils.isFahrenheit(context));
        check(R.id.sw_time_12, WeatherUtils.is12HourFormat(context));
        check(R.id.sw_full_address, WeatherUtils.isFullAddressEnabled(context));
        check(R.id.sw_lock_screen, PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        check(R.id.sw_ongoing_notification, PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        check(R.id.sw_daily_notification, PreferenceHelper.getBooleanSPR(AlarmService.KEY_NOTIFICATION_DAILY, context));
        check(R.id.sw_daily_news, NewsManager.isNewsEnabled(context));
        select(R.id.rg_wind_speed, PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0));
        // When nothing is stored, pressure starts at option 1 and the other units at option 0.
        select(R.id.rg_pressure, PreferenceHelper.getIntSPR("key_pressure_unit", context, 1));
        select(R.id.rg_precipitation, PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0));
        // Lowered before updateAutoChangeBgOption, which raises the flag itself and restores
        // whatever it found.
        binding = false;
        updateAutoChangeBgOption();
    }

    public void updateAutoChangeBgOption() {
        if (rootView != null && getContext() != null) {
            // Keeps the caller's flag, so the method leaves binding as it was whether called from
            // bindSettings or from outside.
            boolean wasBinding = binding;
            binding = true;
            // The background switch reads on until the user has saved it off.
            check(R.id.sw_auto_change_bg, PreferenceHelper.getBooleanSPR("key_auto_change_bg", getContext(), true));
            binding = wasBinding;
        }
    }

    private void check(int id, boolean on) {
        ((CompoundButton) rootView.findViewById(id)).setChecked(on);
    }

    private void select(int groupId, int index) {
        RadioGroup group = rootView.findViewById(groupId);
        // A stored index outside the group's buttons leaves the group unchanged.
        if (index >= 0 && index < group.getChildCount()) {
            group.check(group.getChildAt(index).getId());
        }
    }

    private void onUnitChanged(RadioGroup group, int index) {
        Context context = getContext();
        // Ignores code-driven changes, the -1 from a cleared group, and a detached fragment.
        if (binding || index < 0 || context == null) {
            return;
        }
        // Any group other than wind and precipitation is treated as pressure.
        int id = group.getId();
        if (id == R.id.rg_wind_speed) {
            PreferenceHelper.saveIntSPR("key_wind_speed_unit", index, context);
            // The radar reads the same choice by WindSpeed's name.
            WindSpeed[] names = {WindSpeed.Kmh, WindSpeed.Mph, WindSpeed.Ms};
            SharedPreference.setString(context, "WIND_SPEED_UNIT", names[index].toString());
        } else if (id == R.id.rg_precipitation) {
            PreferenceHelper.saveIntSPR("key_precipitation_unit", index, context);
        } else {
            PreferenceHelper.saveIntSPR("key_pressure_unit", index, context);
        }
        // Fires one refresh after the save, so open pages redraw in the new unit.
        RefreshNotifier.notifyRefresh();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean on) {
        Context context = getContext();
        if (binding || context == null) {
            return;
        }
        int id = button.getId();
        if (id == R.id.sw_fahrenheit) {
            // Fahrenheit is stored as the string "true" or "false" under its own key, not as a
            // boolean.
            PreferenceHelper.saveStringKey("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(on), context);
            RefreshNotifier.notifyRefresh();
        } else if (id == R.id.sw_time_12) {
            PreferenceHelper.saveBooleanSPR("KEY_TIME_FORMAT_12", on, context);
            RefreshNotifier.notifyRefresh();
        } else if (id == R.id.sw_full_address) {
            // No page refresh follows; only the current place's name is rebuilt, and only when the
            // current location is used and location permission is granted.
            PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", on, context);
            // The current place's name is made again from its location.
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)
                    && RuntimePermissions.checkAccessLocationPermission(getActivity())
                    && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).requestLocation();
            }
        } else if (id == R.id.sw_auto_change_bg) {
            // Saved first, then the activity applies the new background setting.
            PreferenceHelper.saveBooleanSPR("key_auto_change_bg", on, context);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).refreshAutoChangeBg();
            }
        } else if (id == R.id.sw_lock_screen) {
            // May refuse and turn the switch back off when the overlay permission is missing.
            setLockScreen(context, on);
        } else if (id == R.id.sw_ongoing_notification) {
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", on, context);
            if (on && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).startNotificationAlarm();
            } else if (!on) {
                // The half-hourly alarm is cancelled (looked up with the flags it was made with);
                // with the setting off the service removes its notification.
                Intent intent = new Intent(context, NotificationService.class);
                // FLAG_NO_CREATE returns null when no matching alarm exists, so nothing is created
                // just to be cancelled.
                PendingIntent alarm = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
                if (alarm != null) {
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
                }
                // The service is started even when no alarm was found.
                context.startService(intent);
            }
        } else if (id == R.id.sw_daily_notification) {
            PreferenceHelper.saveBooleanSPR(AlarmService.KEY_NOTIFICATION_DAILY, on, context);
            // Rescheduled after the save for both on and off.
            AlarmService.scheduleDailyNotification(context);
        } else if (id == R.id.sw_daily_news) {
            NewsManager.setNewsEnabled(context, on);
            if (on && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showNewsPermission(false);
            }
        }
    }

    /** As the home lock button: on needs the draw-over-apps permission (answered as request 1102). */
    private void setLockScreen(Context context, boolean on) {
        // Without the permission nothing is saved: the switch goes back off and the permission
        // screen opens.
        if (on && !WeatherUtils.canDrawOverlays(context)) {
            // setLockIcon raises binding, so unchecking here does not reach onCheckedChanged
            // again.
            setLockIcon(false, "LOCK_DRAWER");
            WeatherUtils.requestOverlayPermission(getActivity());
            return;
        }
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", on, context);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateLockScreenService();
        }
        // The activity's own lock button is told with the source "LOCK_DRAWER".
        if (getActivity() instanceof LockStateListener) {
            ((LockStateListener) getActivity()).setLockIcon(on, "LOCK_DRAWER");
        }
    }

    /** The lock screen was turned on or off elsewhere (the home lock button). */
    @Override
    public void setLockIcon(boolean isOn, String from) {
        // Sets the switch under the binding flag, so a change made elsewhere is shown but not
        // saved a second time.
        if (rootView != null) {
            binding = true;
            check(R.id.sw_lock_screen, isOn);
            binding = false;
        }
    }
}
