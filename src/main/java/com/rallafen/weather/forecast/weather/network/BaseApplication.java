/*
 * Application subclass holding a static reference to itself, a global active flag and one lazily
 * built Volley request queue that the network classes share. onCreate stores the instance,
 * installs MultiDex, then sets up and refreshes the widgets, catching each step's exceptions so
 * that startup continues.
 */
package com.rallafen.weather.forecast.weather.network;

import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.rallafen.weather.forecast.weather.widgets.WidgetHelper;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = "BaseApplication";
    private static BaseApplication instance;
    private static boolean isActive = true;

    private RequestQueue requestQueue;

    public static boolean isActive() {
        return isActive;
    }

    public static void activate() {
        isActive = true;
    }

    public static void deactivate() {
        isActive = false;
    }

    /**
     * Normally returns the instance saved in onCreate; the null branch only matters for a call
     * made before the application has been created.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // Built on first use from the application context, so the one queue outlives any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MultiDex.install(this);

        // Setup and update are wrapped separately so that a failure in setup still lets the update
        // run.
        try {
            WidgetHelper.setupWidgets(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WidgetHelper.updateWidgets(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // remove allocated memory if possible
        Runtime.getRuntime()
                .gc();
    }
}
