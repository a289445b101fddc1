/*
 * Holds a static, process-wide list of OnRefreshListeners: each listener is added at most once,
 * removed by equality, and notified in the order it was registered. Changes to the list and the
 * copy taken for notifying are synchronized on the class.
 */
package com.rallafen.weather.forecast.weather.weather.notifiers;

import com.rallafen.weather.forecast.weather.weather.listeners.refresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered OnRefreshListeners and tells each of them to refresh.
 */
public class RefreshNotifier {
    private static final List<OnRefreshListener> listeners = new ArrayList<>();

    public static synchronized void register(OnRefreshListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(OnRefreshListener listener) {
        listeners.remove(listener);
    }

    public static void notifyRefresh() {
        List<OnRefreshListener> copy;
        synchronized (RefreshNotifier.class) {
            // The callbacks run on a snapshot outside the lock, so a listener may register or
            // unregister during onRefresh without breaking the loop.
            copy = new ArrayList<>(listeners);
        }
        for (OnRefreshListener listener : copy) {
            listener.onRefresh();
        }
    }
}
