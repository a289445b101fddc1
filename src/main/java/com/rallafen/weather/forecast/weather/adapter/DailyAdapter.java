/*
 * Formats each day's epoch-second time as a short weekday and day/month in the place's zone, sets
 * the icon from WeatherUtils, and reports a tapped row's current position to the
 * ItemSelectListener.
 */
package com.rallafen.weather.forecast.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.weather.DataDay;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.ItemSelectListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The home page's row of days: weekday, date and icon of each day, in the place's time zone.
 * Choosing a day opens its details.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DayHolder> {
    private final Context context;
    private final List<DataDay> days;
    private final ItemSelectListener listener;
    /**
     * Each adapter has its own formatters, since their time zone is set per place; both follow the
     * device locale, so "EEE" may read "Mon" and "dd/MM" "05/03".
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());

    public DailyAdapter(Context context, List<DataDay> days, String timezoneId, ItemSelectListener listener) {
        this.context = context;
        this.days = days;
        this.listener = listener;
        // With no zone id the formatters keep the device's default zone; an id Java does not know
        // falls back to GMT.
        if (timezoneId != null) {
            dayFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DayHolder holder, int position) {
        DataDay day = days.get(position);
        // Times arrive in seconds and Date takes milliseconds.
        Date date = new Date(day.getTime() * 1000);
        holder.dayName.setText(dayFormat.format(date));
        holder.date.setText(dateFormat.format(date));
        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));
        // The position is read when tapped rather than when bound, so it stays right after rows
        // move; NO_POSITION can come through for a row being removed.
        holder.itemView.setOnClickListener(v -> listener.onListItemSelected(v, holder.getAdapterPosition(), false));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dayName;
        final TextView date;
        final ImageView icon;

        DayHolder(View view) {
            super(view);
            dayName = view.findViewById(R.id.tv_day_name);
            date = view.findViewById(R.id.tv_day_date);
            icon = view.findViewById(R.id.iv_day_icon);
        }
    }
}
