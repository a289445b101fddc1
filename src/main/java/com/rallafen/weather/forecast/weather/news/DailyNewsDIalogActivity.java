/*
 * Shows a weather summary card as a floating system overlay: the layout is inflated and attached
 * through WindowManager instead of becoming the activity's content view. onCreate closes at once
 * when MainActivity is active or overlay permission is missing. Otherwise it attaches the view,
 * binds the widgets, builds the settings link and starts loading a banner ad. Each onResume
 * refills the card from the first saved address and its stored weather, and closes the activity
 * when either is missing. The outcome of the ad load resizes the background image, and onDestroy
 * destroys the ad and detaches the overlay.
 */
package com.rallafen.weather.forecast.weather.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppConfig;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.weather.Currently;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.BaseApplication;
import com.rallafen.weather.forecast.weather.util.AdManager;
import com.rallafen.weather.forecast.weather.util.TimeFormatUtils;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.customview.TextViewIos;
import com.text.html.builder.HtmlBuilder;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DailyNewsDIalogActivity extends Activity {

    /**
     * UTC offset of the shown place in milliseconds, used to format the card's date and clock; it
     * is recomputed on every update.
     */
    private int offsetMillis = 0;
    private Context context;
    private Address address;
    private WeatherEntity weatherEntity;
    private Currently currently;


    boolean hasOverlayPermission;
    WindowManager windowManager;
    View rootView;
    private AdView adView;

    private static ArrayList<Activity> activeActivities = new ArrayList<>();

    ImageView backgroundImage;
    TextView addressText;
    TextView dateText;
    TextView hourText;
    TextView hourTypeText;
    TextViewIos temperatureText;
    TextView temperatureUnitText;
    ImageView precipTypeImage;
    TextView summaryText;
    TextView windText;
    TextView rainProbabilityText;
    TextView maxTemperatureText;
    TextView minTemperatureText;
    TextView appSettingsLink;
    LinearLayout adsLayout;
    LinearLayout turnOffFeatureLayout;
    LinearLayout contentLayout;
    TextView gotItButton;
    TextView moreDetailsButton;

    final int baseHeightDp = 326;
    /**
     * Background image heights in dp: 285 when the turn-off-feature row is shown, 255 otherwise;
     * adjustLayoutHeight picks one.
     */
    final int heightWithSettingsDp = 285;
    final int heightDp = 255;

    final int widthDp = 160;

    final int paddingDp = 180;
    /**
     * Extra dp added to the background height once a banner is displayed.
     */
    final int adsHeightDp = 103;
    /**
     * Taps on the background image; the second tap opens the main app.
     */
    int clickCount = 0;

    /**
     * Requests a medium banner only when ads are enabled and a network is reachable. On failure
     * the background returns to its base height; on success the banner goes into adsLayout and the
     * height grows by 103 dp.
     */
    private void loadAd() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            adView = AdManager.createMediumBannerAd(context, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adjustLayoutHeight(0);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        showAd(adView);
                    }
                }
            });
        }
    }



    private void updateWeatherViews() {
        List<Address> lstAddress = ApplicationModules.getAddressList(context);
        // With no saved address there is nothing to show, so the card closes.
        if (lstAddress == null || lstAddress.isEmpty()) {

            finish();
            return;
        }

        try {
            // Only the first saved address is shown; its "lat,lng" string is the key for the
            // stored weather.
            address = lstAddress.get(0);
            String latlng = address.getGeometry().getLocation().getLat() + "," +
                    address.getGeometry().getLocation().getLng();

            weatherEntity = ApplicationModules.getInstants().getWeatherData(context, latlng);
            currently = weatherEntity.getCurrently();
            // Today's entry in the daily forecast supplies the min and max temperatures.
            DataDay daily = weatherEntity.getDaily().getData().get(0);

            try {
                // The offset arrives in hours, possibly fractional: "5.5" gives 5.5 × 3,600,000 =
                // 19,800,000 ms. An unparsable value leaves the previous offset in place.
                float offsetHours = Float.parseFloat(weatherEntity.getOffset());
                offsetMillis = (int) (offsetHours * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }

            // Both branches then replace that offset with the zone's current one: the raw offset
            // plus DST savings while daylight time is in effect, so +1 h raw with 1 h DST in
            // summer gives 7,200,000 ms. The current-location address uses the device zone. Other
            // addresses use the zone id from the weather data, which Java's TimeZone maps to GMT
            // when it does not recognize it.
            if (address.isCurrentAddress) {
                TimeZone tz = TimeZone.getDefault();
                int zoneOffsetMillis = tz.getRawOffset();
                boolean inDaylightTime = tz.inDaylightTime(Calendar.getInstance().getTime());
                if (inDaylightTime) {
                    zoneOffsetMillis = zoneOffsetMillis + tz.getDSTSavings();
                }

                if (offsetMillis != zoneOffsetMillis) {
                    offsetMillis = zoneOffsetMillis;
                }
            }else {
                TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int zoneOffsetMillis = tz.getRawOffset();
                boolean inDaylightTime = tz.inDaylightTime(Calendar.getInstance().getTime());
                if (inDaylightTime) {
                    zoneOffsetMillis = zoneOffsetMillis + tz.getDSTSavings();
                }

                if (offsetMillis != zoneOffsetMillis) {
                    offsetMillis = zoneOffsetMillis;
                }
            }

            int iconTypeResId = WeatherUtils.getWeatherIcon(currently.getIcon());
            String summary = currently.getSummary();
            // A summary containing "Humid" gets the humidity drawable instead of the icon mapped
            // from the icon code.
            int iconResId = summary.contains("Humid") ? R.drawable.humidity : iconTypeResId;
            backgroundImage.setImageResource(WeatherUtils.getBackground(currently.getIcon()));
            precipTypeImage.setImageResource(iconResId);


            dateText.setText(TimeFormatUtils.formatDate(context, offsetMillis));
            // 24-hour time is set first and the AM/PM view cleared. The 12-hour branch overwrites
            // both, so in 24-hour mode the marker stays empty.
            hourText.setText(TimeFormatUtils.formatTime(offsetMillis, "HH:mm"));

            hourTypeText.setText("");
            if (WeatherUtils.is12HourFormat(context)) {
                hourText.setText(TimeFormatUtils.formatTime(offsetMillis, "hh:mm"));
                hourTypeText.setText(TimeFormatUtils.formatTime(offsetMillis, "a"));
            }

            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));

            addressText.setText(address.getFormatted_address());

            // Stored temperatures are shown directly in Fahrenheit mode and passed through
            // toCelsius otherwise, so they are treated as Fahrenheit; all three are rounded to
            // whole degrees.
            if (WeatherUtils.isFahrenheit(context)) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(daily.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(daily.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                temperatureText.setText(WeatherUtils.formatTemperature(Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
                minTemperatureText.setText(Math.round(WeatherUtils.toCelsius(daily.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.toCelsius(daily.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }


            String windSpeed = WeatherUtils.formatWindSpeed(context, currently.getWindSpeed());
            String windBearing = WeatherUtils.getWindDirection(currently.getWindBearing(), context);

            windText.setText(windSpeed + ", " + windBearing);

            StringBuilder percentRainBuilder = new StringBuilder();

            // Any precipitation type other than none is added as a prefix in brackets.
            if (!WeatherUtils.isNoPrecipitation(context, currently.getPrecipType())) {
                percentRainBuilder.append("(");
                percentRainBuilder.append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType()));
                percentRainBuilder.append(")");
            }
            // The precipitation type name, then the probability (0..1) as a whole percent.
            percentRainBuilder.append(" ").append(Math.round(currently.getPrecipProbability() * 100));
            percentRainBuilder.append("%");
            // trim drops the leading space when there is no prefix: type "Rain" with 0.37 gives
            // "(Rain) 37%", while no precipitation gives "37%".
            rainProbabilityText.setText(percentRainBuilder.toString().trim());

        } catch (Exception e) {
            // Any failure, such as missing weather data or an empty daily list, closes the card
            // instead of leaving it half filled.
            finish();
            e.printStackTrace();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and discards the activities
        // already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Must run after rootView is inflated in onCreate: widgets are looked up on the overlay view,
     * because the activity sets no content view of its own.
     */
    public void bindViews() {
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_background_weather_news);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        temperatureText = (TextViewIos) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        precipTypeImage = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        maxTemperatureText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        appSettingsLink = (TextView) rootView.findViewById(R.id.tv_link_app_settings);
        adsLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_weather_news);
        turnOffFeatureLayout = (LinearLayout) rootView.findViewById(R.id.ll_turn_off_feature);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content_news);
        gotItButton = (TextView) rootView.findViewById(R.id.btn_got_it);
        moreDetailsButton = (TextView) rootView.findViewById(R.id.btn_more_details);

        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                if(clickCount >= 2) {
                    openMainActivity();
                    finish();
                }
            }
        });

        appSettingsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main screen is launched with the settings extra only when the application is
                // not already active; the card closes either way.
                if (!BaseApplication.isActive()) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                finish();
            }
        });

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        moreDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling onDestroy directly detaches the overlay and destroys the ad at once,
                // without waiting for the system. Exceptions from removing the view again later
                // are caught inside onDestroy.
                onDestroy();

                finish();

                openMainActivity();
            }
        });
    }

    public void adjustLayoutHeight(int addHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        // This local value shadows the field of the same name. It follows the same flag that shows
        // turnOffFeatureLayout, so the image leaves room for that row. With the row shown and an
        // ad loaded, 285 + 103 = 388 dp, converted to pixels.
        int baseHeightDp = !DailyNewsHelper.isTurnOffFeatureEnabled(context) ? heightDp : heightWithSettingsDp;
        params.height = UtilsLib.convertDPtoPixel(context, baseHeightDp + addHeight);
        backgroundImage.setLayoutParams(params);
    }

    public void showAd(AdView adView) {
        if (adView != null) {
            AdManager.showBannerAd(adsLayout, adView);
            adjustLayoutHeight(adsHeightDp);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the dialog is shown
    }

    @Override
    public void finish() {
        super.finish();
        Log.d("CheckAct", "finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CheckAct", "onCreate " + MainActivity.isActive);
        // Nothing is shown while the main app is on screen.
        if (MainActivity.isActive) {
            finish();
            return;
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = this;
        rootView = inflater.inflate(R.layout.view_weather_news, null);

        // TYPE_APPLICATION_OVERLAY is the overlay window type accepted from Android O on; earlier
        // versions use TYPE_PHONE.
        int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY
                : LayoutParams.TYPE_PHONE;
        // The window sizes to its content and is translucent. It takes no key focus, lets touches
        // outside it reach the windows behind, reports those outside touches, and may appear over
        // the lock screen.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, layoutParamsType,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);

        // Before Android M, overlay access comes from the manifest at install time, so there is no
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasOverlayPermission = Settings.canDrawOverlays(this);
        } else {
            hasOverlayPermission = true;
        }

        // Without permission the view cannot be attached, so the activity closes instead of
        // staying open with nothing shown.
        if (hasOverlayPermission)
            windowManager.addView(rootView, params);
        else {
            finish();
            return;
        }

        bindViews();
        // Set link text
        HtmlBuilder mHtmlBuilder = new HtmlBuilder();
        // Builds white description text, a space, a line break, then the app-settings label in
        // blue, all rendered as one spanned string.
        mHtmlBuilder.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description)).close().text(" ");
        mHtmlBuilder.br().font().color(Color.parseColor("#42A8D0")).text(context.getString(R.string.lbl_app_settings)).close();
        // fromHtml with a mode flag exists from Android N on; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appSettingsLink.setText(Html.fromHtml(mHtmlBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            appSettingsLink.setText(Html.fromHtml(mHtmlBuilder.toString()));
        }


        // The same flag sets the base height in adjustLayoutHeight, so the row and the image
        // height stay consistent.
        if (DailyNewsHelper.isTurnOffFeatureEnabled(context)) {
            turnOffFeatureLayout.setVisibility(View.VISIBLE);
        } else {
            turnOffFeatureLayout.setVisibility(View.GONE);
        }

        // The ad loads last so that its callbacks find the views already bound.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is released before the overlay view is removed.
        if (adView != null) {
            adView.destroy();
        }

        // Removal is wrapped in a try because the view may not be attached. This happens after the
        // direct call from the more-details button, or when onCreate returned early without adding
        // the view or setting windowManager.
        try {
            windowManager.removeView(rootView);
            windowManager.removeViewImmediate(rootView);
            rootView = null;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling on every resume keeps the clock and weather current each time the card returns
        // to the foreground.
        updateWeatherViews();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
