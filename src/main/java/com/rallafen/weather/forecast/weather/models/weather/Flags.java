/*
 * Serializable holder for a units string and a list of source names; both are null until set, and
 * getSources returns the stored list itself.
 */
package com.rallafen.weather.forecast.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Flags implements Serializable {
    private String units;
    private ArrayList<String> sources;

    public ArrayList<String> getSources() {
        return sources;
    }

    public String getUnits() {
        return units;
    }

    public void setSources(ArrayList<String> sources) {
        this.sources = sources;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
