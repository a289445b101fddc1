package com.rallafen.weather.forecast.weather.util.radar;

import android.content.Context;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar layers the drop menu offers. A type is the overlay name the radar page knows; the
 * first one is the default.
 */
public class RadarTypeProvider {
    static final String[] TYPES = {"radar", "rain", "temp", "wind", "clouds"};
    static final int[] TITLES = {R.string.radar_type_radar, R.string.radar_type_rain,
            R.string.radar_type_temp, R.string.radar_type_wind, R.string.radar_type_clouds};

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            types.add(new RadarType(context.getString(TITLES[i]), TYPES[i],
                    R.drawable.ic_radar_type, R.drawable.ic_radar_type_active));
        }
        return types;
    }
}
