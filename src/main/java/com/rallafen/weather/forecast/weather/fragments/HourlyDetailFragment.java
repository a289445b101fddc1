/*
 * Builds the detail screen that the hourly, daily and one-day views share. onCreateView inflates
 * the layout, reads the title and offset from the arguments, and shows a back icon and locks the
 * location in MainActivity. It then calls showData, which subclasses override to fill the list
 * their own way. RowAdapter knows only a row count and asks a RowBinder to fill each row, so every
 * screen brings its own binding over the same row layout through fillRow. Times are formatted at
 * offsetMillis, and temperatures arrive in Fahrenheit and are converted unless the user chose
 * Fahrenheit.
 */
package com.rallafen.weather.forecast.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.weather.DataHour;
import com.rallafen.weather.forecast.weather.util.AdManager;
import com.rallafen.weather.forecast.weather.util.TimeFormatUtils;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.AdPlacement;

import java.util.ArrayList;
import java.util.List;

/**
 * The hours of a place as the home page hands them over (KEY_HOURLY, KEY_OFFSET in ms,
 * KEY_ADDRESS_NAME), listed in the chosen units over the weather background. The daily and the
 * one-day screens share this screen. MainActivity's back handling restores the home page.
 */
public class HourlyDetailFragment extends BaseWeatherFragment {

    /**
     * The inflated screen, null until onCreateView runs; onBannerAdLoaded checks for it.
     */
    protected View rootView;
    protected RecyclerView detailList;
    protected TextView subtitleText;
    /**
     * The place's UTC offset in milliseconds, applied to every formatted time; subclasses may
     * replace it after creation.
     */
    protected int offsetMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather_detail, container, false);
        subtitleText = (TextView) rootView.findViewById(R.id.tv_detail_subtitle);
        detailList = (RecyclerView) rootView.findViewById(R.id.rv_detail);
        detailList.setLayoutManager(new LinearLayoutManager(getContext()));

        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.tv_detail_title)).setText(args.getString("KEY_ADDRESS_NAME"));
        // getInt gives 0 when KEY_OFFSET is absent, so times show at UTC unless a subclass sets
        // the offset.
        offsetMillis = args.getInt("KEY_OFFSET");
        // mainActivity is set only when attached to MainActivity; otherwise the back icon and the
        // location lock are skipped.
        if (mainActivity != null) {
            mainActivity.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_back));
            mainActivity.setLocationLocked(true);
        }
        // Runs only after the views and the offset are ready, because overrides use subtitleText,
        // detailList and offsetMillis.
        showData(args);
        // Places the banner now as well; MainActivity calls this again when its banner loads.
        onBannerAdLoaded();
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected void showData(Bundle args) {
        subtitleText.setText(R.string.detail_hourly_title);
        showHours((List<DataHour>) args.getSerializable("KEY_HOURLY"));
    }

    protected void showHours(final List<DataHour> hours) {
        // With an empty list, the background is shown without a weather icon.
        showBackground(hours.isEmpty() ? null : hours.get(0).getIcon());
        detailList.setAdapter(new RowAdapter(hours.size(), new RowBinder() {
            @Override
            public void bind(View row, int position) {
                DataHour hour = hours.get(position);
                // Hour times are epoch seconds; the formatters take milliseconds.
                long millis = hour.getTime() * 1000;
                // Gives a localized short day name and a time, for example "Mon 03:00 PM" with the
                // 12 hour setting or "Mon 15:00" without it.
                String time = TimeFormatUtils.formatLocalized(millis, offsetMillis, "EEE", getContext()) + " "
                        + TimeFormatUtils.formatTime(millis, offsetMillis, is12HourFormat() ? "hh:mm a" : "HH:mm");
                fillRow(row, time, hour.getIcon(), hour.getSummary(), formatTemperature(hour.getTemperature()),
                        hour.getPrecipProbability(), hour.getHumidity());
            }
        }));
    }

    // Hides the home pages behind the weather picture of the first item
    protected void showBackground(String icon) {
        if (mainActivity != null) {
            mainActivity.setDetailBackground(WeatherUtils.getBackground(icon));
        }
    }

    // The service sends Fahrenheit
    protected String formatTemperature(double fahrenheit) {
        // Rounded to a whole degree, so 72.6 °F with Fahrenheit on shows "73°".
        return Math.round(isFahrenheit() ? fahrenheit : WeatherUtils.toCelsius(fahrenheit)) + "\u00B0";
    }

    /**
     * Both probabilities are fractions from 0 to 1 shown as whole percents: 0.35 shows 35 and 0.8
     * shows 80.
     */
    protected void fillRow(View row, String time, String icon, String summary, String temperature,
                           double precipProbability, double humidity) {
        ((TextView) row.findViewById(R.id.tv_item_time)).setText(time);
        ((ImageView) row.findViewById(R.id.iv_item_icon)).setImageResource(WeatherUtils.getWeatherIcon(icon));
        ((TextView) row.findViewById(R.id.tv_item_summary)).setText(WeatherUtils.translateSummary(summary, getContext()));
        ((TextView) row.findViewById(R.id.tv_item_temp)).setText(temperature);
        ((TextView) row.findViewById(R.id.tv_item_rain)).setText(getString(R.string.detail_rain_humidity,
                Math.round(precipProbability * 100), Math.round(humidity * 100)));
    }

    // MainActivity calls this when its banner has loaded; the banner moves into this screen.
    public void onBannerAdLoaded() {
        if (rootView != null) {
            AdManager.showBannerAd((ViewGroup) rootView.findViewById(R.id.ll_ad_detail), AdPlacement.mainBannerAd);
        }
    }

    /**
     * Fills one row for a list position; each screen's anonymous binder reads its own list by that
     * index.
     */
    interface RowBinder {
        void bind(View row, int position);
    }

    /** Rows of item_weather_detail, each filled by the screen. */
    static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Fixed when the adapter is made; the binder's list must hold at least this many items.
         */
        private final int count;
        private final RowBinder binder;

        RowAdapter(int count, RowBinder binder) {
            this.count = count;
            this.binder = binder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather_detail, parent, false);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and no holder
            // fields are needed.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind goes through the binder, so a recycled row is refilled in full.
            binder.bind(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
