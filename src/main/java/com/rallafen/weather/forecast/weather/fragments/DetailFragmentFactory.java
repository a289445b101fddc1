/*
 * Shows one day of a place, chosen by that day's start time. newInstance packs the place and time
 * into the arguments, and showData, called from HourlyDetailFragment's onCreateView, starts an
 * hourly request. onRequestSuccess then picks the matching day and its hours out of the answer and
 * fills the shared detail screen. An answer counts only if its extra equals the stored time as a
 * string, so answers for other request types or other days are dropped. Until then the progress
 * bar shows over an iconless background, and an empty or unreadable answer ends in onRequestError,
 * which hides the bar and shows a failure text.
 */
package com.rallafen.weather.forecast.weather.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.models.weather.DataHour;
import com.rallafen.weather.forecast.weather.models.weather.WeatherEntity;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherRequester;
import com.rallafen.weather.forecast.weather.util.TimeFormatUtils;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a place: asks the service for that day (the WEATHER_REQUEST_HOURLY request, answered
 * with the time as its tag) and shows the day's high, low, sun times and its hours.
 */
public class DetailFragmentFactory extends HourlyDetailFragment {

    /**
     * One day in seconds (86400); hours are kept when they fall in the half-open range from the
     * day's start to start plus this.
     */
    private static final long DAY_SECONDS = 24 * 3600;
    /**
     * The asked day's start in epoch seconds, kept so answers can be matched to it and the day
     * picked from them.
     */
    private long time;

    /**
     * @param time the day's start, in epoch seconds
     */
    public static DetailFragmentFactory newInstance(String address, String timezone, double lat, double lng, long time) {
        // No KEY_OFFSET is put, so offsetMillis reads 0 in onCreateView until the answer's offset
        // replaces it.
        DetailFragmentFactory fragment = new DetailFragmentFactory();
        Bundle args = new Bundle();
        args.putString("KEY_ADDRESS_NAME", address);
        args.putString("KEY_TIMEZONE", timezone);
        args.putDouble("KEY_LAT", lat);
        args.putDouble("KEY_LNG", lng);
        args.putLong("KEY_TIME", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showData(Bundle args) {
        // Set before the request starts, because onRequestSuccess compares the answer's extra
        // against it.
        time = args.getLong("KEY_TIME");
        showBackground(null);
        rootView.findViewById(R.id.pb_detail).setVisibility(View.VISIBLE);
        new WeatherRequester(this).fetchWeatherHourly(args.getDouble("KEY_LAT"), args.getDouble("KEY_LNG"), time);
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String result, String extra) {
        // For example, a fragment asking for 1700086400 ignores an answer tagged "1700000000".
        if (!requestType.equals(RequestType.WEATHER_REQUEST_HOURLY) || !String.valueOf(time).equals(extra)) {
            return;
        }
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(result);
        // An unparsable answer (null entity) or one with no days is handled like a failed request,
        // with status -1 and an empty message.
        if (entity == null || entity.getDaily().getData().isEmpty()) {
            onRequestError(requestType, -1, "");
            return;
        }
        rootView.findViewById(R.id.pb_detail).setVisibility(View.GONE);
        // If the offset is missing or not a number, offsetMillis keeps its earlier value; "5.5"
        // gives 19800000 ms.
        try {
            // The offset is in hours and may be fractional, e.g. "5.5"
            offsetMillis = (int) (3600000 * Float.parseFloat(entity.getOffset()));
        } catch (Exception ignored) {
        }
        // The last day starting at or before the asked time, and its hours
        DataDay day = entity.getDaily().getData().get(0);
        // The scan overwrites on each match, so it keeps the last day in list order starting at or
        // before time. With days at 0, 86400 and 172800 and a time of 100000, it ends on 86400. If
        // every day starts later than time, the first day stays.
        for (DataDay item : entity.getDaily().getData()) {
            if (item.getTime() <= time) {
                day = item;
            }
        }
        List<DataHour> hours = new ArrayList<>();
        for (DataHour hour : entity.getHourly().getData()) {
            // An hour that starts exactly at the next day's start belongs to that next day.
            if (hour.getTime() >= day.getTime() && hour.getTime() < day.getTime() + DAY_SECONDS) {
                hours.add(hour);
            }
        }
        // When no hour falls inside the chosen day, every hour of the answer is listed instead.
        if (hours.isEmpty()) {
            hours = entity.getHourly().getData();
        }

        // Day times are epoch seconds, while the formatters take milliseconds.
        long millis = day.getTime() * 1000;
        subtitleText.setText(TimeFormatUtils.formatLocalized(millis, offsetMillis, "EEEE", getContext()) + " "
                + TimeFormatUtils.formatDate(millis, offsetMillis, getContext()) + "\n"
                + WeatherUtils.translateSummary(day.getSummary(), getContext()));
        // Sunrise and sunset follow the 12/24 hour setting as it stands when the answer arrives.
        String pattern = is12HourFormat() ? "hh:mm a" : "HH:mm";
        TextView infoText = (TextView) rootView.findViewById(R.id.tv_detail_info);
        infoText.setText(getString(R.string.detail_day_info,
                formatTemperature(day.getTemperatureMax()), formatTemperature(day.getTemperatureMin()),
                TimeFormatUtils.formatTime(day.getSunriseTime() * 1000, offsetMillis, pattern),
                TimeFormatUtils.formatTime(day.getSunsetTime() * 1000, offsetMillis, pattern)));
        infoText.setVisibility(View.VISIBLE);
        showHours(hours);
        // The background is set last, replacing the iconless one from showData and the first
        // hour's icon set by showHours.
        showBackground(day.getIcon());
    }

    @Override
    public void onRequestError(RequestType requestType, int status, String message) {
        super.onRequestError(requestType, status, message);
        // The views are touched only once they exist; the super call has already logged the
        // failure.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY) && rootView != null) {
            rootView.findViewById(R.id.pb_detail).setVisibility(View.GONE);
            subtitleText.setText(R.string.detail_day_failed);
        }
    }
}
