// Stand-in for the maker's exit-ad library (not served): no exit ad is ever shown, so showExitAd answers false.
package com.rallafen.lib;

import android.app.Activity;

public class ExitHelper {
    private static volatile boolean exitReady = false;

    /** Would show the exit screen; there is none, so the caller finishes by its own dialog. */
    public static boolean showExitAd(Activity activity, int style, String exitData, String appInfo) {
        return false;
    }

    public static boolean isExitReady() {
        return exitReady;
    }

    public static void setExitReady(boolean ready) {
        exitReady = ready;
    }
}
