package com.rallafen.weather.forecast.weather.base;

/**
 * A base layout view that represents a specific part of a screen.
 */
public interface MvpLayoutView extends BaseView {
}
