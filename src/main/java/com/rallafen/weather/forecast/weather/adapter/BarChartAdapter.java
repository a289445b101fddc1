/*
 * Sizes each day's bar from the item's progress over progressMax, between MIN_BAR_DP and
 * MAX_BAR_DP, and labels it with the high and low; the adapter reads the caller's list in place.
 */
package com.rallafen.weather.forecast.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.BarChartItem;

import java.util.List;

/**
 * The daily temperature bars: each day's high above and low below a bar whose height is the
 * day's span against the largest span.
 */
public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarHolder> {
    private static final int MIN_BAR_DP = 8;
    private static final int MAX_BAR_DP = 80;
    private final Context context;
    private final List<BarChartItem> items;

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public BarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BarHolder(LayoutInflater.from(context).inflate(R.layout.item_bar_chart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BarHolder holder, int position) {
        BarChartItem item = items.get(position);
        holder.max.setText(item.max + "°");
        holder.min.setText(item.min + "°");
        // A zero or negative progressMax gives share 0, so every bar sits at the minimum instead
        // of dividing by zero.
        float share = item.progressMax > 0 ? (float) item.progress / item.progressMax : 0f;
        float density = context.getResources().getDisplayMetrics().density;
        // Heights are in dp scaled to pixels: progress 5 of 10 gives 8 + 0.5 × 72 = 44 dp, which
        // is 88 px at density 2.
        holder.bar.getLayoutParams().height = Math.round((MIN_BAR_DP + share * (MAX_BAR_DP - MIN_BAR_DP)) * density);
        // The height is changed on the existing layout params, so a relayout is needed for a
        // recycled row to take it.
        holder.bar.requestLayout();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class BarHolder extends RecyclerView.ViewHolder {
        final TextView max;
        final View bar;
        final TextView min;

        BarHolder(View view) {
            super(view);
            max = view.findViewById(R.id.tv_bar_max);
            bar = view.findViewById(R.id.view_bar);
            min = view.findViewById(R.id.tv_bar_min);
        }
    }
}
