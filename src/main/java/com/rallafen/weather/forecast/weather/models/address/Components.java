/*
 * Address component: long and short names plus an initially empty list of type strings.
 */
package com.rallafen.weather.forecast.weather.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<String>();
}
