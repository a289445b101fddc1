/*
 * Fixed list of fifteen country name strings in alphabetical order; one entry uses an underscore
 * instead of a space.
 */
package com.rallafen.weather.forecast.weather.util;

public interface CountryNames {
    /**
     * As an interface field, this array is implicitly public, static and final, so the reference
     * cannot be reassigned.
     */
    public final static String[] countries = new String[]{
            "Brazil",
            "China",
            "France",
            "Germany",
            "Indonesia",
            "Korea_South",
            "Malaysia",
            "Mexico",
            "Portugal",
            "Russia",
            "Spain",
            "Sweden",
            "Thailand",
            "Turkey",
            "Vietnam"
    };
}
