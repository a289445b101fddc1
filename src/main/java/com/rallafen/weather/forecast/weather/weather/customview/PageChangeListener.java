package com.rallafen.weather.forecast.weather.weather.customview;

import androidx.viewpager.widget.ViewPager;

import com.rallafen.weather.forecast.weather.MainActivity;
import com.rallafen.weather.forecast.weather.adapter.HomePagerAdapter;
import com.rallafen.weather.forecast.weather.models.location.Address;

import java.util.ArrayList;

/**
 * On a page change, shows that page's address as the title and loads the page's weather.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final HomePagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PageChangeListener(ViewPager pager, HomePagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageSelected(int position) {
        int index = adapter.getAddressPosition(position);
        if (index >= 0 && index < addresses.size() && pager.getContext() instanceof MainActivity) {
            String name = addresses.get(index).getFormatted_address();
            if (name != null && !name.isEmpty()) {
                ((MainActivity) pager.getContext()).setTitle(name);
            }
        }
        adapter.updateWeather(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
