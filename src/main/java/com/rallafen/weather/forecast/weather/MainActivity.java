/*
 * Runs the app's home screen: a splash with an optional open-app ad, a toolbar and drawer, and a
 * pager with one weather page per saved address plus a trailing advertisement item. onCreate shows
 * the splash, registers five broadcast receivers, starts location detection or asks for
 * permission, then builds views and defers loading the address list and ads. Location results come
 * from two places, the location service's broadcast (locationReceiver) and IP detection
 * (onLocationSuccess); both refill the shared addresses list in place, put the ad item back at the
 * end and refresh the pager. Back navigation pops detail fragments, then closes the drawer, then
 * exits through an exit ad or a confirmation dialog.
 */
package com.rallafen.weather.forecast.weather;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.lib.ExitHelper;
import com.rallafen.weather.forecast.weather.activities.BaseActivity;
import com.rallafen.weather.forecast.weather.activities.MyLocationActivity;
import com.rallafen.weather.forecast.weather.activities.radar.RadarActivity;
import com.rallafen.weather.forecast.weather.adapter.HomePagerAdapter;
import com.rallafen.weather.forecast.weather.custom.CustomViewPager;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.fragments.DailyDetailFragment;
import com.rallafen.weather.forecast.weather.fragments.DetailFragmentFactory;
import com.rallafen.weather.forecast.weather.fragments.HomeWeatherFragment;
import com.rallafen.weather.forecast.weather.fragments.HourlyDetailFragment;
import com.rallafen.weather.forecast.weather.fragments.NavigationDrawerFragment;
import com.rallafen.weather.forecast.weather.models.LocationNetwork;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.location.Geometry;
import com.rallafen.weather.forecast.weather.models.location.Location;
import com.rallafen.weather.forecast.weather.network.BaseApplication;
import com.rallafen.weather.forecast.weather.network.LocationDetector;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.news.NewsManager;
import com.rallafen.weather.forecast.weather.service.AlarmService;
import com.rallafen.weather.forecast.weather.service.LocationService;
import com.rallafen.weather.forecast.weather.service.NotificationService;
import com.rallafen.weather.forecast.weather.service.ServiceLockScreen;
import com.rallafen.weather.forecast.weather.util.AdManager;
import com.rallafen.weather.forecast.weather.util.GeoPlaceStore;
import com.rallafen.weather.forecast.weather.util.PermissionHelper;
import com.rallafen.weather.forecast.weather.util.ScreenUtils;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.AdPlacement;
import com.rallafen.weather.forecast.weather.weather.CirclePageIndicator;
import com.rallafen.weather.forecast.weather.weather.LockStateListener;
import com.rallafen.weather.forecast.weather.weather.SingleClickListener;
import com.rallafen.weather.forecast.weather.weather.customview.PageChangeListener;
import com.rallafen.weather.forecast.weather.widgets.WidgetHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen of application: Top Bar, Navigation Drawer and a pager showing a fragment per address;
 * manages location requests, the lock screen service and the ads.
 */
public class MainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.DrawerListener, LockStateListener {
    /**
     * Set to the running activity near the end of onCreate; getInstance returns it when it is
     * non-null.
     */
    public static MainActivity instance;
    /**
     * Looked up in initViews; unlockReceiver and refreshAutoChangeBg check it for null before use.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Becomes true at the end of onCreate and false in onStop; nothing in this class sets it back
     * to true on a restart without a new onCreate.
     */
    public static boolean isActive = false;
    /**
     * The splash timer runs this value plus 5000 ms, so with 2000 the splash can last at most 7000
     * ms.
     */
    private static int splashDelayMillis = 2_000;
    /**
     * The same list object is handed to HomePagerAdapter and PageChangeListener in setupPager, and
     * every path that reloads it uses clear and addAll and then calls addAdItem, so the
     * advertisement item ends up last.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    // List address, set to pager view
    private HomePagerAdapter pagerAdapter;
    // Pager view show Home fragment for each address
    private CustomViewPager pager;
    // Lock screen setting read when the lock button is tapped
    private boolean lockScreenEnabled = false;
    /**
     * Dots under the pager; setupPager attaches it to the pager and gives it a 5 dp radius.
     */
    private CirclePageIndicator pageIndicator;
    /**
     * Held so showNewsPermission can tell whether the dialog is already on screen and not open a
     * second one.
     */
    private MaterialDialog newsPermissionDialog;
    private PageChangeListener pageChangeListener;
    /**
     * Copied from KEY_FIRT_SETTINGS in onCreate; onActivityResult for request 115 offers the GPS
     * settings dialog only while it is true.
     */
    private boolean firstSettings = false;
    // Ready request location permission
    boolean permissionRequested = false;
    // Ready request location
    private boolean waitingLocation = false;
    private int retryCount = 0;
    // Set when the locale has changed (Ex: Chinese <-> English)
    public volatile boolean restartPending = false;
    /**
     * Cleared in onDestroy; the location callbacks check it so they do not touch views after the
     * activity is gone.
     */
    public volatile boolean isAlive = true;
    /**
     * Drives exitRunnable's 100 ms polling; exitRunnable sets it to null once the exit screen
     * reports it is done.
     */
    private Handler exitHandler = new Handler();
    private ProgressDialog progressDialog;
    /**
     * Taken once in onCreate; gates the open-app ad, ad loading and the start-up location request,
     * and makes refreshAddresses show the network dialog instead.
     */
    private boolean isNetworkConnectedAtStart = false;
    private LinearLayout titleToolbarLayout;
    private TextView titleText;
    private PreferenceHelper preferences = new PreferenceHelper();
    private TextView lockHomeText;
    /**
     * This and the next two counters, plus openAppRetryCount and giftRetryCount, count failed
     * loads for one ad slot: 1 picks the retry_1 unit id, 2 picks retry_2, and a third failure or
     * any success sets them back to 0.
     */
    private int bannerRetryCount = 0;
    private int pageBannerRetryCount = 0;
    private int dialogBannerRetryCount = 0;
    private int spareCounterA = 0;
    private int openAppRetryCount = 0;
    int giftRetryCount;
    /**
     * Time of the last page reload on resume; 0 means the activity has not resumed yet.
     */
    private long lastResumeTime = 0;
    private int spareCounterB = 0;
    /**
     * Counts only the calls that found a loaded interstitial; showInterstitialAd shows the ad when
     * it is 0 or a multiple of 3.
     */
    private int interstitialShowCount = 0;
    /**
     * Remembered by setTitle so handleBack and toggleDrawer can put the home title back when the
     * last detail fragment is popped.
     */
    private String currentTitle;
    /**
     * Name of the address a widget opened the app with; selectAddressByName pages to it while
     * hasWidget is true.
     */
    private String widgetLocation;
    private boolean hasWidget;
    private ImageView autoChangeBgView;
    /**
     * Refreshed from KEY_CURRENT_LOCATION in refreshAddresses before it decides whether to run IP
     * detection.
     */
    private boolean currentLocationEnabled;

    /* Start or stop the lock screen service from the saved setting */
    public void updateLockScreenService() {
        // KEY_LOCK_SCREEN is read through PreferenceHelper with no default argument, so an unset
        // value follows that helper's default.
        boolean isSelectedLockScreen = preferences.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (isSelectedLockScreen) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    //Start service
    private void startLockService() {
        Intent serviceLockIntent = new Intent(this, ServiceLockScreen.class);
        // The service is started before the phone permission check, so it runs whether or not the
        // permission is granted afterwards.
        startService(serviceLockIntent);

        // Only asks when the permission is missing; onRequestPermissionsResult case 1010 shows a
        // toast if a phone permission request is denied.
        if (!PermissionHelper.getInstance().hasPhonePermission(getActivity())) {
            PermissionHelper.getInstance().requestPhonePermission(getActivity());
        }
    }

    //Stop service
    private void stopLockService() {
        Intent serviceLockIntent = new Intent(this, ServiceLockScreen.class);
        // Called both when the saved setting is off and when the user confirms turning the lock
        // off.
        stopService(serviceLockIntent);
    }

    /**
     * Loads the stored address list and appends the ad item. When the network was up at creation
     * and current location is enabled but no current address with geometry is stored, it starts IP
     * detection with a progress dialog. It does not build the pager; initViews calls setupPager
     * right after it.
     */
    private void refreshAddresses() {
        List<Address> addresses = ApplicationModules.getAddressList(getActivity());
        // The local list above hides the field, so this. is needed to reach the shared list the
        // adapter uses.
        this.addresses.clear();
        this.addresses.addAll(addresses);
        addAdItem(this.addresses);
        currentLocationEnabled = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (isNetworkConnectedAtStart) {
            if (currentLocationEnabled) {
                Address address = ApplicationModules.getCurrentAddress(getActivity());
                if (address == null || address.getGeometry() == null) {
                    requestLocationIp(true);
                }
            }
        } else {
            // The network was down at creation, so the user is offered the network settings.
            showNetworkDialog();
        }
    }

    /*Dialog to ask user open Network Setting*/
    private void showNetworkDialog() {
        // Cannot be dismissed by back or an outside touch; the Settings button goes through
        // openNetworkSettingsIfOffline, which opens Wi-Fi settings only if there is still no
        // connected network.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNetworkSettingsIfOffline();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        // Stored in networkDialog so the connectivity receiver and refreshLocationState can dismiss it
        // once the network returns.
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a fresh adapter and page listener each call, so every address reload that calls it
     * rebuilds all pages. Any exception, for example a missing view, is swallowed and leaves the
     * old pager in place.
     */
    private void setupPager() {
        try {
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), addresses);
            pager.setAdapter(pagerAdapter);
            // Keeps up to four pages on each side of the current one alive, so swiping between
            // nearby addresses does not recreate their fragments.
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            pageIndicator.setRadius(getResources().getDisplayMetrics().density * 5);
            pageChangeListener = new PageChangeListener(pager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // Page 1 is the first address (selectAddressByName maps index i to page i + 1); one
            // saved address plus the ad item gives size 2, so the pager opens on that address.
            if (addresses.size() >= 2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    /*Init view for layout: titlebar, view pager of pager Indicator*/
    private void initViews() {
        // This local hides the field of the same name and only decides whether the location icon
        // is shown below.
        boolean currentLocationEnabled = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        //start initilizing addresses
        Handler handler = new Handler();
        // Posted with no delay, so the list load and pager build run on the main thread after
        // onCreate has finished, by which point locationRequester, the receivers and the rest of
        // these views exist.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAddresses();
                setupPager();

                // Runs after setupPager so the widget's address is selected only once its page
                // exists.
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }
            }
        }, 0);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navigationView = findViewById(R.id.navigation_drawer);

        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeBackground = (ImageView) findViewById(R.id.ivHome);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);
        giftIcon = (ImageView) findViewById(R.id.iv_gift_home);
        lockIcon = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockHomeText = (TextView) findViewById(R.id.tv_lock_home);
        // Selected text views are the ones that scroll in marquee mode; fading edges are turned
        // off for this label.
        lockHomeText.setSelected(true);
        lockHomeText.setHorizontalFadingEdgeEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        autoChangeBgView = (ImageView) findViewById(R.id.auto_change_bg);
        // Called before the pager exists, so with auto background on it only sets the icon; with
        // it off it also paints the blue background.
        refreshAutoChangeBg();

        autoChangeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting defaults to true when it has never been saved, so the first tap
                // turns automatic backgrounds off.
                if (preferences.getBooleanSPR("key_auto_change_bg", MainActivity.this, true)) {
                    disableAutoChangeBg();
                } else {
                    preferences.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    refreshAutoChangeBg();
                }
            }
        });

        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement string until a page calls setTitle.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        // Stays hidden until loadGiftAd's ad finishes loading.
        giftIcon.setVisibility(View.GONE);
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        navigationDrawerFragment.setDrawerListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        assert navigationView != null;
        // The drawer takes 80% of the screen width; the multiply runs before the integer divide,
        // so 1080 px gives 1080 * 8 / 10 = 864 px.
        navigationView.getLayoutParams().width = width * 8 / 10;

        if (currentLocationEnabled) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        // The drawer fragment is set up with the toolbar before it becomes the support action bar;
        // title and home-as-up are then turned off so only the custom title view shows.
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open the pager is made non-clickable, and closing it
                // restores that.
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        titleToolbarLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps are ignored while the drawer is open, so the drawer has to be closed before
                // the location list can open.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                boolean isNetworkConnect = WeatherUtils.isNetworkConnected(MainActivity.this);
                if (isNetworkConnect) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    // Request code 110 makes onActivityResult reload the list and pager when the
                    // list changed; the drawer stays locked closed until handleBack or
                    // toggleDrawer unlocks it.
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
            }
        });

        assert locationLayout != null;

        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off hasWidget stops a later load from paging back to the widget's
                // address, and waitingLocation makes the next location result jump to page 1.
                hasWidget = false;
                waitingLocation = true;
                boolean isNetworkConnected = WeatherUtils.isNetworkConnected(MainActivity.this);
                // Checks run in order: network, then location permission, then GPS; each failure
                // shows its own dialog or request instead of detecting.
                if (isNetworkConnected) {
                    boolean hasPermission = RuntimePermissions.checkAccessLocationPermission(getActivity());
                    if (hasPermission) {
                        boolean isGPSEnabled = isGpsEnabled();
                        if (isGPSEnabled) {
                            showProgress(getString(R.string.alert_detecting_data));
                            requestLocation();
                        } else {
                            showGpsSettingsDialog();
                        }
                    } else {
                        // The answer arrives in onRequestPermissionsResult, which detects by GPS
                        // when granted or falls back to IP detection when denied.
                        RuntimePermissions.requestLocationPermission(getActivity());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });

        giftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connected = WeatherUtils.isNetworkConnected(getActivity());
                if (connected) {
                    showGiftAd();
                } else {
                    // Offline, the gift icon goes straight to Wi-Fi settings with request code 115
                    // rather than showing a dialog.
                    openNetworkSettingsIfOffline();
                }
            }
        });

        // The lock button is hidden, but its tap handler is still wired in case something makes it
        // visible.
        lockLayout.setVisibility(View.GONE);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved setting is read on every tap, so changes made elsewhere, such as by
                // unlockReceiver's source, are picked up.
                lockScreenEnabled = preferences.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());
                AdPlacement.lockPromptShown = false;
                if (!lockScreenEnabled) {
                    boolean canDrawOverlays = WeatherUtils.canDrawOverlays(MainActivity.this);
                    // The lock screen is enabled only once drawing over other apps is allowed;
                    // otherwise the overlay request is made and onActivityResult's 1102 branch
                    // turns the lock on if the permission is then granted.
                    if (canDrawOverlays) {
                        preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockIcon.setImageResource(R.drawable.ic_lock_home);
                        lockStateListener.setLockIcon(true, "LOCK_HOME");
                        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();
                    } else {
                        WeatherUtils.requestOverlayPermission(MainActivity.this);
                    }
                } else {
                    showLockOffDialog();
                }
            }
        });
    }

    /**
     * Dialog shown when the user turns off the lock screen
     */
    private void showLockOffDialog() {
        // Cannot be cancelled, so the user must choose Turn off, which clears the setting, swaps
        // the icon and stops the service, or Keep, which changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.setLockIcon(false, "LOCK_HOME");
                stopLockService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Like refreshAddresses but independent of the start-up network state: IP detection starts
     * when the first entry is the current-address item with no geometry. It also syncs the
     * location icon. Callers rebuild the pager themselves with setupPager.
     */
    private void reloadAddresses() {
        List<Address> addresses = ApplicationModules.getAddressList(getActivity());
        this.addresses.clear();
        this.addresses.addAll(addresses);
        addAdItem(this.addresses);
        // If has Current Address Item and not detect current gps or network location yet
        // -> detect current address by ip
        if (!this.addresses.isEmpty() && this.addresses.get(0).isCurrentAddress) {
            // A current-address entry without coordinates means neither GPS nor an earlier IP
            // lookup has filled it in.
            if (this.addresses.get(0).getGeometry() == null) {
                requestLocationIp(true);
            }
        }

        boolean isCurrentLocationEnable = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", getActivity());

        if (isCurrentLocationEnable) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the field to null means showProgress always creates a new dialog; exceptions, such
     * as dismissing after the window has gone, are only printed.
     */
    private void dismissProgress() {

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback when IP detection fails: uses the list saved by Preference, keeps the current list
     * if that returns null, and still appends the ad item and rebuilds the pager; errors are
     * swallowed.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgress();
            ArrayList<Address> addresses = Preference.getAddressList(this);
            if (addresses != null) {
                this.addresses.clear();
                this.addresses.addAll(addresses);
            }
            addAdItem(this.addresses);

            setupPager();
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Shown on the first eligible call and then every third one: with a loaded ad, counts 0, 3 and
     * 6 show it, while 1, 2, 4 and 5 only advance the counter. The counter does not move while the
     * ad is unloaded.
     */
    private void showInterstitialAd() {
        if (AppConfig.adsEnabled) {
            if (fullScreenAd != null && fullScreenAd.isLoaded()) {
                if (interstitialShowCount == 0) {
                    fullScreenAd.show();
                    interstitialShown = true;
                } else if (interstitialShowCount % 3 == 0) {
                    fullScreenAd.show();
                    interstitialShown = true;
                }
                interstitialShowCount++;
            }
        }
    }

    private void scheduleExit() {
        // exitRunnable polls every 100 ms until the exit screen reports it is ready.
        exitHandler.postDelayed(exitRunnable, 100);
    }

    private void enableLocationViews() {
        titleToolbarLayout.setEnabled(true);

        // The location icon is re-enabled only when current location is turned on; otherwise it
        // stays hidden.
        if (preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the exit dialog with the dialog banner ad in its container and a never-show-again
     * checkbox. Yes dismisses and finishes after 150 ms; No just cancels.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_exit_app_2, null);

        LinearLayout bannerContainer = (LinearLayout) layout.findViewById(R.id.ll_ads_container_exit);

        AdManager.showBannerAd(bannerContainer, AdPlacement.dialogBannerAd);

        CheckBox cbNeverAskAgain = (CheckBox) layout.findViewById(R.id.cb_never_show_again);

        cbNeverAskAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is saved on every toggle, before Yes or No is pressed, and
                // handleBack reads EXIT_APP_SEL to finish without the dialog next time.
                SharedPreferences pref = getSharedPreferences("com.rallafen.weather.forecast.weather.EXIT_APP_PREF",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });

        builder.setView(layout);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finishAfterDelay();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

    private void finishAfterDelay() {
        Handler handler = new Handler();
        // The 150 ms delay lets the dialog dismissal run before the activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Catches up on a connectivity change that connectivityReceiver deferred while the app was
     * inactive; onResume calls it only when needsRefresh is set. Online it does what that receiver
     * does and clears the flag. Offline it only dismisses the progress dialog and leaves
     * needsRefresh set.
     */
    private void refreshLocationState() {
        boolean connected = false;
        try {
            // A failed connectivity check counts as offline.
            connected = WeatherUtils.isNetworkConnected(this);
        } catch (Exception ex) {
            // ignore
        }
        if (connected) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            boolean isCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            Address address = ApplicationModules.getCurrentAddress(getActivity());
            // IP detection only when current location is on and nothing is stored yet; otherwise
            // the pager is rebuilt from the stored list through setAddresses.
            if (address == null && isCurrentLocation) {
                requestLocationIp(true);
            } else {
                ArrayList<Address> addresses = new ArrayList<>(ApplicationModules.getAddressList(getActivity()));
                setAddresses(addresses);
            }
            needsRefresh = false;
        } else {
            dismissProgress();
        }
    }

    // remove Action Bar Auto Change Background and set background to sky blue
    private void disableAutoChangeBg() {
        // The setting is saved first because refreshAutoChangeBg reads it back to choose the icon
        // and background.
        preferences.saveBooleanSPR("key_auto_change_bg", false, MainActivity.this);
        refreshAutoChangeBg();
    }

    /**
     * Does nothing while the open-app ad is on screen; that ad's onAdClosed hides the splash and
     * runs checkLocationPermissions, which calls handleOpenSettingsExtra itself.
     */
    private void hideSplash() {
        if (!splashAdShowing) {
            progressLayout.setVisibility(View.GONE);
            splashView.setVisibility(View.GONE);
            // No open-app ad was shown, so its close does not run checkLocationPermissions.
            handleOpenSettingsExtra();
        }
    }

    // Show Splash while the open app ad loads; hide it once the ad is ready or the time is up
    private void showSplash() {
        // The timer ticks every 100 ms for up to 7000 ms. Each tick keeps waiting only while an
        // open-app ad exists but is not loaded or the app is inactive. With ads off, openAppAd is
        // null and the first tick hides the splash; after three load failures it becomes null and
        // the next tick does the same.
        splashView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        final long totalTime = splashDelayMillis + 5000L;
        splashTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onFinish() {
                hideSplash();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Once the ad loads, onAdLoaded shows it and sets splashAdShowing, so the
                // hideSplash call below leaves the splash up behind the ad.
                if (openAppAd != null
                        && (!openAppAd.isLoaded() || !BaseApplication.isActive())) {
                    return;
                }
                splashTimer.cancel();
                hideSplash();
            }
        };
        splashTimer.start();
    }

    /**
     * Runs after the open-app ad closes. With a network it requests location or asks for the
     * permission; the lock service update and the settings-extra handling run even when offline.
     */
    private void checkLocationPermissions() {
        if (WeatherUtils.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                // settingsPending starts false and this class never sets it to true, so this
                // branch leads to requestLocation when permission is held.
                if (!isGpsEnabled() && settingsPending) {
                    settingsPending = false;
                    preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    showGpsSettingsDialog();
                } else {
                    requestLocation();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivity());
            }
        }
        updateLockScreenService();
        handleOpenSettingsExtra();
    }

    // User has cancelled the overlay permission at least twice
    private boolean isOverlayRequestExhausted() {
        // The count is kept in SharedPreference under its own key; for example two cancels give 2,
        // which is 2 or more, so it returns true.
        return SharedPreference.getInt(this, "com.realtimeforecast.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0)
                .intValue() >= 2;
    }

    private void incrementOverlayCount() {
        // Read, add one and write back; onOverlayDismissed calls this each time the news dialog's
        // cancel button is pressed.
        SharedPreference.setInt(this, "com.realtimeforecast.weatherCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this, "com.realtimeforecast.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0)
                        .intValue() + 1);
    }

    private void openSettingsIfRequested() {
        if (openSettingsRequested) {
            // With an empty back stack and the drawer closed, toggleDrawer opens the drawer.
            toggleDrawer();
        }
    }

    private void clearOldHourlyData() {
        // Runs on the main thread through a zero-delay post from scheduleOldDataCleanup.
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getActivity());
    }

    private void loadBannerAds() {
        // Each loader starts with its retry_0 unit id; its own failure handler moves on to retry_1
        // and retry_2.
        loadBannerAd(getString(R.string.banner_id_main_retry_0));
        loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_0));
        loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_0));
        loadGiftAd(getString(R.string.interstitial_gift_retry0));
        loadInterstitialAd();
    }

    private boolean settingsPending;

    /**
     * Made clickable or not together with the title by setLocationClickable and setLocationLocked.
     */
    private LinearLayout locationLayout;

    // Open app ad is loaded and being shown over the splash
    private volatile boolean splashAdShowing = false;

    /**
     * Only ever cleared in onAdOpened; nothing shown here sets it to true.
     */
    private volatile boolean openAdOpened = false;

    /**
     * Holds the network dialog, so connectivity changes can dismiss it.
     */
    private AlertDialog networkDialog;
    /**
     * Interstitial shown by showInterstitialAd when a detail fragment is popped; its close handler
     * reloads it for the next time.
     */
    private InterstitialAd fullScreenAd;
    /**
     * Set to null after three failed loads, which lets the splash timer stop waiting.
     */
    private InterstitialAd openAppAd;
    private CountDownTimer splashTimer;
    /**
     * These three are public so the fragments can register themselves; refreshFragments calls each
     * non-null one when the main banner loads.
     */
    public HourlyDetailFragment hourlyFragment;
    public DailyDetailFragment dailyFragment;
    public DetailFragmentFactory dayDetailFragment;
    /**
     * The loading overlay shown with the splash; hideSplash and the open-app ad's close handler
     * hide it.
     */
    FrameLayout progressLayout;
    private RelativeLayout optionLayout;
    private AlertDialog exitDialog;
    /**
     * Assigned through setListener; the lock button, the lock-off dialog and onActivityResult call
     * it directly.
     */
    private LockStateListener lockStateListener;
    private ConnectivityManager connectivityManager;
    /**
     * Created in onCreate before initViews because the deferred refreshAddresses may call
     * requestLocationIp, which reads it.
     */
    private LocationDetector locationRequester;
    private ImageView homeBackground;
    /**
     * Last background resource from setDetailBackground or setHomeBackground; 0 means none, and
     * setBackgroundState then uses bg1.
     */
    private int savedBackgroundRes;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private LinearLayout lockLayout;

    // Finishes the activity once the exit screen is done
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the ready flag first makes the next exit wait again; the runnable and
            // handler are then dropped so no further poll can run.
            if (ExitHelper.isExitReady()) {
                ExitHelper.setExitReady(false);
                exitHandler.removeCallbacks(MainActivity.this.exitRunnable);
                MainActivity.this.exitRunnable = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(this, 100);
            }
        }
    };

    /*
     * Location service receiver
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        // Receives the location service's broadcast, registered in onCreate. It reloads the stored
        // list, appends the ad item, then creates the pager if it does not exist yet or notifies
        // the adapter otherwise.
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            ApplicationModules.getInstants();
            List<Address> addressList = ApplicationModules.getAddressList(context);
            // The size before the reload is kept to spot the list growing from only the ad item to
            // one address plus the ad item.
            int oldSize = addresses.size();
            addresses.clear();
            addresses.addAll(addressList);
            addAdItem(addresses);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            // && binds tighter than ||, so it jumps to page 1 either when the user asked for a
            // location and there are two or more items, or when the size went from 1 to 2; for
            // example, a first detection taking [ad] to [here, ad] jumps even without a user
            // request.
            if (pager != null && (addresses.size() >= 2 && waitingLocation
                    || oldSize == 1 && addresses.size() == 2)) {
                pager.setCurrentItem(1);
            }
            waitingLocation = false;
            // Page 1 is refreshed only when it is the one on screen.
            if (pager.getCurrentItem() == 1) {
                pagerAdapter.updateWeather(1);
            }
        }
    };

    /**
     * A language change only sets restartPending; onRestoreInstanceState then restarts the
     * activity in a new task.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartPending = true;
        }
    };
    private Toolbar toolbar;
    private View splashView;
    public volatile boolean needsUpdateProgram = false;
    /*
     * Network change receiver
     */
    boolean needsRefresh = false;
    /**
     * Reacts to network changes after registration. While the app is inactive it only sets
     * needsRefresh for onResume. Online it closes the network dialog and either starts IP
     * detection or rebuilds the pager from the stored list. Offline it dismisses progress and
     * shows a toast. Any exception is swallowed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore the sticky broadcast delivered on registration
            if (isInitialStickyBroadcast()) {
                return;
            }

            boolean connected = false;
            try {
                connected = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception ignored) {
            }

            try {
                if (!BaseApplication.isActive()) {
                    // Deferred work: onResume sees the flag and calls refreshLocationState when
                    // the app comes back.
                    needsRefresh = true;
                    return;
                }

                if (connected) {
                    needsRefresh = false;
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    boolean isCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

                    Address address = ApplicationModules.getCurrentAddress(getActivity());
                    // IP detection runs only if no current address is stored and the feature is
                    // on; otherwise the pager is rebuilt from the stored list.
                    if (address == null && isCurrentLocation) {
                        requestLocationIp(true);
                    } else {
                        ArrayList<Address> addresses = new ArrayList<>(ApplicationModules
                                .getAddressList(getActivity()));
                        setAddresses(addresses);
                    }
                } else {
                    dismissProgress();

                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
            }
        }
    };

    /*
     * Unlock screen receiver
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        // Syncs the lock icon with the saved setting and calls the drawer fragment's onResume
        // directly so its options redraw.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockScreenOn = preferences.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockScreenOn) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.onResume();
            }
        }
    };

    /**
     * Called every minute
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // in code, as onCreate does.
        @Override
        public void onReceive(Context context, Intent intent) {
            AdPlacement.ClockTicker.tick();
        }
    };
    /**
     * Set whenever showInterstitialAd shows the full-screen ad.
     */
    private volatile boolean interstitialShown = false;
    /**
     * Set by handleOpenSettingsExtra when the launch intent carries OPEN_APP_SETTINGS;
     * openSettingsIfRequested then opens the drawer.
     */
    public boolean openSettingsRequested = false;

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    private void onOverlayAccepted(MaterialDialog dialog, DialogAction which) {
        // The news dialog's grant button; onActivityResult's REQUEST_OVERLAY branch enables the
        // news overlay once drawing over apps is allowed.
        RuntimePermissions.requestOverlayPermission(MainActivity.this);
    }

    private void onOverlayDismissed(MaterialDialog dialog, DialogAction which) {
        // Each cancel of the news dialog raises the count that isOverlayRequestExhausted compares
        // with 2.
        incrementOverlayCount();
    }

    /**
     * Builds the main banner for one unit id. On failure it hides and detaches the banner so a new
     * one can be placed, then retries with the next id. On success it resets the count, shows the
     * banner and tells the detail fragments.
     */
    private void loadBannerAd(final String adId) {
        Display display = getWindowManager().getDefaultDisplay();

        if (AppConfig.adsEnabled) {
            AdPlacement.mainBannerAd = AdManager.createBannerAd(getActivity(), display, adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if (AdPlacement.mainBannerAd != null) {
                        AdPlacement.mainBannerAd.setVisibility(View.GONE);
                    }

                    DebugLog.loge("\n---\n" +
                            "adsId: " + adId +
                            "\n" +
                            "tryToReloadBannerAds: " + bannerRetryCount +
                            "\n---");

                    // Trace: a first failure raises the count to 1 and loads retry_1, a second
                    // raises it to 2 and loads retry_2, and a third finds 2, which is not below 2,
                    // so it resets to 0 and stops.
                    if (bannerRetryCount < 2) {
                        if (AdPlacement.mainBannerAd != null && AdPlacement.mainBannerAd.getParent() != null) {
                            ((ViewGroup) AdPlacement.mainBannerAd.getParent()).removeView(AdPlacement.mainBannerAd);
                        }
                        bannerRetryCount++;
                        if (bannerRetryCount == 1) {
                            String adRetryId = getString(R.string.banner_id_main_retry_1);
                            loadBannerAd(adRetryId);
                        } else if (bannerRetryCount == 2) {
                            String adRetryId = getString(R.string.banner_id_main_retry_2);
                            loadBannerAd(adRetryId);
                        }
                    } else {
                        bannerRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    bannerRetryCount = 0;

                    if (AdPlacement.mainBannerAd != null) {
                        AdPlacement.mainBannerAd.setVisibility(View.VISIBLE);
                    }
                    refreshFragments();
                }
            });
        }
    }

    /**
     * Moves the advertisement item to the end of the list, adding one if missing
     */
    private void addAdItem(ArrayList<Address> addresses) {
        // Moves the first advertisement item found to the end, or appends a new one if none
        // exists: [ad, A, B] becomes [A, B, ad] and [A] becomes [A, ad]. Only the first ad item is
        // moved. Exceptions are logged and may leave the list without one.
        try {
            // Reassigning the parameter does not reach the caller, so a null argument only fills a
            // throwaway list.
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            Address adAddress = null;
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    adAddress = address;
                    addresses.remove(i);
                    break;
                }
            }

            if (adAddress != null) {
                addresses.add(adAddress);
            } else {
                addresses.add(new Address(
                        getString(R.string.txt_advertisement), true));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void loadDialogBannerAd(final String adId) {
        // Loads only when ads are on and a network is up; the banner is placed later by
        // showExitDialog.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity())) {
            AdPlacement.dialogBannerAd = AdManager.createMediumRectangleAd(getActivity(), adId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (AdPlacement.dialogBannerAd != null) {
                                AdPlacement.dialogBannerAd.setVisibility(View.GONE);
                            }

                            DebugLog.loge("\n---\n" +
                                    "adsId: " + adId +
                                    "\n" +
                                    "tryToReloadBannerDialogQuitApp: " + dialogBannerRetryCount +
                                    "\n---");
                            // Same retry pattern as the main banner: retry_1, then retry_2, then
                            // reset to 0 and stop.
                            if (dialogBannerRetryCount < 2) {
                                if (AdPlacement.dialogBannerAd != null && AdPlacement.dialogBannerAd.getParent() != null) {
                                    ((ViewGroup) AdPlacement.dialogBannerAd.getParent()).removeView(AdPlacement.dialogBannerAd);
                                }
                                dialogBannerRetryCount++;
                                if (dialogBannerRetryCount == 1) {
                                    String adRetryId = getString(R.string.banner_medium_ad_dialog_retry_1);
                                    loadDialogBannerAd(adRetryId);
                                } else if (dialogBannerRetryCount == 2) {
                                    String adRetryId = getString(R.string.banner_medium_ad_dialog_retry_2);
                                    loadDialogBannerAd(adRetryId);
                                }
                            } else {
                                dialogBannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            dialogBannerRetryCount = 0;

                            if (AdPlacement.dialogBannerAd != null) {
                                AdPlacement.dialogBannerAd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    private void loadPageBannerAd(final String adId) {
        // Same as the dialog banner but for the medium ad shown inside pages; it needs ads on and
        // a network.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity())) {
            AdPlacement.pageBannerAd = AdManager.createMediumRectangleAd(getActivity(), adId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (AdPlacement.pageBannerAd != null) {
                                AdPlacement.pageBannerAd.setVisibility(View.GONE);
                            }

                            DebugLog.loge("\n---\n" +
                                    "adsId: " + adId +
                                    "\n" +
                                    "tryToReloadBannerAdsPage: " + pageBannerRetryCount +
                                    "\n---");

                            // Retry trace as elsewhere: count 1 uses retry_1, count 2 uses
                            // retry_2, and a third failure resets to 0.
                            if (pageBannerRetryCount < 2) {
                                if (AdPlacement.pageBannerAd != null && AdPlacement.pageBannerAd.getParent() != null) {
                                    ((ViewGroup) AdPlacement.pageBannerAd.getParent()).removeView(AdPlacement.pageBannerAd);
                                }
                                pageBannerRetryCount++;
                                if (pageBannerRetryCount == 1) {
                                    String adRetryId = getString(R.string.banner_medium_ad_page_retry_1);
                                    loadPageBannerAd(adRetryId);
                                } else if (pageBannerRetryCount == 2) {
                                    String adRetryId = getString(R.string.banner_medium_ad_page_retry_2);
                                    loadPageBannerAd(adRetryId);
                                }
                            } else {
                                pageBannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            pageBannerRetryCount = 0;

                            if (AdPlacement.pageBannerAd != null) {
                                AdPlacement.pageBannerAd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Requests the open-app interstitial unless PreferenceHelper's last-shown time says it is too
     * soon. It is shown as soon as it loads, and splashAdShowing then keeps the splash timer from
     * hiding the splash under it.
     */
    private void loadOpenAppAd(final String adId) {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity())) {
            if (!PreferenceHelper.canShowAdsOPA(getActivity())) {
                DebugLog.loge("RETURN when previous show OPA less than 10 minutes");
                return;
            }
            openAppAd = AdManager.createInterstitialAd(getActivity(), adId,
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            // The splash and loader are hidden on any close, but location checks
                            // run only when this ad was the splash ad.
                            splashView.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);

                            if (splashAdShowing) {
                                splashAdShowing = false;
                                progressLayout.setVisibility(View.GONE);
                                checkLocationPermissions();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            DebugLog.loge("\n---\n" + "adsId: " + adId + "\n"
                                    + "tryToReloadInterstitialOPA: "
                                    + openAppRetryCount + "\n---");
                            // After retry_1 and retry_2 fail, openAppAd is nulled and the count
                            // reset, which lets the splash timer finish on its next tick.
                            if (openAppRetryCount < 2) {
                                openAppRetryCount++;
                                if (openAppRetryCount == 1) {
                                    String adRetryId = getString(R.string.interstitial_open_app_retry_1);
                                    loadOpenAppAd(adRetryId);
                                } else if (openAppRetryCount == 2) {
                                    String adRetryId = getString(R.string.interstitial_open_app_retry_2);
                                    loadOpenAppAd(adRetryId);
                                }
                            } else {
                                openAppAd = null;
                                openAppRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // Showing straight from the load callback means the ad appears over
                            // the splash without waiting for a timer tick.
                            openAppAd.show();
                            splashAdShowing = true;
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();

                            // The opening time is stored for the next cooldown check in
                            // canShowAdsOPA.
                            PreferenceHelper.saveTimeShowAdsOPA(getActivity(), System.currentTimeMillis());

                            if (openAdOpened) {
                                openAdOpened = false;
                            }
                        }
                    });
        }
    }

    // Detect the current location from the IP address
    private void requestLocationIp(boolean manualMode) {
        // Does nothing while a lookup is running or when offline. manualMode shows a progress
        // dialog, which onLocationSuccess, onLocationFailed or onErrorResponse dismiss. Results
        // come back through those callbacks, which act only on CURRENT_LOCATION_IP.
        if (locationRequester.isLocating()) {
            return;
        }
        boolean connected = WeatherUtils.isNetworkConnected(this);
        if (connected) {
            DebugLog.loge("requestLocationIP");
            if (manualMode) {
                showProgress(getString(R.string.alert_detecting_data));
            }
            locationRequester.detectLocation(getActivity());
        }
    }

    private void loadGiftAd(final String adId) {
        // The icon is hidden first and shows again only when this ad loads, so it never points at
        // an ad that is not ready.
        giftIcon.setVisibility(View.GONE);
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity())) {
            // Skips loading entirely while PreferenceHelper's gift cooldown is running; the icon
            // then stays hidden.
            if (!PreferenceHelper.canShowAdsGift(getActivity())) {
                DebugLog.loge("RETURN when previous show Gift less than 2 minutes");
                return;
            }
            AdPlacement.giftInterstitialAd = AdManager.createInterstitialAd(getActivity(), adId,
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            DebugLog.loge("\n---\n" + "adsId: " + adId + "\n"
                                    + "tryToReloadInterstitialGift: " + giftRetryCount
                                    + "\n---");
                            // Same retry sequence; after the third failure the ad is dropped and
                            // the icon stays hidden.
                            if (giftRetryCount < 2) {
                                giftRetryCount++;
                                if (giftRetryCount == 1) {
                                    String adRetryId = getString(R.string.interstitial_gift_retry1);
                                    loadGiftAd(adRetryId);
                                } else if (giftRetryCount == 2) {
                                    String adRetryId = getString(R.string.interstitial_gift_retry2);
                                    loadGiftAd(adRetryId);
                                }
                            } else {
                                AdPlacement.giftInterstitialAd = null;
                                giftRetryCount = 0;
                                giftIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            giftIcon.setVisibility(View.VISIBLE);
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // The open time feeds the next canShowAdsGift check.
                            PreferenceHelper.saveTimeShowAdsGift(getActivity(), System.currentTimeMillis());
                        }
                    });
        }
    }

    private void showProgress(String message) {
        try {
            // Any older dialog is closed first, so only one progress dialog is tracked; it cannot
            // be cancelled by back or an outside touch.
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Pages to the first address whose formatted name matches, ignoring case. For example, if
     * addresses[0] is "Paris", the pager moves to page 1. A null name matches nothing, and a null
     * formatted address throws, which is caught and printed.
     */
    private void selectAddressByName(String addressName) {
        try {
            if (pager == null) {
                return;
            }
            // pager position is one past the list index
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.getFormatted_address().equalsIgnoreCase(addressName)) {
                    pager.setCurrentItem(i + 1);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the text into a JsonObject and then into LocationNetwork; malformed JSON returns
     * null.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gson = new Gson();
            JsonObject element = gson.fromJson(response, JsonObject.class);
            Type type = new TypeToken<LocationNetwork>() {
            }.getType();
            return gson.fromJson(element, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void loadAdsAsync() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity())) {
            // Runs only with ads on and a network up; loadBannerAds then starts all five ad loads.
            new Thread(() -> loadBannerAds()).run();
        }
    }

    private void refreshFragments() {
        // Each detail fragment that has registered itself is told the main banner is ready.
        if (dailyFragment != null)
            dailyFragment.onBannerAdLoaded();
        if (hourlyFragment != null)
            hourlyFragment.onBannerAdLoaded();
        if (dayDetailFragment != null)
            dayDetailFragment.onBannerAdLoaded();
    }

    /**
     * The zero-delay post moves the cleanup out of onCreate to a later pass of the main looper.
     */
    private void scheduleOldDataCleanup() {
        // Clear old data
        new Handler().postDelayed(() -> clearOldHourlyData(), 0);
    }

    // Ask the user to switch the location mode to high accuracy
    private void showLowAccuracyDialog() {
        // Warns that GPS is on but not in high-accuracy mode. Cancel ends the wait for a location
        // and closes progress; Settings opens location settings with request code 116, whose
        // result re-checks GPS.
        try {
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.lbl_alert_gps_low_accuracy_mode)
                    .cancelable(false)
                    .negativeText(R.string.button_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            waitingLocation = false;
                            dismissProgress();
                        }
                    })
                    .positiveText(R.string.settings)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 116);
                        }
                    })
                    .build()
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity())) {
            fullScreenAd = new InterstitialAd(this);
            // AppConfig.testAds switches to the test unit id.
            if (AppConfig.testAds) {
                fullScreenAd.setAdUnitId(getString(R.string.interstitial_test_id));
            } else {
                fullScreenAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            }
            fullScreenAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloading on close keeps an ad ready for the next detail back press; load
                    // failures are ignored and leave isLoaded false.
                    try {
                        fullScreenAd.loadAd(AdManager.adRequest);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            fullScreenAd.loadAd(AdManager.adRequest);
        }
    }

    /*Dialog to ask user open GPS Setting*/
    private void showGpsSettingsDialog() {
        // Non-cancelable. Settings opens location settings with code 116. Cancel falls back to IP
        // detection when the user asked for a location, otherwise it still queues the location
        // service work.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 116);
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (waitingLocation) {
                            requestLocationIp(true);
                        } else {
                            LocationService.enqueueLocationWork(MainActivity.this,
                                    new Intent(MainActivity.this, LocationService.class));
                        }
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    // Shows the given background and hides the pager and options
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setDetailBackground(int backgroundResource) {
        // The resource is remembered either way for later restores. With automatic backgrounds on,
        // the detail background shows and the pager, options and location icon are hidden; with it
        // off only the blue color is applied and the pager stays visible.
        savedBackgroundRes = backgroundResource;
        if (preferences.getBooleanSPR("key_auto_change_bg", this, true)) {
            homeBackground.setBackgroundResource(backgroundResource);
            locationIcon.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } else {
            WeatherUtils.applyBackgroundColor(this, R.color.blue_background_2, homeBackground);
        }
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Replaces the fragment in the container.
     */
    public void showFragment(Fragment fragment, boolean addToBackstack) {
        // Replaces whatever fragment_container holds; back-stack entries are what handleBack and
        // toggleDrawer pop. Commit failures, for example after state is saved, are ignored.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackstack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception ex) {
            // ignore
        }
    }

    /*
     * Online request for IP is failed!
     */
    @Override
    public void onLocationFailed(RequestType requestType, int errorCode, String message) {
        // Acts only on a failed IP lookup while the activity is alive. If no stored current
        // address has geometry, the saved address list is loaded instead.
        super.onLocationFailed(requestType, errorCode, message);

        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {
            dismissProgress();
            Address curAddress = (Address) PreferenceHelper
                    .getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                    }.getType(), getActivity());

            if (curAddress == null || curAddress.getGeometry() == null) {
                loadSavedAddresses();
            }
        }
    }

    @Override
    public void onLocationSuccess(RequestType requestType,
                                  String response, String detail) {
        // Handles only IP results whose raw text contains country_code. It stores the current
        // address, marks current weather for update, reloads the list and pager, and selects page
        // 1 or the widget's address. Any exception is swallowed.
        super.onLocationSuccess(requestType, response, detail);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive &&
                    response.contains("country_code")) {

                locationIcon.setVisibility(View.VISIBLE);

                LocationNetwork locationNetwork = parseLocationNetwork(response);
                Address curAddress = ApplicationModules.getCurrentAddress(getActivity());

                if (curAddress == null) {
                    curAddress = new Address();
                }
                try {
                    // For example, city Lyon and country France give "Lyon,France"; the
                    // coordinates come from the same response.
                    curAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    curAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(),
                            locationNetwork.getLongitude())));
                    PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", getActivity());
                } catch (Exception e) {
                    // Reached if parsing failed or a field could not be set: an existing name is
                    // kept, and only a missing or empty one becomes the current-location label.
                    if (curAddress.getFormatted_address() == null ||
                            curAddress.getFormatted_address().isEmpty()) {
                        // not defined any address
                        curAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                    PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", getActivity());
                }
                /* Mark current weather data for update */
                PreferenceHelper.saveKeyWeatherDataCurAllChange(getActivity(),
                        ApplicationModules.IS_NEED_UPDATE_CURRENT);

                List<Address> addresses = ApplicationModules.getAddressList(getActivity());
                this.addresses.clear();
                this.addresses.addAll(addresses);
                addAdItem(this.addresses);
                dismissProgress();

                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // The jump to page 1 happens only when the user asked for a location, and the flag
                // is cleared so it happens once.
                if (pager != null && this.addresses.size() >= 2 && waitingLocation) {
                    waitingLocation = false;
                    pager.setCurrentItem(1);
                }
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.updateWeather(1);
                }
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }
                GeoPlaceStore.saveCountry(this, locationNetwork.getCountry());
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Sets the listener notified about lock state changes
     */
    public void setListener(LockStateListener listener) {
        // Needed before the lock button, the lock-off dialog or onActivityResult 1102 run, since
        // they call it without a null check.
        this.lockStateListener = listener;
    }

    public void setTitle(String title) {
        // The title is stored for restoring after a detail fragment is popped; the marquee starts
        // three seconds later.
        titleText.setText(title);
        startTitleMarquee();
        currentTitle = title;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        // The ad item is appended to the caller's own list before it is copied, so the caller sees
        // that change too; a null argument changes nothing.
        addAdItem(addresses);
        if (addresses != null) {
            this.addresses.clear();
            this.addresses.addAll(addresses);
            setupPager();
            if (hasWidget) {
                selectAddressByName(widgetLocation);
            }
        }
    }

    public void setLocationClickable(boolean clickable) {
        // Title and location areas always change together, so the location list cannot open from
        // one of them while the other is locked.
        locationLayout.setClickable(clickable);
        titleToolbarLayout.setClickable(clickable);
    }

    @Override
    public void setLockIcon(boolean isOn, String from) {
        if (isOn) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setHomeBackground(int backgroundResource) {
        // Sets the image, not the background, and remembers the resource only while automatic
        // backgrounds are on; otherwise the blue color is applied.
        if (preferences.getBooleanSPR("key_auto_change_bg", MainActivity.this, true)) {
            savedBackgroundRes = backgroundResource;
            homeBackground.setImageResource(backgroundResource);
        } else {
            WeatherUtils.applyBackgroundColor(MainActivity.this,
                    R.color.blue_background_2, homeBackground);
        }
    }

    // set background when open listLocation
    public void setBackgroundState(boolean isListLocation) {
        // back to old background
        if (!isListLocation){
            // Leaving the location list restores the last remembered background, or bg1 when none
            // was recorded.
            if (savedBackgroundRes != 0) {
                homeBackground.setBackgroundResource(savedBackgroundRes);
            } else {
                homeBackground.setBackgroundResource(R.drawable.bg1);
            }
        }
        // change background to bg when open listLocation
        else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    public boolean requestLocation() {
        // A warning is shown when GPS is on without high accuracy, but the location work is queued
        // anyway, and the method always returns true.
        boolean isHighAccuracy = isHighAccuracyMode();
        if (!isHighAccuracy && isGpsEnabled()) {
            // GPS is on but location mode is not high accuracy
            showLowAccuracyDialog();
        }
        Intent intent = new Intent(this, LocationService.class);
        LocationService.enqueueLocationWork(this, intent);
        return true;
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Item 0 opens the location list like a title tap (or the network dialog when offline);
        // item 1 jumps to the first address page.
        switch (position) {
            case 0:
                // current location
                boolean isNetworkConnect = WeatherUtils.isNetworkConnected(MainActivity.this);
                if (isNetworkConnect) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public void setLocationLocked(boolean locked) {
        // Same as setLocationClickable(!locked).
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);

        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    /* Location mode is high accuracy (before KitKat: any location provider allowed) */
    public boolean isHighAccuracyMode() {
        // From KitKat the location mode setting is read; if it is missing the value stays OFF, so
        // the result is false. Before KitKat any non-empty list of allowed providers counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getActivity().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /* Schedule the ongoing notification every half hour */
    public void startNotificationAlarm() {
        // Only when the ongoing notification is on. FLAG_CANCEL_CURRENT replaces the pending
        // intent from an earlier onStart, so alarms do not pile up. The first alarm is set for
        // now, and the service is also started at once.
        boolean isShowNotification = preferences
                .getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (isShowNotification) {
            Intent notificationIntent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent
                    .getService(this, 0, notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            long alarmTime = calendar.getTimeInMillis();
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
                    AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Asks for the overlay permission that news needs. It returns early if news is off, the
     * permission is already granted, or the dialog is up. At start, after two or more cancels, it
     * turns news off instead.
     */
    public void showNewsPermission(boolean atStart) {
        // If the user has already allowed for the overlay-permission or turning news off
        if (!NewsManager.isNewsEnabled(getActivity()) || WeatherUtils.canDrawOverlays(this)) {
            return;
        }
        if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
            // Dialog is already shown to the user!
            return;
        }

        // Only the call at the start turns news off after two or more cancellations of the
        // overlay request. A call from the drawer still shows the dialog.
        if (isOverlayRequestExhausted() && atStart) {
            // User has already rejected the permission twice
            // Turn news off
            NewsManager.setNewsEnabled(getActivity(), false);
            return;
        }

        newsPermissionDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> onOverlayDismissed(dialog, which))
                .positiveText(R.string.lbl_grant)
                .onPositive((dialog, which) -> onOverlayAccepted(dialog, which))
                .build();
        newsPermissionDialog.show();
    }

    public boolean isGpsEnabled() {
        // Only the GPS provider is checked; network-based location does not count.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable: " + " " + isGPSEnable);
        return isGPSEnable;
    }

    // automatic open network settings
    public boolean openNetworkSettingsIfOffline() {
        // Returns true only when it opened Wi-Fi settings because no network was connected; the
        // result comes back as request code 115.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            // Navigate user to the "Settings"
            Intent intentSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intentSettings, 115);
            return true;
        }
        return false;
    }

    public ViewPager getPager() {
        // Exposed for fragments that need to know or change the current page.
        return pager;
    }

    // The "+" beside the title: tapping the title opens the location list to add a place.
    public View getAddLocationView() {
        return findViewById(R.id.tv_add_location);
    }

    // A page's weather was fetched or refreshed: the widgets show it again.
    public void notifyWeatherChanged(boolean updateWidgets) {
        if (updateWidgets) {
            WidgetHelper.updateWidgets(this);
        }
    }

    public TextView getLockText() {
        return lockHomeText;
    }

    private void startTitleMarquee() {
        // The title is first truncated with an ellipsis; after three seconds marqueeRunnable
        // switches it to an endless marquee.
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);

        if (handler == null) {
            handler = new Handler();
        }
        // Removing the pending run makes each new title restart the three-second wait instead of
        // queueing several switches.
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * A repeat limit of -1 scrolls the title indefinitely.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * Created lazily by startTitleMarquee on the first title change.
     */
    Handler handler;

    /**
     * synchronized keeps two back presses from running handleBack at the same time on this
     * instance.
     */
    @Override
    public synchronized void onBackPressed2() {
        handleBack();
    }

    /**
     * With a back stack it pops the top fragment, restores the pager and options, and may show an
     * interstitial. With the drawer open it closes it. Otherwise it tries the exit ad, then the
     * saved never-ask choice, then the exit dialog.
     */
    public void handleBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitialAd();
                WeatherUtils.setDetailMode(this, false);

                // popBackStack is asynchronous, so the count still includes the entry being
                // popped; a count of 1 means the last detail screen is closing and the home title,
                // icon and drawer are restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundState(false);
                    setTitle(currentTitle);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    enableLocationViews();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationLocked(false);

                    if (pagerAdapter != null && pager != null) {
                        pagerAdapter.resumePage(pager.getCurrentItem());
                    }
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                // A true result means the exit screen is showing, so the activity finishes only
                // when exitRunnable sees it is done.
                boolean exited = ExitHelper.showExitAd(this, 1, AdPlacement.exitAppData,
                        getString(R.string.app_name) + " bggraph" + getString(R.string.version_code));

                if (exited) {
                    // Wait for the exit screen before finishing
                    scheduleExit();
                } else {
                    SharedPreferences pref = getSharedPreferences("com.rallafen.weather.forecast.weather.EXIT_APP_PREF",
                            Context.MODE_PRIVATE);
                    // A saved never-show-again choice finishes at once without the dialog.
                    boolean neverAskAgain = pref.getBoolean("EXIT_APP_SEL", false);
                    if (neverAskAgain) {
                        finish();
                    } else {
                        showExitConfirm();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showGiftAd() {
        // The gift ad shows only when loaded and online; the icon is hidden after showing until
        // loadGiftAd loads another.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivity()) && AdPlacement.giftInterstitialAd != null
                && AdPlacement.giftInterstitialAd.isLoaded()) {
            AdPlacement.giftInterstitialAd.show();
            giftIcon.setVisibility(View.GONE);
        }
    }

    // Pops the back stack if any, otherwise opens or closes the drawer
    public void toggleDrawer() {
        // Shares handleBack's pop logic without the interstitial. A count above 1 before the
        // asynchronous pop means entries remain, so the back arrow stays. With no back stack the
        // drawer opens or closes.
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeBackground.setBackgroundResource(savedBackgroundRes);
                WeatherUtils.setDetailMode(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundState(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    enableLocationViews();
                    setTitle(currentTitle);
                    setLocationLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openMyLocation() {
        // Same as a title tap but without the network or drawer-open checks.
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Opens the radar for the address on the current page with request code 888. A missing entry
     * or geometry gets 0,0 coordinates. The last position (the ad item), or an ad item when there
     * are two or more entries, uses the first address instead.
     */
    public void openRadar() {
        if (pagerAdapter == null) {
            return;
        }
        try {
            // The adapter turns the page number into a list index, which need not equal the page
            // number.
            int position = pagerAdapter.getAddressPosition(pager.getCurrentItem());

            // An empty list is reloaded first so the lookup below has entries, including the ad
            // item.
            if (addresses != null && addresses.size() == 0) {
                List<Address> addresses = ApplicationModules.getAddressList(getActivity());
                this.addresses.clear();
                this.addresses.addAll(addresses);
                addAdItem(this.addresses);
            }
            Address address = addresses.get(position);

            if (address == null || (address.getGeometry() == null ||
                    address.getGeometry().getLocation() == null)) {
                if (address == null) {
                    address = new Address();
                }
                Location location = new Location(0.0, 0.0);
                address.setGeometry(new Geometry(location));
            }
            String addressName = "";
            try {
                addressName = addresses.get(position).getFormatted_address();
                if (position == addresses.size() - 1 ||
                        (address.isAdView() && addresses.size() >= 2)) {
                    address = addresses.get(0);
                    addressName = addresses.get(0).getFormatted_address();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent radarIntent = new Intent(getActivity(), RadarActivity.class);
            radarIntent.putExtra("ADDRESS_NAME", addressName);
            radarIntent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
            radarIntent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());
            radarIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(radarIntent, 888);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles these request codes: 115 (network settings), 116 (location settings), 1102
        // (overlay for the lock screen), 110 (location list), 888 (radar) and REQUEST_OVERLAY
        // (news).
        boolean isCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (requestCode == 115) {
            // back from network settings: detect location or refresh the current page
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            boolean isNetworkConnect = WeatherUtils.isNetworkConnected(this);
            if (isNetworkConnect) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                    // The GPS dialog is offered here only when location permission is held,
                    // current location is on, GPS is off and the first-settings flag is still set.
                    if (isCurrentLocation && !isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }

                // Parsed as (current address with geometry) || (current location off): either way
                // there is nothing to detect, so the current page just refreshes its weather.
                if (currentAddress != null && currentAddress.getGeometry() != null || !isCurrentLocation) {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateWeather(pager.getCurrentItem());
                    }
                } else if (WeatherUtils.isLocationServiceEnabled(getActivity()) && RuntimePermissions
                        .checkAccessLocationPermission(getActivity())) {
                    requestLocation();
                } else {
                    // request location with IP
                    requestLocationIp(true);
                }
            } else {
                showNetworkDialog();
            }
        }
        if (requestCode == 116) {
            // Back from location settings: GPS now on detects with a progress dialog, otherwise IP
            // detection runs.
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                requestLocation();
            } else {
                requestLocationIp(true);
            }
        }

        if (requestCode == 1102) {
            // Without the permission the listener is told the lock stays off; with it, the setting
            // is saved and the service started, as on a direct tap.
            if (!WeatherUtils.canDrawOverlays(this)) {
                // still not OK
                lockStateListener.setLockIcon(false, "LOCK_HOME");
            } else {
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.setLockIcon(true, "LOCK_HOME");
                Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
        }

        if (resultCode == Activity.RESULT_OK &&
                requestCode == 110) {
            // The indicator is hidden while the pager is rebuilt and shown again afterwards, and
            // others are told the address list changed.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();

                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.GONE);
                }
                setupPager();
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                WeatherUtils.notifyAddressListChanged(this);
            }

            // Pages to the address chosen in the list; this runs after any rebuild above so the
            // page exists.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        if (resultCode == Activity.RESULT_OK &&
                requestCode == 888 && data.getExtras() != null
                && data.getExtras().containsKey("ADDRESS_NAME")) {
            // The radar screen can also change the list; the pager is rebuilt before paging to the
            // returned address.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
                WeatherUtils.notifyAddressListChanged(this);
            }
            // scroll to search address
            selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
        }
        if (requestCode == RuntimePermissions.REQUEST_OVERLAY) {
            if (WeatherUtils.canDrawOverlays(this)) {
                // grant OK
                WeatherUtils.enableNewsOverlay(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the splash, receivers, location request, lock service and views, then schedules
        // ads and cleanup. Receivers are registered before location work starts so the service's
        // broadcast is not missed, and locationRequester exists before initViews queues work that
        // uses it.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        // The lock setting is reset to off on every creation, so updateLockScreenService below
        // stops the service.
        preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());

        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);
        progressLayout = (FrameLayout) findViewById(R.id.progress_loading);
        // This one snapshot decides later start-up steps; connectivityReceiver and onResume handle
        // changes after it.
        isNetworkConnectedAtStart = WeatherUtils.isNetworkConnected(MainActivity.this);

        // request the open app ad immediately;
        // the splash screen is hidden when the open app ad is loaded.
        if (RuntimePermissions.checkAccessLocationPermission(getActivity()) && AppConfig.adsEnabled) {
            // The open-app ad is tried only when location permission is already held and ads are
            // on; the post defers the load until after onCreate.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isNetworkConnectedAtStart) {
                        loadOpenAppAd(getString(R.string.interstitial_open_app_retry_0));
                    }
                }
            }, 0);
        }

        showSplash();

        try {
            // From Lollipop the status bar is transparent and drawn over, so the main layout is
            // padded by its height to keep content below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);

                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_view);

                int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
                mainLayout.setPadding(0, statusBarHeight, 0, 0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilsLib.preventCrashError(this);

        locationRequester = new LocationDetector(this);

        firstSettings = preferences.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // Each of these five receivers is unregistered in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));

        registerReceiver(unlockReceiver, new IntentFilter("com.rallafen.weather.forecast.weather.unlock"));

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Ask for Location Permission
        if (isNetworkConnectedAtStart) {
            // Same decision as checkLocationPermissions but driven by the saved first-settings
            // flag: GPS off on the first run shows the settings dialog once and clears the flag;
            // otherwise detection starts.
            if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    showGpsSettingsDialog();
                } else {
                    requestLocation();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivity());
                // Recorded when the permission dialog was opened from onCreate.
                permissionRequested = true;
            }
        }

        updateLockScreenService();

        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Runs after instance and connectivityManager are set, because view handlers may call
        // openNetworkSettingsIfOffline, which uses connectivityManager.
        initViews();

        scheduleOldDataCleanup();

        // load ads when the network is available
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Deferred like the address load, and skipped when the network was down at
                // creation.
                if (isNetworkConnectedAtStart) {
                    loadAdsAsync();
                }
            }
        }, 0);

        isActive = true;
    }

    /*unregister all receivers*/
    @Override
    protected void onDestroy() {
        // Cleared before unregistering so location callbacks arriving during teardown do nothing.
        isAlive = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A failed network request closes any progress dialog so the screen does not stay blocked.
        dismissProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app inactive; onResume uses that state to tell a return from the background
        // apart from other resumes.
        BaseApplication.deactivate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case RuntimePermissions.REQUEST_LOCATION:
                // A grant with GPS off shows the settings dialog and clears the first-settings
                // flag; a grant with GPS on detects. A denial or empty result falls back to IP
                // detection and ends the wait.
                boolean permissionGranted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    } else {
                        requestLocation();
                    }
                } else {
                    waitingLocation = false;
                    requestLocationIp(true);
                }
                break;

            case 1010:
                // Case 1010 only reports a denial with a toast; nothing else changes.
                if (grantResults.length <= 0 ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    UtilsLib.showToast(this,
                            getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Set by localeReceiver: the activity restarts in a cleared task so the new language is
        // used throughout.
        if (restartPending) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only records the time, so the first reload can happen at least a minute
        // later.
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // This runs only when returning from the background. Deferred connectivity work is
        // handled, and if more than 60 s passed since the last reload the current page reloads;
        // for example, at 90 s the page reloads and the clock restarts.
        if (!BaseApplication.isActive()) {
            if (needsRefresh) {
                refreshLocationState();
            }

            if (System.currentTimeMillis() - lastResumeTime > 60000 && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.reloadWeather(pager.getCurrentItem());
            }
        }
        // Marked active after the checks, so a resume in the foreground does not repeat them.
        BaseApplication.activate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start; the alarm's FLAG_CANCEL_CURRENT keeps repeated starts from
            // stacking alarms, and errors are only printed.
            startNotificationAlarm();
            AlarmService.scheduleDailyNotification(this);
            NewsManager.scheduleDailyNews(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Detail mode is turned off whenever the screen leaves the foreground.
        WeatherUtils.setDetailMode(this, false);
        isActive = false;
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Syncs the auto-background icon with the setting. When on, the HomeWeatherFragment on the
     * current page redraws its own background. When off, the blue color is applied. The drawer's
     * matching option is refreshed in both cases.
     */
    public void refreshAutoChangeBg() {
        if (autoChangeBgView != null) {
            if (preferences.getBooleanSPR("key_auto_change_bg", this, true)) {
                autoChangeBgView.setImageResource(R.drawable.ic_auto_change_bg);
                if (pagerAdapter != null) {
                    if ((pagerAdapter.getItem(pager.getCurrentItem()) instanceof HomeWeatherFragment)) {
                        try {
                            ((HomeWeatherFragment) pagerAdapter.getItem(pager.getCurrentItem())).updateBackground();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                autoChangeBgView.setImageResource(R.drawable.ic_auto_change_bg_on);
                WeatherUtils.applyBackgroundColor(MainActivity.this,
                        R.color.blue_background_2, homeBackground);
            }
        }

        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.updateAutoChangeBgOption();
        }
    }

    /*show the exit confirmation dialog*/
    public void showExitConfirm() {
        // Public entry to the exit dialog; handleBack uses it when no exit ad is shown and
        // never-ask is not set.
        showExitDialog();
    }

    /**
     * Runs once start-up prompts are done: first the news overlay prompt, then the
     * OPEN_APP_SETTINGS extra check. The drawer opens 200 ms later if that extra was present.
     */
    public void handleOpenSettingsExtra() {
        // The start's own prompts (splash, location) are done: daily news asks for its overlay.
        showNewsPermission(true);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                openSettingsRequested = true;
            }
        }
        new Handler().postDelayed(() -> openSettingsIfRequested(), 200);
    }
}
