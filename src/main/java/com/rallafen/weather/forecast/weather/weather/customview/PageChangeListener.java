/*
 * Reacts only to selection: the selected pager position goes straight to
 * HomePagerAdapter.updateWeather, and scroll progress and scroll-state changes do nothing.
 */
package com.rallafen.weather.forecast.weather.weather.customview;

import androidx.viewpager.widget.ViewPager;

import com.rallafen.weather.forecast.weather.adapter.HomePagerAdapter;
import com.rallafen.weather.forecast.weather.models.location.Address;

import java.util.ArrayList;

/**
 * On a page change, loads that page: HomeWeatherFragment.setAddress shows its address as the
 * title and its weather.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final HomePagerAdapter adapter;

    public PageChangeListener(ViewPager pager, HomePagerAdapter adapter, ArrayList<Address> addresses) {
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        // Runs on each change of the selected index, including page 0, and not on every scroll
        // frame.
        adapter.updateWeather(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
