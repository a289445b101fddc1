/*
 * Keeps the screen's place list in memory and in Preference together: each add or remove writes
 * the whole list back and sets listChanged. Every way out goes through finishWithResult, which
 * reports that flag with any picked address. Searches go out through WeatherRequestSender and come
 * back through BaseActivity's onSuccess and onError to onLocationSuccess and onLocationFailed.
 */
package com.rallafen.weather.forecast.weather.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.database.ApplicationModules;
import com.rallafen.weather.forecast.weather.database.Preference;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.address.AddressLocation;
import com.rallafen.weather.forecast.weather.models.address.CurrentLocation;
import com.rallafen.weather.forecast.weather.models.location.Address;
import com.rallafen.weather.forecast.weather.network.RequestType;
import com.rallafen.weather.forecast.weather.network.WeatherApiUrls;
import com.rallafen.weather.forecast.weather.network.WeatherRequestSender;
import com.rallafen.weather.forecast.weather.util.JsonUtils;

import java.util.ArrayList;

/**
 * My locations: the current location (on or off) and the saved places. A typed name is searched
 * through the proxy's geocoding and a result added; a place is removed or picked. The result holds
 * KEY_ADDRESS_LIST_BE_CHANGED when the list changed and KEY_FORMATTED_ADDRESS for a picked place.
 */
public class MyLocationActivity extends BaseActivity {

    /**
     * Backs placeAdapter directly, so changes here show after notifyDataSetChanged; it holds only
     * saved places, never the current location.
     */
    private final ArrayList<Address> places = new ArrayList<>();
    /**
     * Parallel to resultAdapter's strings: both are cleared and appended together, so a clicked
     * result row's position is its index here.
     */
    private final ArrayList<AddressLocation> results = new ArrayList<>();
    private ArrayAdapter<Address> placeAdapter;
    private ArrayAdapter<String> resultAdapter;
    private ListView resultList;
    private EditText searchText;
    private TextView currentText;
    /**
     * Set by any add, remove or current-location toggle; once true it stays so until the screen
     * finishes, which makes the result RESULT_OK.
     */
    private boolean listChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        ((Toolbar) findViewById(R.id.toolbar_my_location)).setNavigationOnClickListener(v -> onBackPressed2());

        searchText = (EditText) findViewById(R.id.et_search_location);
        // Returning true consumes every editor action, whatever its id, and each one starts a
        // search.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        findViewById(R.id.btn_search_location).setOnClickListener(v -> search());

        resultList = (ListView) findViewById(R.id.lv_search_results);
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> addPlace(results.get(position)));

        currentText = (TextView) findViewById(R.id.tv_current_location);
        currentText.setOnClickListener(v -> pickCurrentAddress());
        CompoundButton currentSwitch = (CompoundButton) findViewById(R.id.sw_current_location);
        currentSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        // The switch decides whether the current place is listed first among the pages, so
        // toggling counts as a list change even though places is untouched.
        currentSwitch.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", checked, this);
            listChanged = true;
        });

        // ArrayAdapter would put each Address's toString in tv_location_name; getView overwrites
        // it with the formatted address and wires the row's remove button to its position.
        placeAdapter = new ArrayAdapter<Address>(this, R.layout.item_my_location, R.id.tv_location_name, places) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.tv_location_name)).setText(places.get(position).getFormatted_address());
                view.findViewById(R.id.btn_remove_location).setOnClickListener(v -> removePlace(position));
                return view;
            }
        };
        ListView placeList = (ListView) findViewById(R.id.lv_my_locations);
        placeList.setAdapter(placeAdapter);
        // Picking a saved place returns its formatted address; listChanged still goes along if
        // this visit added or removed something.
        placeList.setOnItemClickListener((parent, view, position, id) -> finishWithResult(places.get(position).getFormatted_address()));

        ArrayList<Address> saved = Preference.getAddressList(this);
        if (saved != null) {
            places.addAll(saved);
        }
        placeAdapter.notifyDataSetChanged();
        Address current = ApplicationModules.getCurrentAddress(this);
        // Falls back to the generic label when there is no current place or its address is null or
        // empty.
        currentText.setText(current != null && current.getFormatted_address() != null && !current.getFormatted_address().isEmpty()
                ? current.getFormatted_address() : getString(R.string.txt_current_location));
    }

    private void search() {
        String name = searchText.getText().toString().trim();
        // A blank or whitespace-only entry sends nothing.
        if (!name.isEmpty()) {
            new WeatherRequestSender().enqueueTypedRequest(WeatherApiUrls.getGeocodeUrl(name),
                    "GET_ADDRESS_BY_NAME", true, this, RequestType.LOCATION_REQUEST);
        }
    }

    /**
     * The geocode reply: its results that have a place on the map are listed to be added.
     */
    @Override
    public void onLocationSuccess(RequestType requestType, String response, String detail) {
        if (requestType != RequestType.LOCATION_REQUEST) {
            return;
        }
        // A reply that parses to null or has no results list leaves both lists empty, which hides
        // the list and shows the not-found toast.
        CurrentLocation found = JsonUtils.fromJson2(response, CurrentLocation.class);
        results.clear();
        resultAdapter.clear();
        if (found != null && found.getResults() != null) {
            for (AddressLocation result : found.getResults()) {
                // Results without coordinates are dropped because addPlace copies this geometry
                // into the saved place.
                if (result.getGeometry() != null && result.getGeometry().getLocation() != null) {
                    results.add(result);
                    resultAdapter.add(result.getFormatted_address());
                }
            }
        }
        resultList.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        if (results.isEmpty()) {
            Toast.makeText(this, R.string.msg_place_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocationFailed(RequestType requestType, int errorCode, String message) {
        super.onLocationFailed(requestType, errorCode, message);
        if (requestType == RequestType.LOCATION_REQUEST) {
            Toast.makeText(this, R.string.msg_search_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the result as a place and opens its page; a place already saved under that name is
     * only opened.
     */
    private void addPlace(AddressLocation result) {
        String name = result.getFormatted_address();
        // Matching ignores case: picking "Paris, France" while "paris, france" is saved reopens
        // the saved one and writes nothing, so no duplicate appears.
        for (Address place : places) {
            if (name.equalsIgnoreCase(place.getFormatted_address())) {
                finishWithResult(place.getFormatted_address());
                return;
            }
        }
        Address place = new Address();
        place.setFormatted_address(name);
        place.setGeometry(result.getGeometry());
        places.add(place);
        Preference.saveAddressList(this, places);
        listChanged = true;
        finishWithResult(name);
    }

    private void removePlace(int position) {
        // position comes from the row's getView binding; the list is saved before
        // notifyDataSetChanged redraws the rows.
        places.remove(position);
        Preference.saveAddressList(this, places);
        listChanged = true;
        placeAdapter.notifyDataSetChanged();
    }

    private void pickCurrentAddress() {
        Address current = ApplicationModules.getCurrentAddress(this);
        // Does nothing while the current-location switch is off or no current place has been
        // found; a found place with a null address returns no picked address.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this) && current != null) {
            finishWithResult(current.getFormatted_address());
        }
    }

    private void finishWithResult(String pickedAddress) {
        Intent data = new Intent();
        if (listChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        if (pickedAddress != null) {
            data.putExtra("KEY_FORMATTED_ADDRESS", pickedAddress);
        }
        // For example, back after toggling the switch gives RESULT_OK with only
        // KEY_ADDRESS_LIST_BE_CHANGED, while back with no change gives RESULT_CANCELED and an
        // empty intent.
        setResult(listChanged || pickedAddress != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onBackPressed2() {
        // Both the back key and the toolbar arrow end here, reporting changes without a picked
        // place.
        finishWithResult(null);
    }
}
