/*
 * Marker interface for screen-level views that adds nothing to MvpView.
 */
package com.rallafen.weather.forecast.weather.base;

public interface BaseView extends MvpView{
}
