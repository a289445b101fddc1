/*
 * Builds a two-column menu of radar map types inside a custom frame view. The constructor inflates
 * the layout, loads the provided types and the saved choice, and then wires the adapter. Taps come
 * back through onRadarTypeSelected, which persists the choice, moves the highlight and forwards
 * the type to the outer RadarTypeListener, but only while the network is reachable.
 */
package com.rallafen.weather.forecast.weather.activities.radar.dropmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.activities.radar.RadarTypeListener;
import com.rallafen.weather.forecast.weather.activities.radar.adapter.RadarTypeAdapter;
import com.rallafen.weather.forecast.weather.base.BaseCustomView;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.radar.RadarType;
import com.rallafen.weather.forecast.weather.util.radar.RadarTypeProvider;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu lựa chọn loại bản đồ radar
 */
public class RadarDropMenu extends BaseCustomView implements OnRadarTypeSelectedListener {
    private View dropView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    /**
     * The same list object is handed to the adapter, so loadRadarTypes clears and refills it
     * rather than replacing it.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";

    private RadarTypeListener listener;
    private Context context;

    public RadarDropMenu(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        // The context must be stored before initViews runs, because inflating and loading both
        // read this field.
        this.context = context;
        initViews();
    }

    private void loadRadarTypes() {
        this.radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        this.selectedType = PreferenceHelper.getRadarType(context);
        // When no type has been saved, the first provided type becomes the default and is saved,
        // so later reads return it.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    public void initViews() {
        this.dropView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        this.addView(dropView);
        // Loading runs before setupView because the new adapter receives the selectedType value
        // current at that moment.
        loadRadarTypes();
        setupView();
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Without a connection the tap is refused with a toast, and the selection, the preference
        // and the outer listener are left unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        this.selectedType = type.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        this.listener.onRadarTypeSelected(type);
    }

    @Override
    protected void setupView() {

        adapter = new RadarTypeAdapter(context, radarTypes, this, this.selectedType);
        this.recyclerView = (RecyclerView) dropView.findViewById(R.id.rv_drop_menu);
        // Lays the types out two per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
}
