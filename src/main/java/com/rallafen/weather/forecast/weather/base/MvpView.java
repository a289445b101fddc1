/*
 * Empty marker type; BasePresenter bounds its view type by it.
 */
package com.rallafen.weather.forecast.weather.base;

public interface MvpView {
}
