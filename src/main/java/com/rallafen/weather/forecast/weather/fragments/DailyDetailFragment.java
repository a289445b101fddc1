package com.rallafen.weather.forecast.weather.fragments;

import android.os.Bundle;
import android.view.View;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.util.TimeFormatUtils;

import java.util.List;
import java.util.TimeZone;

/**
 * The days of a place as the home page hands them over (KEY_DAY, KEY_TIMEZONE and the arguments
 * of HourlyDetailFragment), with each day's high and low.
 */
public class DailyDetailFragment extends HourlyDetailFragment {

    @Override
    @SuppressWarnings("unchecked")
    protected void showData(Bundle args) {
        subtitleText.setText(R.string.detail_daily_title);
        final List<DataDay> days = (List<DataDay>) args.getSerializable("KEY_DAY");
        // Each day starts at midnight in the place's zone: named there, as on the home page
        final String zone = args.getString("KEY_TIMEZONE");
        showBackground(days.isEmpty() ? null : days.get(0).getIcon());
        detailList.setAdapter(new RowAdapter(days.size(), new RowBinder() {
            @Override
            public void bind(View row, int position) {
                DataDay day = days.get(position);
                long millis = day.getTime() * 1000;
                int offset = zone == null ? offsetMillis : TimeZone.getTimeZone(zone).getOffset(millis);
                String date = TimeFormatUtils.formatLocalized(millis, offset, "EEEE", getContext()) + " "
                        + TimeFormatUtils.formatDate(millis, offset, getContext());
                fillRow(row, date, day.getIcon(), day.getSummary(), formatTemperature(day.getTemperatureMax())
                        + " / " + formatTemperature(day.getTemperatureMin()), day.getPrecipProbability(), day.getHumidity());
            }
        }));
    }
}
