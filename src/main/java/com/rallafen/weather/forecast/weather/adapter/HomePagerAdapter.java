package com.rallafen.weather.forecast.weather.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rallafen.weather.forecast.weather.fragments.HomeWeatherFragment;
import com.rallafen.weather.forecast.weather.models.location.Address;

import java.util.ArrayList;

/**
 * One HomeWeatherFragment per address. Page 0 shows the list's last item (the advertisement);
 * page p >= 1 shows item p - 1.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Address> addresses;
    private final SparseArray<HomeWeatherFragment> pages = new SparseArray<>();
    // A page asked to load before its view exists; loaded at the end of the next pager update.
    private int pendingPage = 0;

    public HomePagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
    }

    /**
     * Index in the address list of the item shown on a page.
     */
    public int getAddressPosition(int page) {
        return page == 0 ? addresses.size() - 1 : page - 1;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        HomeWeatherFragment page = pages.get(position);
        if (page != null) {
            return page;
        }
        Address address = addresses.get(getAddressPosition(position));
        return HomeWeatherFragment.newInstance(address, address.isCurrentAddress, position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        pages.put(position, (HomeWeatherFragment) page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (pages.get(position) == object) {
            pages.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (pendingPage >= 0) {
            int page = pendingPage;
            pendingPage = -1;
            updateWeather(page);
        }
    }

    /**
     * Binds the page to its address: sets the title and shows the stored or fetched weather.
     */
    public void updateWeather(int page) {
        if (page < 0 || page >= getCount()) {
            return;
        }
        HomeWeatherFragment fragment = pages.get(page);
        if (fragment == null || fragment.getView() == null) {
            pendingPage = page;
            return;
        }
        Address address = addresses.get(getAddressPosition(page));
        fragment.setAddress(address, address.isCurrentAddress);
    }

    /**
     * Fetches the page's weather again unless the stored copy is still fresh.
     */
    public void reloadWeather(int page) {
        HomeWeatherFragment fragment = pages.get(page);
        if (fragment != null && fragment.getView() != null) {
            fragment.onRefresh();
        }
    }

    /**
     * Puts the page's own background back after a detail screen.
     */
    public void resumePage(int page) {
        HomeWeatherFragment fragment = pages.get(page);
        if (fragment != null && fragment.getView() != null) {
            fragment.updateBackground();
        }
    }
}
