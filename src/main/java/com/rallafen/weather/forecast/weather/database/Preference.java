package com.rallafen.weather.forecast.weather.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.rallafen.weather.forecast.weather.models.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the user saved, in their order (the current location is not among them).
 */
public class Preference {

    /** The saved places, or null when none were ever saved. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAddressList(Context context) {
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST",
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    public static void saveAddressList(Context context, List<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, "KEY_ADDRESS_LIST", context);
    }
}
