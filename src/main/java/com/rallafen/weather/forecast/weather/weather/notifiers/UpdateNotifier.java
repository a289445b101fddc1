/*
 * Holds a static list of OnUpdateListeners that AdPlacement.ClockTicker.tick notifies each minute;
 * duplicates are ignored and the listeners are called in the order they registered. Every change
 * to the list and the copy taken for notifying holds the class lock.
 */
package com.rallafen.weather.forecast.weather.weather.notifiers;

import com.rallafen.weather.forecast.weather.weather.listeners.update.OnUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered OnUpdateListeners and tells each of them to update.
 */
public class UpdateNotifier {
    private static final List<OnUpdateListener> listeners = new ArrayList<>();

    public static synchronized void register(OnUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(OnUpdateListener listener) {
        listeners.remove(listener);
    }

    public static void notifyUpdate() {
        List<OnUpdateListener> copy;
        synchronized (UpdateNotifier.class) {
            // The list is copied under the lock and the listeners are called after it is released,
            // so onUpdate may change the registrations safely.
            copy = new ArrayList<>(listeners);
        }
        for (OnUpdateListener listener : copy) {
            listener.onUpdate();
        }
    }
}
