/*
 * Shows one location's weather page inside the main activity's pager: current conditions, a
 * sun-position arc, hourly and daily lists with their charts, and an embedded radar web page.
 * newInstance packs the address and page index into arguments, and onCreateView inflates and binds
 * the views. setAddress then either shows ad banners or starts CachedWeatherTask, which displays
 * stored data or falls through fetchWeather to WeatherLoadTask and a network request. A successful
 * response is parsed off the main thread by WeatherParseTask, saved under a "lat,lng" key and
 * handed to displayWeather, which fills the views and records the state that the refresh methods
 * reuse when unit or clock preferences change.
 */
package com.rallafen.weather.forecast.weather.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppConfig;
import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.adapter.BarChartAdapter;
import com.rallafen.weather.forecast.weather.adapter.DailyAdapter;
import com.rallafen.weather.forecast.weather.adapter.HourlyAdapter;
import com.rallafen.weather.forecast.weather.custom.CustomChartFormatter;
import com.rallafen.weather.forecast.weather.custom.view.CircularSeekBar;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.BarChartItem;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.models.weather.Currently;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.models.weather.DataHour;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherRequester;
import com.rallafen.weather.forecast.weather.util.AdManager;
import com.rallafen.weather.forecast.weather.util.ShareHelper;
import com.rallafen.weather.forecast.weather.util.TimeFormatUtils;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.util.radar.RadarHelper;
import com.rallafen.weather.forecast.weather.weather.AdPlacement;
import com.rallafen.weather.forecast.weather.weather.ItemSelectListener;
import com.rallafen.weather.forecast.weather.weather.ItemTouchListener;
import com.rallafen.weather.forecast.weather.weather.WeatherItemClickListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as its own click, pull-to-refresh and list-item listener. The adapters built in
 * setupHourlyList and setupDailyList receive this instance as their listener, so row interactions
 * come back through onListItemClicked, onListItemSelected and onListItemTouched.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class HomeWeatherFragment extends BaseWeatherFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        WeatherItemClickListener, ItemSelectListener, ItemTouchListener {

	// View references are assigned in bindViews from the inflated layout, so they stay null until
	// onCreateView has run. Every method that writes to them, including setAddress and
	// displayWeather, depends on that order.
	private TextView typeTimeText;
	private TextView dateText;
	private TextView hourText;
	private TextView temperatureText;
	private TextView typeTemperatureText;
	private TextView maxTempText;
	private TextView minTempText;
	private TextView windSpeedText;
	private TextView speedText;
	private TextView windText;
	private TextView summaryText;
	private TextView humidityText;
	private TextView humidityBottomText;
	private TextView precipitationText;
	private TextView uvIndexText;
	private TextView precipProbabilityText;
	private TextView apparentTempText;
	private TextView sunriseText;
	private TextView dewPointText;
	private TextView cloudCoverText;
	private TextView pressureText;
	private TextView sunsetText;
	private ImageView weatherIcon;
	private ImageView precipTypeIcon;
	private ImageView shareIcon;
	private ImageView rateIcon;
	private RecyclerView hourRecycler;
	private RecyclerView dailyRecycler;
	private RecyclerView dailyChartRecycler;
	private RelativeLayout adsLayout;
	private LinearLayout homeWeatherLayout;
	private SwipeRefreshLayout swipeRefresh;
	private ProgressBar progressBar;
	private LinearLayout websiteLayout;
	private LinearLayout radarAddressLayout;
	private LinearLayout bgMapLayout;
	private FrameLayout radarMapFrame;
	private TextView radarText;
	private ImageView fakeRadarImage;
	private TextView radarOverlayText;
	private ImageView radarAddressButton;
	private LineChart hourlyChart;
	private ImageView switchMapIcon;

	// Both adapters are built anew on every setupHourlyList or setupDailyList call, not updated in
	// place.
	private HourlyAdapter hourlyAdapter;
	private DailyAdapter dailyAdapter;

	// Copied from the weather entity in displayWeather. refreshSunAndTime does nothing while it is
	// still null, which keeps that method from reading weatherData before the first display.
	private String timezoneId;
	// These start as empty instances rather than null, and displayWeather replaces them with the
	// entity's current conditions and its first daily entry.
	private Address address = new Address();
	private Currently currently = new Currently();
	private DataDay today = new DataDay();
	// Stays null until the first displayWeather call. showRadarMap, buildDailyChart and
	// onListItemSelected all bail out on null, and WeatherLoadTask only displays stored data while
	// it is still null.
	private WeatherEntity weatherData;

	// displayWeather replaces both lists with the entity's own lists. The detail fragments receive
	// them whole through their argument bundles.
	private ArrayList<DataHour> hourlyData = new ArrayList<DataHour>();
	private ArrayList<DataDay> dailyData = new ArrayList<DataDay>();

	// Created in onCreateView with this fragment as its callback, so responses arrive in
	// onRequestSuccess and onRequestError.
	private WeatherRequester weatherRequest;
	// Set from the save flag of setAddress. When true, displayWeather stores the entity in
	// preferences and replaces the location offset with the device's own offset.
	private boolean shouldPersist;
	private LinearLayout nativeAdTopLayout;
	private LinearLayout adBottomLayout;
	private LinearLayout nativeHomeLayout;
	private LinearLayout adsTwoLayout;
	private LinearLayout clickLocationLayout;
	private LinearLayout nativeBottomLayout;
	private TextView sunriseTopText;
	private TextView sunsetTopText;
	private TextView minTempTopText;
	private TextView maxTempTopText;
	private TextView tempUnitSymbolText;
	private TextView currentTimeTopText;
	private CircularSeekBar sunProgress;
	private TextView windSpeedTopText;
	// Holds the latest parse task so that onRequestSuccess can cancel a parse still running before
	// it starts the next one.
	private WeatherParseTask parseTask;
	
	// Created lazily on first use from startRadarTimeout or onPageFinished, both of which run on
	// the main thread. The timeout runnable therefore executes on the main thread as well.
	private Handler handler;
	private WebView radarWebView;
	// Kept so that each displayWeather call can remove the scroll listener it added on the call
	// before.
	private ViewTreeObserver.OnScrollChangedListener scrollListener;
	// Gives up on the radar page if it has not finished loading in time
	private Runnable radarTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// Acts only while a page is still loading. It tears down and destroys the WebView and
			// shows the placeholder image. Both flags end up false, so the next displayWeather or
			// visibility hint calls showRadarMap again, and that call builds a fresh WebView.
			if(!radarPageLoaded && radarLoading&&radarWebView!=null){
				radarLoading = false;
				radarPageLoaded = false;
				radarWebView.stopLoading();
				radarWebView.clearCache(true);
				radarAddressLayout.removeView(radarWebView);
				radarWebView.destroy();
				fakeRadarImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		}
	};
	boolean radarRequested = false;
	boolean radarShown = false;
	private View rootView;
	private ScrollView weatherScroll;
	private ScrollView adsScroll;

	private boolean destroyed = false;
	// radarLoading is true from the start of showRadarMap until onPageFinished or the timeout.
	// radarPageLoaded becomes true once a page finishes. Radar loading is attempted only while
	// both are false.
	private boolean radarPageLoaded = false;
	private boolean radarLoading = false;
	// The location's UTC offset in milliseconds, derived from the entity's offset in hours. For
	// example, "5.5" gives 3600000 × 5.5 = 19800000. Formatting passes it to the time helpers, and
	// the detail fragments receive it under KEY_OFFSET.
	private int timeOffsetMillis = 0;
	// Read from the "IsPageCount" argument. Pages 0 to 3 load the live radar, and later pages hide
	// the radar frame.
	int pageIndex = 0;
	// Set in bindViews on API 19, where the radar background is hidden and no radar WebView is
	// created.
	boolean skipRadarMap = false;
	
	private boolean userVisibleResumed = false;
	private boolean userVisiblePending = false;
	private boolean userVisibleChanged = false;

	// Stores the save flag under "Load", the Serializable address under "Address" and the page
	// index under "IsPageCount". onCreateView reads the last two back, so this factory is the
	// expected way to create the fragment.
	public static HomeWeatherFragment newInstance(Address newAddress,
			boolean save, int pageIndex) {
		HomeWeatherFragment f = new HomeWeatherFragment();
		Bundle args = new Bundle();
		args.putBoolean("Load", save);
		args.putSerializable("Address", newAddress);
		args.putInt("IsPageCount", pageIndex);
		f.setArguments(args);
		return f;
	}

	// Fills every view from one entity and in a fixed order: time offset, scroll reset, texts,
	// lists and charts, touch and scroll listeners, sun arc, then radar. It indexes the daily list
	// at 0 without a check, so a non-empty daily list is a precondition.
	private void displayWeather(final WeatherEntity weatherEntity) {
		if (shouldPersist) {
			PreferenceHelper.saveObjectSPR(weatherEntity,
					"KEY_ADD_DATABASE_WEATHER", getContext());
		}

		if (weatherEntity == null)
			return;
		DebugLog.loge("updateUI");

		weatherData = weatherEntity;
		try {
			// The offset string is read as hours. For example, "-3.5" becomes -12600000 ms. If the
			// string cannot be parsed, timeOffsetMillis keeps its previous value, which is 0 on a
			// fresh fragment.
			float offset = Float.parseFloat(weatherEntity.getOffset());
			timeOffsetMillis = (int) (3600000 * offset);
		} catch (NumberFormatException e) {
		}

		// Both scroll views return to the top so that freshly shown data starts at the header.
		weatherScroll.fullScroll(ScrollView.FOCUS_UP);
		adsScroll.fullScroll(ScrollView.FOCUS_UP);


		currently = weatherEntity.getCurrently();
		timezoneId = weatherEntity.getTimezone();

		if (shouldPersist) {
			// If it is home address, overwrite the offset time with the new one
			int rawOffset = TimeZone.getDefault().getRawOffset();
			// The device offset includes daylight saving when it is in effect. For example, a zone
			// at UTC+1 with one hour of daylight saving gives 3600000 + 3600000 = 7200000 in
			// summer.
			boolean daylightTime = TimeZone.getDefault().inDaylightTime(
					Calendar.getInstance().getTime());
			if (daylightTime)
				rawOffset += TimeZone.getDefault().getDSTSavings();

			// The comparison only guards the assignment, so for a saved address the stored offset
			// always ends up equal to the device offset.
			if (timeOffsetMillis != rawOffset) {
				timeOffsetMillis = rawOffset;
			}
			PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET",
					timeOffsetMillis, getContext());
		}
		// Entity times are in seconds and are multiplied by 1000 to get milliseconds. The date
		// text is the short weekday name, a space, then the formatted date, all shifted by the
		// location offset.
		dateText.setText(TimeFormatUtils.formatLocalized(currently.getTime() * 1000,
				timeOffsetMillis, "EEE", getContext())
				+ " "
				+ TimeFormatUtils.formatDate(currently.getTime() * 1000,
						timeOffsetMillis, getContext()));

		hourText.setText(TimeFormatUtils.formatTime(currently.getTime() * 1000,
				timeOffsetMillis, "HH:mm"));

		// updateCurrentTime, called a few lines below, overwrites this top time text with its own
		// formatting.
		currentTimeTopText.setText(TimeFormatUtils.formatTime(currently.getTime() * 1000,
				timeOffsetMillis, "HH:mm"));

		// The summary is translated through WeatherUtils. Setting the view selected lets a
		// marquee-ellipsized TextView scroll a summary that is too long.
		summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(),
				getContext()));
		summaryText.setSelected(true);

		// From here on, today and the two lists refer to the entity's own data, which the refresh
		// methods and detail screens read later.
		hourlyData = weatherEntity.getHourly().getData();
		dailyData = weatherEntity.getDaily().getData();

		today = dailyData.get(0);

		// The 24-hour pattern gives text such as "06:42", written unchanged to both the detail and
		// the top sunrise and sunset views.
		if (!is12HourFormat()) {
			String sunrise = TimeFormatUtils.formatTime(weatherEntity.getDaily().getData()
					.get(0).getSunriseTime() * 1000, timeOffsetMillis,
					"HH:mm");
			String sunset = TimeFormatUtils.formatTime(weatherEntity.getDaily().getData()
					.get(0).getSunsetTime() * 1000, timeOffsetMillis,
					"HH:mm");

			sunriseText.setText(sunrise);
			sunsetText.setText(sunset);
			sunriseTopText.setText(sunrise);
			sunsetTopText.setText(sunset);

		} else {
			// Periods are stripped from the 12-hour sunrise and sunset texts, so a marker such as
			// "a.m." reads "am". The top labels then upper-case it.
			String sunrise = TimeFormatUtils.formatTime(weatherEntity.getDaily().getData()
					.get(0).getSunriseTime() * 1000, timeOffsetMillis,
					"hh:mm a").replaceAll("\\.", "");
			String sunset = TimeFormatUtils.formatTime(weatherEntity.getDaily().getData()
					.get(0).getSunsetTime() * 1000, timeOffsetMillis,
					"hh:mm a").replaceAll("\\.", "");

			sunriseText.setText(sunrise);
			sunsetText.setText(sunset);
			sunriseTopText.setText(sunrise.toUpperCase());
			sunsetTopText.setText(sunset.toUpperCase());
		}
		
		// Refreshes the top clock text from the location offset rather than from the entity's
		// timestamp.
		updateCurrentTime();


		// Raw temperatures are Fahrenheit. They are shown rounded when Fahrenheit is chosen, for
		// example 71.6 shows as "72". Otherwise they pass through toCelsius first. The number and
		// its unit symbol sit in separate views.
		if (isFahrenheit()) {
			String tempSymbol = "\u00B0" + getContext().getString(R.string.F);
			temperatureText.setText(Math.round((currently.getTemperature()))
					+ "");
			tempUnitSymbolText.setText(tempSymbol);
			minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
			maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
		} else {
			String tempSymbol = "\u00B0" + getContext().getString(R.string.C);
			temperatureText.setText(
					Math.round(WeatherUtils.toCelsius(currently.getTemperature()))
							+ "");
			tempUnitSymbolText.setText(tempSymbol);
			minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today
					.getTemperatureMin()))
					+ "°");
			maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today
					.getTemperatureMax()))
					+ "°");
		}
		// Wind unit preference: 0 (the default) converts to km/h, 1 shows the raw value with the
		// MPH label, so raw speeds are miles per hour, and any other value converts to meters per
		// second. Both wind views get the same text.
		int unit_wind = PreferenceHelper.getIntSPR(
				"key_wind_speed_unit", getContext(), 0);

		if (unit_wind == 0) {
			windSpeedText.setText(Math.round((WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_km));
			windSpeedTopText.setText(Math.round((WeatherUtils.toKmh(currently.getWindSpeed()))) + " " +  getContext().getString(R.string.distance_km));
		} else if (unit_wind == 1) {
			windSpeedText.setText(Math.round((currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
			windSpeedTopText.setText(Math.round((currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
		} else {
			windSpeedText.setText((String.valueOf(Math.round((WeatherUtils.toMetersPerSecond(currently.getWindSpeed())))) + " " + getContext().getString(R.string.distance_mpers)));
			windSpeedTopText.setText((String.valueOf(Math.round((WeatherUtils.toMetersPerSecond(currently.getWindSpeed())))) + " " + getContext().getString(R.string.distance_mpers)));
		}
		// Cloud cover and humidity arrive as fractions. For example, 0.63 × 100 rounds to "63%".
		cloudCoverText.setText(Math.round(currently.getCloudCover() * 100)
				+ "%");
		weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currently
				.getIcon()));
		humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
		humidityBottomText.setText(Math.round(currently.getHumidity() * 100) + "%");

		// Pressure unit preference defaults to 1, which shows the raw value in hPa. 0, 2 and 3
		// convert to mmHg, atm and mbar. Any other value leaves the previous text. The value comes
		// from today's daily entry, not from the current conditions.
		int unit_pressure = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
		if(unit_pressure == 0){
			pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " "+ getContext().getString(R.string.mmhg_str));
		}else if(unit_pressure == 1){
			pressureText.setText(today.getPressure() + " "+ getContext().getString(R.string.hpa_str));
		}else if(unit_pressure == 2){
			pressureText.setText(WeatherUtils.toAtm(today.getPressure()) + " "+ getContext().getString(R.string.atm_str));
		}else if(unit_pressure == 3){
			pressureText.setText(WeatherUtils.toMbar(today.getPressure()) + " "+ getContext().getString(R.string.mbar_str));
		}

		// Apparent temperature and dew point get no unit symbol, only the number in the chosen
		// scale.
		if (isFahrenheit()) {
			apparentTempText.setText(Math.round(currently
					.getApparentTemperature()) + "");
			dewPointText.setText(Math.round(currently.getDewPoint()) + "");

		} else {
			apparentTempText.setText(""
					+ Math.round(WeatherUtils.toCelsius(currently
							.getApparentTemperature())));
			dewPointText.setText(String.valueOf(Math.round(WeatherUtils
					.toCelsius(currently.getDewPoint()))));
		}
		// Precipitation unit 0 (the default) converts to millimeters with up to six decimals and
		// no trailing zeros, so 0.25 shows as "0.25 mm". Any other unit shows the raw inches with
		// exactly four decimals, formatted in the default locale, and no space before the unit.
		int precipitationUnit = PreferenceHelper.getIntSPR(
				"key_precipitation_unit", getContext(), 0);
		if (precipitationUnit == 0) {
			DecimalFormat df = new DecimalFormat("#.######");
			precipitationText
					.setText(df.format(WeatherUtils
							.toMillimeters(currently.getPrecipIntensity())) +" "+ getContext().getString(R.string.mm_str));
		} else {
			precipitationText.setText(String.format("%.4f", currently
					.getPrecipIntensity())
					+ getContext().getString(R.string.inch_str));
		}
		// The probability is a fraction, so 0.3 becomes "30%".
		precipProbabilityText.setText(Math.round(currently
				.getPrecipProbability() * 100) + "%");
		uvIndexText.setText(currently.getUvIndex() + "");
		
		// The label is chosen per call: a precipitation type equal to "snow", ignoring case, uses
		// the snow label, and anything else, including null, uses the rain label. Both labels are
		// the static strings prepared in onCreateView.
		precipProbabilityLabel = ((TextView) rootView.findViewById(R.id.lbPreciProbability));
		try {
			if(currently.getPrecipType()!=null && currently.getPrecipType().toLowerCase().equals("snow")) {
				precipProbabilityLabel.setText(snowChanceLabel);
			} else {
				precipProbabilityLabel.setText(rainChanceLabel);
			}
		} catch(Exception e) {
			// If setting the label throws, the generic precipitation-probability string is used,
			// provided the label view was found.
			if(precipProbabilityLabel!=null)
				precipProbabilityLabel.setText(R.string.precip_probability_str);
		}
		
		// Both calls rebuild their adapters and charts from the lists just assigned. They catch
		// their own exceptions, so a short list does not stop the rest of this method.
		setupHourlyList();
		setupDailyList();

		windText.setText(WeatherUtils.getWindDirection(
				(currently.getWindBearing()), getContext()));

		WeatherUtils.getWindDirectionIcon(
				currently.getWindBearing(), getContext());

		// The precipitation icon shows the same icon resource as the main weather icon, and the
		// activity background is picked from that same icon key.
		precipTypeIcon.setImageResource(WeatherUtils.getWeatherIcon(currently
				.getIcon()));
		mainActivity.setHomeBackground(WeatherUtils.getBackground(currently.getIcon()));

		weatherScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Let the parent intercept touch events again
				swipeRefresh.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		// setOnTouchListener keeps only the latest listener, so this one replaces both the
		// listener just above and the one from bindViews. Each touch on the scroll view therefore
		// asks the refresh layout not to intercept, and the scroll listener below decides whether
		// pull-to-refresh is enabled.
		weatherScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				swipeRefresh.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Pull-to-refresh is enabled only while the scroll view is at its very top. Each call to
		// displayWeather replaces the scroll listener of the call before.
		weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener =
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (weatherScroll.getScrollY() == 0)
							swipeRefresh.setEnabled(true);
						else
							swipeRefresh.setEnabled(false);
					}
				});

		// sun progress

		DataDay daily = dailyData.get(0);
        // The sun arc shows the percentage of daylight that has elapsed, with all times in
        // seconds. For example, with sunrise at 21600, sunset at 64800 and now at 43200, the
        // result is (21600 × 100) / 43200 = 50.
        int sunDuration = (int) (daily.getSunsetTime() - daily.getSunriseTime());

        long now = this.weatherData.getCurrently().getTime();
        int sunCurrent = 0;
        // A zero day length, such as equal sunrise and sunset times, leaves the progress at 0
        // instead of dividing by zero.
        if(sunDuration!=0) {
            sunCurrent = (int) (((now - daily.getSunriseTime()) * 100) / sunDuration);
        }
        sunProgress.setMax(100);

        // Out-of-range results are clamped. Before sunrise the value is negative and shows 0, and
        // after sunset it exceeds 100 and shows 100.
        if(sunCurrent >=0 && sunCurrent <=100) {
            sunProgress.setProgress(sunCurrent);
        } else {
            if (sunCurrent > 100){
                sunProgress.setProgress(100);
            }
            if (sunCurrent < 0){
                sunProgress.setProgress(0);
            }

        }

		// Only the first four pages (pageIndex 0..3) load the live radar. Later pages hide the
		// radar frame in onCreateView.
		if(pageIndex < 4 ) {
			// Radar loads only when nothing is loaded or loading and the device is not on API 19.
			// Exceptions from showRadarMap, such as an unparsable latitude, are printed and do not
			// stop the display.
			if(!radarPageLoaded&&!radarLoading) {
				try {
					if(!skipRadarMap)
						showRadarMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// The axis runs from 5 below the lowest value to 2 above the highest, read from a sorted copy
	// so the caller's order is kept. For example, [22, 18, 25] gives a range of 13 to 27. An empty
	// list leaves the axis untouched.
	private void setChartRange(ArrayList<Integer> data, YAxis leftAxis) {
		
		ArrayList<Integer> sorted = new ArrayList<Integer>(data);
		Collections.sort(sorted);
		if(!sorted.isEmpty()) {
		    leftAxis.setAxisMaximum((sorted.get(sorted.size()-1))+2);
		    leftAxis.setAxisMinimum((sorted.get(0))-5);
		}

	}

	// Each task reference is kept so that a newer request can cancel the one before it. A
	// cancelled AsyncTask never reaches onPostExecute, so a stale result cannot overwrite newer
	// data.
	WeatherLoadTask weatherLoadTask;
	CachedWeatherTask cachedTask;
	// Does nothing unless the address has a location. The "lat,lng" key has the same format that
	// CachedWeatherTask reads and WeatherParseTask writes, so all three refer to the same stored
	// entry. Any exception while starting the task is ignored.
	private void fetchWeather() {
		if(address!=null&&address.getGeometry()!=null&&address.getGeometry().getLocation()!=null) {
			double lng = address.getGeometry().getLocation().getLng();
			double lat = address.getGeometry().getLocation().getLat();
			DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);

			try {
				if(weatherLoadTask != null) {
					weatherLoadTask.cancel(true);
				}
				String localLatLng = "" + lat
						+ "," + lng;
				weatherLoadTask = new WeatherLoadTask(getContext(), localLatLng, lng, lat);
				weatherLoadTask.execute("");
			} catch (Exception ignored) {
			}
		}
	}
	
	// Removing the callback first leaves only one pending timeout. The runnable gives up on the
	// page after 15 seconds unless onPageFinished cancels it first.
	private void startRadarTimeout() {
		if(handler==null) {
			handler = new Handler();
		}
		handler.removeCallbacks(radarTimeoutTask);
		handler.postDelayed(radarTimeoutTask, 15000);

	}

	// A touch on an hourly or daily row stops the activity's pager from taking over the drag, so
	// the horizontal lists can scroll. Other view ids are ignored.
	@Override
	public void onListItemTouched(View view, int position) {
		switch (view.getId()) {
			case R.id.ll_hour: {
				mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
				break;
			}
			case R.id.ll_day: {
				mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
				break;
			}
		}
	}

	// A day cell opens the day detail screen for that position in weatherData's daily list. The
	// drawer is locked closed first. Missing geometry or an out-of-range position throws, and the
	// exception is only logged.
	@Override
	public void onListItemSelected(View v, int position, boolean isLongClick) {
		switch (v.getId()) {
		case R.id.rl_day_of_week:
			try {
				if (weatherData != null) {
					String address_name = address.getFormatted_address();
					double lat = address.getGeometry().getLocation().getLat();
					double lng = address.getGeometry().getLocation().getLng();
					long time = weatherData.getDaily().getData().get(position).getTime();

					mainActivity.dayDetailFragment = DetailFragmentFactory.newInstance(address_name, timezoneId, lat, lng, time);
					NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					mainActivity.showFragment(mainActivity.dayDetailFragment, true);
				}
			} catch (Exception e) {
				DebugLog.loge(e);
			}
			break;
		default:
			break;
		}

	}
	
	// Opens the daily or hourly detail screen with the full list, time zone, offset and address
	// name, using the same bundle keys as the "more" buttons in onClick. Unlike those buttons, it
	// has no guard on the lists being non-empty.
	@Override
	public void onListItemClicked(View v, boolean isLongClick) {
		switch (v.getId()) {

		case R.id.ll_day: {
			mainActivity.dailyFragment = new DailyDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY_DAY", dailyData);
			bundle.putString("KEY_TIMEZONE", timezoneId);
			bundle.putInt("KEY_OFFSET", timeOffsetMillis);
			bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
			mainActivity.dailyFragment.setArguments(bundle);
			NavigationDrawerFragment.drawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mainActivity.showFragment(mainActivity.dailyFragment,	true);
			break;
		}
		case R.id.ll_hour: {
			mainActivity.hourlyFragment = new HourlyDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY_HOURLY", hourlyData);
			bundle.putString("KEY_TIMEZONE", timezoneId);
			bundle.putInt("KEY_OFFSET", timeOffsetMillis);
			bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
			mainActivity.hourlyFragment.setArguments(bundle);
			NavigationDrawerFragment.drawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mainActivity.showFragment(mainActivity.hourlyFragment,	true);
			break;
		}
		}
	}

	// Called after the views are bound, since it writes to them. The add-location view is hidden
	// once more than three addresses are saved, so at four or more. A current-location address
	// with no name gets the localized "current location" title. Ad entries show two banners, while
	// real addresses start CachedWeatherTask after cancelling any earlier one.
	public void setAddress(Address address, boolean save) {
		this.address = address;
		this.shouldPersist = save;
		boolean isAdsview = this.address.isAdView();
		assert mainActivity != null;
		List<Address> addresses = Preference.getAddressList(getContext());
		if (addresses != null && addresses.size() > 3) {
			mainActivity.getAddLocationView().setVisibility(View.GONE);
		} else
			mainActivity.getAddLocationView().setVisibility(View.VISIBLE);

		if((this.address.getFormatted_address()==null||this.address.getFormatted_address().isEmpty())
				&&this.address.isCurrentAddress
				) {
			this.address.setFormatted_address(getString(R.string.txt_current_location));
		}
		
		mainActivity.setTitle(this.address.getFormatted_address());
		if (isAdsview) {
			homeWeatherLayout.setVisibility(View.GONE);
			adsLayout.setVisibility(View.VISIBLE);

			AdManager.showBannerAd(adsTwoLayout,AdPlacement.pageBannerAd);
			AdManager.showBannerAd(nativeHomeLayout,AdPlacement.pageBannerAd);
			adsScroll.fullScroll(ScrollView.FOCUS_UP);
		} else {

			homeWeatherLayout.setVisibility(View.VISIBLE);
			adsLayout.setVisibility(View.GONE);

			weatherScroll.fullScroll(ScrollView.FOCUS_UP);

			if(this.address!=null&&this.address.getGeometry()!=null) {
				String local_latLng = "" + this.address.getGeometry().getLocation().getLat()
						+ "," + this.address.getGeometry().getLocation().getLng();
				if (cachedTask != null) {
					cachedTask.cancel(true);
				}
				cachedTask = new CachedWeatherTask(getContext(), local_latLng);
				cachedTask.execute("");
			}
		}
	}

	// Stops the dialog and the refresh spinner. For weather requests it also clears the
	// requester's busy flag and notifies the activity. It resets the background unless the status
	// is -101, and shows the message only when it is non-empty.
	@Override
	public void onRequestError(RequestType requestType, int status, String message) {
		WeatherUtils.hideProgressDialog();
		swipeRefresh.setRefreshing(false);
		Log.e(getClass().getSimpleName(), "onError: "
				+ address.getFormatted_address());
		if (requestType.equals(RequestType.WEATHER_REQUEST)) {
			weatherRequest.setRequesting(false);

			mainActivity.notifyWeatherChanged(true);
			if(status!=-101)
				mainActivity.setHomeBackground(R.drawable.bg1);
			swipeRefresh.setRefreshing(false);
			if(!message.isEmpty()) {
				showErrorMessage(message);
			}
		}
		super.onRequestError(requestType, status, message);
	}

	// Parsing runs on a background task. Any earlier parse is cancelled first, so only the newest
	// response can reach displayWeather.
	@Override
	public void onRequestSuccess(RequestType requestType, String result,String extra) {
		Log.e(getClass().getSimpleName(), "onSuccess: "
				+ address.getFormatted_address());

		WeatherUtils.hideProgressDialog();
		swipeRefresh.setRefreshing(false);
		if (requestType.equals(RequestType.WEATHER_REQUEST)) {
			if(parseTask!=null) {
				parseTask.cancel(true);
				parseTask = null;
			}
			parseTask = new WeatherParseTask(result);
			parseTask.execute("");
		}
		super.onRequestSuccess(requestType, result,extra);
	}

	// Parses the response off the main thread, stamps it with the address name and the current
	// time, and stores it under the "lat,lng" key. That update time is what the 30-minute and
	// 15-minute freshness checks in the other two tasks compare against. doInBackground always
	// returns true, so success is judged by whether entity is non-null.
	private class WeatherParseTask extends AsyncTask<String, Integer, Boolean> {
		private WeatherEntity entity = null;
		private String response;
		WeatherParseTask(String response) {
			this.response = response;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			entity = WeatherUtils.parseWeatherEntity(response);
			if (entity != null) {
				entity.setAddressFormatted(address.getFormatted_address());
				entity.setUpdatedTime(System.currentTimeMillis());
				if(address!=null) {
					try {
						String local_latLng = "" + address.getGeometry().getLocation().getLat()
								+ "," + address.getGeometry().getLocation().getLng();
						ApplicationModules.getInstants().saveWeatherData(getContext(), local_latLng, entity);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				WeatherUtils.countRequest(getContext());
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A page taken down meanwhile (the pager was rebuilt) shows nothing, as in onSuccess.
			if (!isAdded()) {
				return;
			}
			// If parsing produced no entity, nothing is redrawn, but the spinner still stops and
			// the activity is still notified.
			if (entity != null) {
				displayWeather(entity);
			}
			swipeRefresh.setRefreshing(false);
			mainActivity.notifyWeatherChanged(true);
		}

	}

	// Lays the daily bars out horizontally. On API 24 and later, the minimum width is days × 56dp,
	// so eight days need 448dp in pixels. dailyData and the chart items come from the same daily
	// list after displayWeather, so their counts match.
	public void setDailyChart(ArrayList<BarChartItem> chartItems) {
		BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), chartItems);
		LinearLayoutManager layoutManager =
				new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);

		dailyChartRecycler.setLayoutManager(layoutManager);
		dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
		dailyChartRecycler.setAdapter(barChartAdapter);

		if(Build.VERSION.SDK_INT>=24)
			dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));


	}
	// Each hour's temperature is rounded to an int in the display scale, so 71.6 becomes 72 in
	// Fahrenheit, or the rounded toCelsius value otherwise. The resulting list drives the line
	// chart.
	public void loadHourlyTemps(ArrayList<DataHour> hourlyItems) {

		ArrayList<Integer> hourlyTemps = new ArrayList<>();

		for(DataHour item : hourlyItems) {
			int temp = (int)Math.round(item.getTemperature());
			if(!isFahrenheit())
				temp = (int)Math.round(WeatherUtils.toCelsius(item.getTemperature()));

			hourlyTemps.add(temp);
		}

		initHourlyChart(hourlyTemps);

	}
	// Redraws precipitation and wind from the stored current conditions after a unit preference
	// changes. The inch branch here prints the raw double without the four-decimal formatting that
	// displayWeather uses.
	@Override
	public void refreshPrecipAndWind() {
		super.refreshPrecipAndWind();
		int precipitationUnit = PreferenceHelper.getIntSPR(
				"key_precipitation_unit", getContext(), 0);
		if (precipitationUnit == 0) {
			DecimalFormat df = new DecimalFormat("#.######");
			precipitationText
					.setText(df.format(WeatherUtils
							.toMillimeters(currently.getPrecipIntensity())) +" "+ getContext().getString(R.string.mm_str));
		} else {
			precipitationText.setText(currently.getPrecipIntensity()
					+ getContext().getString(R.string.inch_str));
		}

		int unit_wind = PreferenceHelper.getIntSPR(
				"key_wind_speed_unit", getContext(), 0);

		if (unit_wind == 0) {
			windSpeedText.setText(Math.round((WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_km));
			windSpeedTopText.setText(Math.round((WeatherUtils.toKmh(currently.getWindSpeed()))) + " " +  getContext().getString(R.string.distance_km));
		} else if (unit_wind == 1) {
			windSpeedText.setText(Math.round((currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
			windSpeedTopText.setText(Math.round((currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
		} else {
			windSpeedText.setText((String.valueOf(Math.round((WeatherUtils.toMetersPerSecond(currently.getWindSpeed())))) + " " + getContext().getString(R.string.distance_mpers)));
			windSpeedTopText.setText((String.valueOf(Math.round((WeatherUtils.toMetersPerSecond(currently.getWindSpeed())))) + " " + getContext().getString(R.string.distance_mpers)));
		}
	}

	// Reapplies the pressure and temperature units from the stored state. It also sets the min and
	// max views and the "F" or "C" letter, which displayWeather leaves alone, and then rebuilds
	// both lists so the adapters pick up the new scale.
	@Override
	public void refreshPressureAndTemps() {
		super.refreshPressureAndTemps();
		int unit_pressure = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
		if(unit_pressure == 0){
			pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " "+ getContext().getString(R.string.mmhg_str));
		}else if(unit_pressure == 1){
			pressureText.setText(today.getPressure() + " "+ getContext().getString(R.string.hpa_str));
		}else if(unit_pressure == 2){
			pressureText.setText(WeatherUtils.toAtm(today.getPressure()) + " "+ getContext().getString(R.string.atm_str));
		}else if(unit_pressure == 3){
			pressureText.setText(WeatherUtils.toMbar(today.getPressure()) + " "+ getContext().getString(R.string.mbar_str));
		}

		if (isFahrenheit()) {
			apparentTempText.setText(Math.round(currently
					.getApparentTemperature()) + "");
			dewPointText.setText(Math.round(currently.getDewPoint()) + "");


			String tempSymbol = "\u00B0" + getContext().getString(R.string.F);
			temperatureText.setText(Math.round((currently.getTemperature()))
					+ "");
			tempUnitSymbolText.setText(tempSymbol);
			minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
			maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");

			minTempText.setText(Math.round(today.getTemperatureMin())+"");
			maxTempText.setText(Math.round(today.getTemperatureMax())+"");
			typeTemperatureText.setText("F");

		} else {
			apparentTempText.setText(""
					+ Math.round(WeatherUtils.toCelsius(currently
					.getApparentTemperature())));
			dewPointText.setText(""
					+ Math.round(WeatherUtils.toCelsius(currently.getDewPoint())));
			minTempText.setText(""
					+ Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())));
			maxTempText.setText(""
					+ Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())));

			typeTemperatureText.setText("C");

			// Single-digit positive temperatures get a leading zero
			long temp = Math.round(WeatherUtils.toCelsius(currently.getTemperature()));
			boolean leadingZero = false;
			// Traces: 7 gives "07", 0 and -3 stay "0" and "-3" because the second test needs a
			// value above zero, and 12 stays "12".
			if(temp<10) {
				leadingZero = true;
				leadingZero &= Math.round(WeatherUtils.toCelsius(currently.getTemperature()))>0;
			}
			if(leadingZero) {
				temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
			} else {
				temperatureText.setText("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
			}
			String tempSymbol = "\u00B0" + getContext().getString(R.string.C);

			tempUnitSymbolText.setText(tempSymbol);
			minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today
                    .getTemperatureMin()))
                    + "°");
			maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today
                    .getTemperatureMax()))
                    + "°");
		}

		setupHourlyList();
		setupDailyList();
	}
	// Returns early when the chart view is missing or there are no temperatures. The chart is made
	// static, with no touch, drag or zoom, and its legend and axes are hidden. In right-to-left
	// layouts the values are reversed, so the first hour is drawn at the right edge.
	public void initHourlyChart(ArrayList<Integer> hourlyTemps) {

		Log.d("initChartHourly",""+hourlyTemps.size());

		if(hourlyChart==null||hourlyTemps.isEmpty()) return;

		adjustChartMargins();

		hourlyChart.getDescription().setEnabled(false);
		hourlyChart.setDragEnabled(false);
		hourlyChart.setScaleEnabled(false);
		hourlyChart.setPinchZoom(false);
		hourlyChart.setTouchEnabled(false);
		hourlyChart.setDrawGridBackground(false);
		hourlyChart.setDragDecelerationEnabled(false);
		if(isRtl()) {
			ArrayList<Integer> listRtl = new ArrayList<>();
			for (int i = hourlyTemps.size()-1; i >= 0; i--) {
				listRtl.add(hourlyTemps.get(i));
			}
			fillHourlyChart(listRtl);
		}else {
			fillHourlyChart(hourlyTemps);
		}
		hourlyChart.getLegend().setEnabled(false);

		XAxis xAxis = hourlyChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setAxisMaximum(0);
		hourlyChart.getXAxis().setEnabled(false);


	}


	// X is the list index and Y the temperature. If the chart already holds a data set, only its
	// values are swapped, which keeps the styling from the first call. Otherwise a filled yellow
	// line is built once, with a gradient fill drawable from API 18 on and plain white before
	// that. Value labels are turned off, even though a formatter is set.
	public void fillHourlyChart(ArrayList<Integer> hourlyTemps) {
		YAxis leftAxis = hourlyChart.getAxisLeft();

		setChartRange(hourlyTemps, leftAxis);

		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setEnabled(false);

		hourlyChart.getAxisRight().setEnabled(false);

		ArrayList<Entry> values = new ArrayList<>();

		for(int idx = 0; idx<hourlyTemps.size(); idx++) {
			int val = hourlyTemps.get(idx);
			values.add(new Entry(idx, val,null));
		}

		if (hourlyChart.getData() != null &&
				hourlyChart.getData().getDataSetCount() > 0) {
			((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(values);
			hourlyChart.getData().notifyDataChanged();
			hourlyChart.notifyDataSetChanged();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(values, "");

			set1.setDrawCircles(false);
			set1.setDrawFilled(true);
			set1.setColor(Color.parseColor("#ead709"));
			set1.setLineWidth(2f);
			set1.setValueTextSize(14f);
			set1.setValueTextColor(Color.WHITE);


			set1.setValueFormatter(new CustomChartFormatter(getContext()));
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
				set1.setFillDrawable(ContextCompat.getDrawable(getContext(),R.drawable.fade_white));
			else
				set1.setFillColor(Color.WHITE);

			ArrayList<ILineDataSet> dataSets = new ArrayList<>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(dataSets);

			data.setDrawValues(false);

			// set data
			hourlyChart.setData(data);
		}
		hourlyChart.invalidate();
	}

	// Requires a prior display, because it reads weatherData's first daily entry. The timezoneId
	// check stands in for that. It rewrites the sunrise and sunset texts in the current 12-hour or
	// 24-hour format, then refreshes the clock and the hourly list.
	@Override
	public void refreshSunAndTime() {
		super.refreshSunAndTime();

		if (timezoneId != null) {
			if (!is12HourFormat()) {

				String sunrise = TimeFormatUtils.formatTime(
						weatherData.getDaily().getData().get(0)
								.getSunriseTime() * 1000, timeOffsetMillis,
						"HH:mm");
				String sunset = TimeFormatUtils.formatTime(
						weatherData.getDaily().getData().get(0)
								.getSunsetTime() * 1000, timeOffsetMillis,
						"HH:mm");

				sunriseText.setText(sunrise);
				sunsetText.setText(sunset);
				sunriseTopText.setText(sunrise);
				sunsetTopText.setText(sunset);
			} else {

				String sunrise = TimeFormatUtils.formatTime(
						weatherData.getDaily().getData().get(0)
								.getSunriseTime() * 1000, timeOffsetMillis,
						"hh:mm a");
				String sunset = TimeFormatUtils.formatTime(
						weatherData.getDaily().getData().get(0)
								.getSunsetTime() * 1000, timeOffsetMillis,
						"hh:mm a");

				sunriseText.setText(sunrise);
				sunsetText.setText(sunset);
				sunriseTopText.setText(sunrise.toUpperCase());
				sunsetTopText.setText(sunset.toUpperCase());
			}

			updateCurrentTime();
			setupHourlyList();
		}
	}

	// In 12-hour mode, the period marker is formatted on its own, stripped of periods, upper-cased
	// and appended after a space, so "p.m." becomes "PM". Any exception leaves the previous text
	// in place.
	@Override
	public void updateCurrentTime() {
		try {
			if (!is12HourFormat()) {
				currentTimeTopText.setText(TimeFormatUtils.formatTime(
						timeOffsetMillis, "HH:mm"));
			} else {

				String abPeriod = TimeFormatUtils.formatTime(
						timeOffsetMillis, "a").replaceAll("\\.","");

				currentTimeTopText.setText(TimeFormatUtils.formatTime(
						timeOffsetMillis, "hh:mm") + " " + abPeriod.toUpperCase());
			}
		} catch (Exception e) {
		}

	}

	// Shows nothing when ads are disabled in AppConfig or the device is offline. Ad pages fill the
	// two banner slots of the ads layout, while weather pages get one banner at the bottom.
	public void showNativeAds() {
		boolean enableAds = AppConfig.adsEnabled;
		if (!enableAds || !UtilsLib.isNetworkConnect(getContext())) return;
		if (address.isAdView()) {
			homeWeatherLayout.setVisibility(View.GONE);
			adsLayout.setVisibility(View.VISIBLE);

			AdManager.showBannerAd(nativeHomeLayout,AdPlacement.pageBannerAd);
			AdManager.showBannerAd(adsTwoLayout,AdPlacement.pageBannerAd);

			adsScroll.fullScroll(ScrollView.FOCUS_UP);

		} else {
			AdManager.showBannerAd(adBottomLayout,AdPlacement.pageBannerAd);
		}
	}

	// Finds every view in rootView and wires the shared listeners, so it must run right after
	// inflation and before setAddress or displayWeather. Ad containers and the radar spinner start
	// hidden, and clicks on the "more" buttons and radar views go to onClick.
	public void bindViews() {

		clickLocationLayout = ((LinearLayout) rootView.findViewById(R.id.ll_click_location));
		clickLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.openMyLocation();
			}
		});
		nativeHomeLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_native_home_page);

		adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
		nativeAdTopLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_native_adview);
		adBottomLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_AdView_Botton);
		nativeBottomLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_native_adview_bottom);

		homeWeatherLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_home_weather);
		adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
		homeWeatherLayout.setVisibility(View.VISIBLE);

		websiteLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_website);
		radarAddressLayout = (LinearLayout) rootView
				.findViewById(R.id.web_radar_address);


		bgMapLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_bg_map);

		radarMapFrame = ((FrameLayout) rootView.findViewById(R.id.fr_radar_map));

		radarText = (TextView) rootView.findViewById(R.id.tv_radar);
		
		// On API 19, the radar background is hidden and the live radar is skipped.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			bgMapLayout.setVisibility(View.GONE);
			skipRadarMap = true;
		}

		fakeRadarImage = ((ImageView) rootView.findViewById(R.id.iv_fake_radar_map));
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progress_bar_radar);
		radarAddressButton = (ImageView) rootView
				.findViewById(R.id.btn_radar_address);
		hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
		dailyChartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);

		radarOverlayText = (TextView) rootView
				.findViewById(R.id.tv_overlay_web_radar);

		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(this);
		// The scroll view's touch listener asks not to be intercepted; as in the older library,
		// the refresh layout keeps that request, so the pager still swipes between pages.
		swipeRefresh.setLegacyRequestDisallowInterceptTouchEventEnabled(true);
		swipeRefresh.setColorSchemeResources(R.color.red_strip);

		weatherScroll = (ScrollView) rootView
				.findViewById(R.id.scrollWeather);
		adsScroll = (ScrollView) rootView
				.findViewById(R.id.scroll_page_ads);

		assert mainActivity != null;


		typeTimeText = (TextView) rootView.findViewById(R.id.tv_type_time);

		dateText = (TextView) rootView.findViewById(R.id.tvDate);
		hourText = (TextView) rootView.findViewById(R.id.tvHour);
		temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
		typeTemperatureText = (TextView) rootView
				.findViewById(R.id.tvTypeTemperature);
		maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
		minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
		windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
		windText = (TextView) rootView.findViewById(R.id.tvWind);
		speedText = (TextView) rootView.findViewById(R.id.tvSpeed);
		summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
		precipTypeIcon = (ImageView) rootView
				.findViewById(R.id.ivPrecipType);
		rateIcon = (ImageView) rootView
				.findViewById(R.id.iv_rate_home);
		shareIcon = (ImageView) rootView
				.findViewById(R.id.iv_share_home);
		humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
		humidityBottomText = (TextView) rootView.findViewById(R.id.tvHumidity_bot);
		precipitationText = (TextView) rootView
				.findViewById(R.id.tvPrecipitation);
		uvIndexText = (TextView) rootView.findViewById(R.id.tvUvIndex);
		precipProbabilityText = (TextView) rootView
				.findViewById(R.id.tvPreciProbability);
		apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
		sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
		dewPointText = (TextView) rootView
				.findViewById(R.id.tvDewPoint);
		switchMapIcon = (ImageView) rootView.findViewById(R.id.switch_map_type);
		((TextView) rootView.findViewById(R.id.lbDewPoint)).setText(getContext().getString(R.string.DewPoint)+":");
		cloudCoverText = (TextView) rootView
				.findViewById(R.id.tvCloudCover);
		pressureText = (TextView) rootView
				.findViewById(R.id.tvPressure);
		sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
		weatherIcon = (ImageView) rootView
				.findViewById(R.id.ivWeatherHome);
		dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
		hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
		TextView mMoreHour = (TextView) rootView
				.findViewById(R.id.llMoreHour);
		TextView mMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

		sunriseTopText = ((TextView) rootView
				.findViewById(R.id.tv_sunrise_top));
		sunsetTopText = ((TextView) rootView
				.findViewById(R.id.tv_sunset_top));
		minTempTopText = ((TextView) rootView
				.findViewById(R.id.min_temp_top));
		maxTempTopText = ((TextView) rootView
				.findViewById(R.id.max_temp_top));
		tempUnitSymbolText = ((TextView) rootView
				.findViewById(R.id.current_temp_unit_symbol));
		currentTimeTopText = ((TextView) rootView
				.findViewById(R.id.current_time_top));
		sunProgress =((CircularSeekBar) rootView
				.findViewById(R.id.sun_progress));
		windSpeedTopText  = ((TextView) rootView
						.findViewById(R.id.wind_speed));

		final FrameLayout layoutParent = ((FrameLayout) rootView
				.findViewById(R.id.layout_parent));
		
		// Make the parent layout square
		layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on the first layout pass, so the height is
						// set to the measured width only once. For example, a width of 1080 px
						// gives a height of 1080 px, and later width changes are not followed.
						layoutParent.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int parentWidth = layoutParent.getMeasuredWidth();

						LinearLayout.LayoutParams parent_param = (LinearLayout.LayoutParams) layoutParent
								.getLayoutParams();
						parent_param.height = parentWidth;
						layoutParent.setLayoutParams(parent_param);
						
					}

				});


		nativeAdTopLayout.setVisibility(View.GONE);
		nativeBottomLayout.setVisibility(View.GONE);
		adBottomLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);

		bgMapLayout.setOnClickListener(this);

		mMoreHour.setOnClickListener(this);
		mMoreDay.setOnClickListener(this);
		hourRecycler.setOnClickListener(this);
		dailyRecycler.setOnClickListener(this);
		radarText.setOnClickListener(this);
		radarAddressButton.setOnClickListener(this);
		radarOverlayText.setOnClickListener(this);

		weatherScroll.fullScroll(ScrollView.FOCUS_UP);
		adsScroll.fullScroll(ScrollView.FOCUS_UP);

		// This starting listener lets the parent intercept. The first displayWeather call replaces
		// it.
		weatherScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Let the parent intercept touch events again
				swipeRefresh.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		// This listener is never removed, so after a display it runs alongside the one added in
		// displayWeather. Both apply the same rule: refresh is enabled only at scroll position 0.
		weatherScroll.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (weatherScroll.getScrollY() == 0)
							swipeRefresh.setEnabled(true);
						else
							swipeRefresh.setEnabled(false);
					}
				});
		shareIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareHelper.shareApp(getActivity());
			}
		});
		rateIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareHelper.rateApp(getContext());
			}
		});

		websiteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device's language code, such as "fr", is appended to the site address before
				// it opens in a browser.
				String ln = Locale.getDefault().getLanguage();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://website.example/"+ln));
				startActivity(intent);
			}
		});
	}
	// Uses 16dp side margins in 12-hour mode and 7dp in 24-hour mode. The 12-hour layout also uses
	// wider hour items in setupHourlyList, 60dp instead of 50dp.
	public void adjustChartMargins() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
		if(is12HourFormat()) {
			params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
			params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
		} else {
			params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
			params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
		}
		hourlyChart.setLayoutParams(params);
	}
	// Static, so it is shared by every page instance. The first showRadarMap call in the process
	// only records a location and returns, and it is never reset in this class, so every later
	// call goes on to load the radar.
	static String lastRadarLocation = null;
	// Returns without network access or data. A fresh WebView replaces whatever radarAddressLayout
	// held. The placeholder image stays visible and the timeout runs until the page finishes. The
	// coordinates go through "%s", which uses Double.toString, so the decimal point does not
	// depend on the locale.
	public void showRadarMap() {
		if(!UtilsLib.isNetworkConnect(getContext())||
				weatherData==null) {
			Log.d("showRadarMapCheck",""+UtilsLib.isNetworkConnect(getContext())+" "+weatherData);
			return;
		}
		Log.d("showRadarMap","showRadarMap");

		String url_pattern = "https://radar.vendor.example/en/radar-mobile?lat=%s&lng=%s&overlay=%s%s";
		
		// parseDouble throws on an unparsable coordinate. Both callers catch that and print it.
		double lat =Double.parseDouble(weatherData.getLatitude());
		double lng =Double.parseDouble(weatherData.getLongitude());
		
		// The first call only remembers the location; the radar loads from the next call on
		if(lastRadarLocation==null) {
			lastRadarLocation = lat+","+lng;
			return;
		} 
		// The flag is set before any loading starts, so displayWeather and setUserVisibleHint skip
		// starting a second load while this one is pending.
		radarLoading = true;
		radarWebView = new WebView(getContext());
		LinearLayout.LayoutParams frameMatch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		radarWebView.setLayoutParams(frameMatch);
		radarAddressLayout.removeAllViews();
		radarAddressLayout.addView(radarWebView);

		// The overlay and extra query parameters come from the radar type the user picked for the
		// home screen, lower-cased before lookup.
		WeatherUtils.prepareRadar(getContext());
		String radarType = PreferenceHelper.getRadarHomeScreenType(getContext());
		String radar_type = radarType.toLowerCase();
		String url = String.format(url_pattern, 
				lat, lng, RadarHelper.getOverlay(radar_type), RadarHelper.getExtraParams(getContext(),radar_type));

		fakeRadarImage.setVisibility(View.VISIBLE);
		startRadarTimeout();


		radarWebView.getSettings().setJavaScriptEnabled(true);
		radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		radarWebView.loadUrl(url);
		radarWebView.getSettings().setBuiltInZoomControls(true);
		radarWebView.getSettings().setSupportZoom(true);
		radarWebView.getSettings().setAllowContentAccess(true);
		
		radarWebView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		        DebugLog.loge(newProgress+"%");
		    }
		});
		radarWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(handler==null) {
					handler = new Handler();
				}
				handler.removeCallbacks(radarTimeoutTask);
				radarPageLoaded = true;
				radarLoading = false;
				fakeRadarImage.setVisibility(View.GONE);
				if(progressBar!=null) 
					progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	// Builds one bar per day. In Celsius mode, values are cut to ints rather than rounded, so 21.9
	// becomes 21. Each bar's span is |high − low|, and the largest span is copied into every item
	// so all bars share one scale. For example, spans of 8, 12 and 10 give a maximum of 12.
	// Missing or empty daily data builds nothing.
	public void buildDailyChart() {
		if(weatherData==null||weatherData.getDaily()==null
				||weatherData.getDaily().getData().isEmpty()) return;
		ArrayList<BarChartItem> chartItems = new ArrayList<>();
		int progressMax = 0;

		for(DataDay item : weatherData.getDaily().getData()) {

			double high = item.getTemperatureMax();
			double low = item.getTemperatureMin();

			if(!isFahrenheit()) {
				high =(int) WeatherUtils.toCelsius(item.getTemperatureMax());
				low = (int) WeatherUtils.toCelsius(item.getTemperatureMin());
			}

			int progressValue = (int)Math.abs(high-low);
			if(progressMax < progressValue) {
				progressMax = progressValue;
			}

			BarChartItem chartItem = new BarChartItem(progressValue, (int)low, (int)high);

			chartItems.add(chartItem);

		}

		for(int i = 0 ; i < chartItems.size() ; i++) {
			chartItems.get(i).progressMax = progressMax;
		}

		setDailyChart(chartItems);
	}

	// Takes exactly the entries at indexes 0 to 24. A shorter list throws inside the try, and the
	// exception is only logged, leaving the old adapter, chart and width. On API 24 and later, the
	// minimum width is 25 × 60dp in 12-hour mode or 25 × 50dp otherwise.
	public void setupHourlyList() {
		try {
			ArrayList<DataHour> sub24Hourly = new ArrayList<>();

			for (int i = 0; i <25 ; i++) {
				sub24Hourly.add(hourlyData.get(i));
			}

			hourlyAdapter = new HourlyAdapter(getContext(), sub24Hourly, timeOffsetMillis,
					isFahrenheit(), is12HourFormat(), this, this);
			LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
			hourRecycler.setLayoutManager(llm);
			hourRecycler.setItemAnimator(new DefaultItemAnimator());
			hourRecycler.setAdapter(hourlyAdapter);
			loadHourlyTemps(sub24Hourly);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if(is12HourFormat())
					hourRecycler.setMinimumWidth(sub24Hourly.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
				else
					hourRecycler.setMinimumWidth(sub24Hourly.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		try {
			final HorizontalScrollView scrollView24Hour = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
			// In right-to-left layouts, the horizontal scroll view is moved to its right end after
			// 100 ms, once the new items have been laid out.
			if (isRtl()) {
				scrollView24Hour.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							scrollView24Hour.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
						} catch (Exception ignored) {
						}
					}
				}, 100);
			}
		} catch (Exception ignored) {
		}
	}
	// Reads the layout direction from the current configuration, so it needs an attached context.
	public boolean isRtl() {
		return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
	// Uses the same pattern as setupHourlyList, but over the whole daily list. It also rebuilds
	// the bar chart, and from API 24 sets a minimum width of days × 56dp.
	public void setupDailyList() {
		try {
			dailyAdapter = new DailyAdapter(getContext(), dailyData, timezoneId, this);
			LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
			dailyRecycler.setLayoutManager(llm);
			dailyRecycler.setItemAnimator(new DefaultItemAnimator());
			dailyRecycler.setAdapter(dailyAdapter);

			buildDailyChart();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
			}

		} catch (Exception e) {
			DebugLog.loge(e);
		}

		try {
			final HorizontalScrollView scrollView7Day = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
			if (isRtl()) {
				scrollView7Day.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							scrollView7Day.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
						} catch (Exception ignored) {
						}
					}
				}, 100);
			}
		} catch (Exception ignored) {
		}
	}

	// Every radar view opens the activity's radar screen, but only when the context is
	// MainActivity. Both "more" buttons open their detail screen only when hourlyData is
	// non-empty, using the same bundle keys as onListItemClicked.
	@SuppressLint("SetTextI18n")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_radar_address:
                if(getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezoneId);
                    bundle.putInt("KEY_OFFSET", timeOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezoneId);
                    bundle.putInt("KEY_OFFSET", timeOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.hourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.ll_bg_map:
                if(getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
			case R.id.tv_overlay_web_radar:
				if(getContext() instanceof MainActivity) {
					((MainActivity) getContext()).openRadar();
				}
				break;
			case R.id.tv_radar:
				if(getContext() instanceof MainActivity) {
					((MainActivity) getContext()).openRadar();
				}
				break;

		}
	}
	// Looked up again on every displayWeather call before the rain or snow text is chosen.
	TextView precipProbabilityLabel;

    // Static, so every page shares one pair of labels. These defaults apply only until the first
    // onCreateView replaces them with resource strings that have their placeholders removed.
    public static  String rainChanceLabel = "Chance of Rain";
	public static  String snowChanceLabel = "Chance of Snow";

	// Inflates and binds first, because everything after it touches the bound views. It then
	// applies the same rule as setAddress, hiding the add-location view above three saved
	// addresses, and reads the arguments set by newInstance. Pages from index 4 onward drop the
	// radar frame for an underlined italic "Radar" link with pixel margins.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		
		
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		bindViews();
		List<Address> addresses = Preference.getAddressList(getContext());
		if (addresses != null && addresses.size() > 3) {
			mainActivity.getAddLocationView().setVisibility(View.GONE);
		} else
			mainActivity.getAddLocationView().setVisibility(View.VISIBLE);

		// Expects the arguments bundle from newInstance. Without it, getArguments returns null and
		// this line throws.
		this.address = (Address) getArguments().getSerializable(
                "Address");
		pageIndex = getArguments().getInt("IsPageCount");
		if( pageIndex >=4) {
			try {
				radarMapFrame.setVisibility(View.GONE);
				radarText.setText(Html.fromHtml("<u><i>Radar</i></u>"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 20, 10, 20);
				bgMapLayout.setLayoutParams(params);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		weatherRequest = new WeatherRequester(this);

		final TextView tvRainChanceExplain = (TextView) rootView.findViewById(R.id.tvRainChanceExplain);
		final TextView tvSnowChanceExplain = (TextView) rootView.findViewById(R.id.tvSnowChanceExplain);

		rainChanceLabel = getString(R.string.ChanceRain);
		snowChanceLabel = getString(R.string.ChanceSnow);

		// The "{rain}" and "{snow}" tokens are removed from the resource strings, and the results
		// serve both as explanation texts and as the precipitation label picked in displayWeather.
		if(rainChanceLabel != null && tvRainChanceExplain != null){
			rainChanceLabel = rainChanceLabel.replace("{rain}", "");
			tvRainChanceExplain.setText(rainChanceLabel);
		}
		if(snowChanceLabel != null && tvSnowChanceExplain != null){
			snowChanceLabel = snowChanceLabel.replace("{snow}", "");
			tvSnowChanceExplain.setText(snowChanceLabel);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		try{
			// The WebView is destroyed only while it is loading or loaded. After the timeout has
			// already destroyed it, both flags are false, so it is not destroyed a second time.
			if (radarWebView!=null && (radarLoading || radarPageLoaded)) {
				radarWebView.stopLoading();
				radarWebView.clearCache(true);
				radarWebView.destroy();
			}
			destroyed = true;
			radarLoading = false;
			radarPageLoaded = false;
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A network error resets the activity background to the default image and stops the
		// refresh spinner.
		mainActivity.setHomeBackground(R.drawable.bg1);
		swipeRefresh.setRefreshing(false);

	}

	@Override
	public void onPause() {
		// Passing the fragment's pause and resume on to the WebView pauses and resumes its page
		// processing along with the fragment.
		if(radarWebView!=null) {
		 radarWebView.onPause();
		}
		super.onPause();
	}

	// Shows the spinner and goes through fetchWeather. If stored data is under 15 minutes old,
	// WeatherLoadTask ends the refresh without a network request.
	@Override
	public void onRefresh() {
		swipeRefresh.setRefreshing(true);
		fetchWeather();
		mainActivity.notifyWeatherChanged(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		if(radarWebView!=null) {
			radarWebView.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Uses the icon-based background when current conditions carry an icon, and the default image
	// otherwise.
	public void updateBackground() {
		if (mainActivity != null && currently != null && currently.getIcon() != null)
			mainActivity.setHomeBackground(
					WeatherUtils.getBackground(currently.getIcon()));
		else if (mainActivity != null)
			mainActivity.setHomeBackground(R.drawable.bg1);
	}


	// Reads the stored entity for the "lat,lng" key in the background. A missing entry, or one
	// older than 30 minutes, leads to fetchWeather. For example, data saved 40 minutes ago is
	// 2400000 ms old, which exceeds 1800000, so it is fetched again. Otherwise the stored data is
	// displayed at once.
	private class CachedWeatherTask extends AsyncTask<String, Integer, WeatherEntity> {
		
		private Context context;
		private String latLng;
		public CachedWeatherTask(Context context, String local_latLng) {
			this.context = context;
			latLng = local_latLng;
		}

		@Override
        protected WeatherEntity doInBackground(String... params) {
			return ApplicationModules.getInstants().getWeatherData(getContext(), latLng);
		}
		
		@Override
		protected void onPostExecute(final WeatherEntity weatherResults) {
			// Cached data older than 30 minutes is fetched again
			if(weatherResults!=null) {
				// The background is set from the stored icon before the freshness check, so even
				// stale data gives the page its matching background while new data loads.
				mainActivity.setHomeBackground(
						WeatherUtils.getBackground(weatherResults.getCurrently().getIcon()));
				if((System.currentTimeMillis() - weatherResults.getUpdatedTime()) > 30*60*1000) {
					fetchWeather();
				}else
                    displayWeather(weatherResults);

			} else {
				fetchWeather();
				
			}
		}
		
	}
	// Looks up the same stored entry again and decides whether the network is needed. For example,
	// data saved 20 minutes ago is shown by CachedWeatherTask, because 20 is under 30, but a
	// pull-to-refresh here finds it older than 15 minutes and requests new data. Data 10 minutes
	// old is reused, and it is displayed only if nothing is on screen yet.
	private class WeatherLoadTask extends AsyncTask<String, Integer, WeatherEntity> {
		private Context context;
		private String latLng;

		double lng, lat;
		public WeatherLoadTask(Context context, String local_latLng, double longitude, double latitude) {
			this.context = context;
			latLng = local_latLng;
			lng = longitude;
			lat = latitude;
		}

		@Override
        protected WeatherEntity doInBackground(String... params) {
			return ApplicationModules.getInstants().getWeatherData(context, latLng);
		}
		
		@Override
		protected void onPostExecute(final WeatherEntity weatherResults) {
			// Stored data younger than 15 minutes is used; otherwise it is requested again
			if(weatherResults!=null) {
				if((System.currentTimeMillis() - weatherResults.getUpdatedTime()) < 15*60*1000) {
					DebugLog.loge("\nUse data in DB - "
									+ "Data updated: "
									+ UtilsLib.getDateTime(
									weatherResults.getUpdatedTime(),
									"dd-MM-yyyy HH:mm:ss"));
					if(weatherData==null) {
						displayWeather(weatherResults);
					}
					swipeRefresh.setRefreshing(false);
					mainActivity.notifyWeatherChanged(true);

					return;
				} else {
					// With a connection, the loading dialog appears and the request's outcome
					// arrives in onRequestSuccess or onRequestError. Offline, the default
					// background and a toast replace the update, and the spinner stops.
					if (WeatherUtils.isNetworkConnected(context)) {
						WeatherUtils.showProgressDialog(
								context,
								context.getString(R.string.alert_loading_data));
						weatherRequest.getWeatherData(lat, lng, 0);

					} else {
						mainActivity.setHomeBackground(R.drawable.bg1);
						swipeRefresh.setRefreshing(false);
						UtilsLib.showToast(context,
								context.getString(R.string.network_not_found));
					}
				}
			} else {
				if (WeatherUtils.isNetworkConnected(context)) {
					WeatherUtils.showProgressDialog(
							context,
							context.getString(R.string.alert_loading_data));
					weatherRequest.getWeatherData(lat, lng, 0);

				} else {
					mainActivity.setHomeBackground(R.drawable.bg1);
					swipeRefresh.setRefreshing(false);
					UtilsLib.showToast(context,
							context.getString(R.string.network_not_found));
				}
			}
		}

	}

	@Override

	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible while resumed, it tries the radar under the same
		// conditions as displayWeather. When it becomes visible before resuming, that is recorded
		// as pending. Once a change has been seen, hiding the page clears the resumed and pending
		// flags.
		if (isVisibleToUser && isResumed()) {

			userVisibleResumed = true;
			userVisiblePending = false;
			userVisibleChanged = true;
			
			if (pageIndex < 4) {
				if(!radarPageLoaded&&!radarLoading) {
					try {
						if(!skipRadarMap)
							showRadarMap();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (isVisibleToUser) {
			userVisibleResumed = false;
			userVisiblePending = true;
			userVisibleChanged = true;
		} else if (!isVisibleToUser && userVisibleChanged) {
			userVisiblePending = false;
			userVisibleResumed = false;
		}
	}


}
