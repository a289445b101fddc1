/*
 * Serializable search response: a key string and the list of matching address entities, which is
 * null until assigned.
 */
package com.rallafen.weather.forecast.weather.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
