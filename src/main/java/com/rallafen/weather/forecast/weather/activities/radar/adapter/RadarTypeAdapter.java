/*
 * Renders each radar map type as a row with a title and an icon, and highlights the row whose type
 * matches the selected type string. The adapter keeps the list it is given by reference, so the
 * owner can refill that list in place and the adapter shows the new contents. Tapping a row only
 * reports the bound RadarType to the listener; the owner must call setSelectedType to move the
 * highlight.
 */
package com.rallafen.weather.forecast.weather.activities.radar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.activities.radar.dropmenu.OnRadarTypeSelectedListener;
import com.rallafen.weather.forecast.weather.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.TypeViewHolder> {
    private Context context;
    private List<RadarType> radarTypes;
    /**
     * Compared with each RadarType.type ignoring case, so "Rain" and "rain" select the same row,
     * and a null value matches no row.
     */
    private String selectedType;
    private OnRadarTypeSelectedListener listener;

    public RadarTypeAdapter(Context ctx, List<RadarType> radarTypes, OnRadarTypeSelectedListener listener, String selectedType) {
        this.context = ctx;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public RadarTypeAdapter.TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeAdapter.TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarTypeAdapter.TypeViewHolder holder, final int position) {
        final RadarType item = radarTypes.get(position);
        holder.title.setText(item.title);
        // Both branches set the icon, background and text colour, so a recycled row never keeps
        // the look of the row it showed before.
        if (item.type.equalsIgnoreCase(selectedType)) {
            holder.icon.setImageResource(item.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.icon.setImageResource(item.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));

        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler is replaced on every bind, so it always reports the item
                // currently shown in this holder.
                listener.onRadarTypeSelected(item);
            }
        });
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds every row, because both the old and the new highlighted row must change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }


    public class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ViewGroup container;

        public TypeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            icon = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
