/*
 * Binds each hour's time, icon and temperature for a unit and clock style fixed by the caller, and
 * passes clicks and touches of a row to two separate listeners.
 */
package com.rallafen.weather.forecast.weather.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.weather.DataHour;
import com.rallafen.weather.forecast.weather.util.TimeFormatUtils;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.ItemTouchListener;
import com.rallafen.weather.forecast.weather.weather.WeatherItemClickListener;

import java.util.List;

/**
 * The home page's row of hours: time, icon and temperature of each hour.
 */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourHolder> {
    private final Context context;
    private final List<DataHour> hours;
    private final int offsetMillis;
    private final boolean fahrenheit;
    private final boolean is12Hour;
    private final WeatherItemClickListener clickListener;
    private final ItemTouchListener touchListener;

    public HourlyAdapter(Context context, List<DataHour> hours, int offsetMillis, boolean fahrenheit,
                         boolean is12Hour, WeatherItemClickListener clickListener,
                         ItemTouchListener touchListener) {
        this.context = context;
        this.hours = hours;
        this.offsetMillis = offsetMillis;
        this.fahrenheit = fahrenheit;
        this.is12Hour = is12Hour;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @NonNull
    @Override
    public HourHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HourHolder(LayoutInflater.from(context).inflate(R.layout.item_hourly, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final HourHolder holder, int position) {
        DataHour hour = hours.get(position);
        // Hour times are epoch seconds, made milliseconds here and shifted by offsetMillis in
        // TimeFormatUtils; "h a" gives text like "3 PM" and "HH:mm" "15:00".
        holder.time.setText(TimeFormatUtils.formatTime(hour.getTime() * 1000, offsetMillis,
                is12Hour ? "h a" : "HH:mm"));
        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));
        // Stored temperatures are in Fahrenheit: they show as they are when fahrenheit is set,
        // otherwise go through WeatherUtils.toCelsius, then round, so 20.6 shows as "21°".
        double temperature = fahrenheit ? hour.getTemperature() : WeatherUtils.toCelsius(hour.getTemperature());
        holder.temperature.setText(Math.round(temperature) + "°");
        // The click listener is told only the view, not which hour it shows.
        holder.itemView.setOnClickListener(v -> clickListener.onListItemClicked(v, false));
        // Returning false leaves the touch unconsumed so the click listener still fires; the touch
        // listener gets the row's position at touch time, which may be NO_POSITION while a row is
        // being removed.
        holder.itemView.setOnTouchListener((v, event) -> {
            touchListener.onListItemTouched(v, holder.getAdapterPosition());
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    static class HourHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final ImageView icon;
        final TextView temperature;

        HourHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_hour_time);
            icon = view.findViewById(R.id.iv_hour_icon);
            temperature = view.findViewById(R.id.tv_hour_temperature);
        }
    }
}
