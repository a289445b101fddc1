package com.rallafen.weather.forecast.weather.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rallafen.weather.forecast.weather.weather.notifiers.UpdateNotifier;

/**
 * The ads the screens share (loaded once, shown where needed) and the minute tick of the open
 * pages' clocks.
 */
public class AdPlacement {
    /** Banner of the home screen. */
    public static AdView mainBannerAd;
    /** Medium rectangle of the exit dialog. */
    public static AdView dialogBannerAd;
    /** Medium rectangle of the pages: the ad page and the bottom of the weather pages. */
    public static AdView pageBannerAd;
    /** Banner of the radar screen. */
    public static AdView bannerAdView;
    /** The interstitial behind the gift icon. */
    public static InterstitialAd giftInterstitialAd;
    /** What the exit screen shows, when the exit helper has any. */
    public static String exitAppData;
    /** The lock screen prompt has been shown; cleared when the lock button is tapped. */
    public static boolean lockPromptShown = false;

    /**
     * Called on each minute tick while the home screen is open.
     */
    public static class ClockTicker {
        /** Tells the registered OnUpdateListeners (the open pages) to move their clocks. */
        public static void tick() {
            UpdateNotifier.notifyUpdate();
        }
    }
}
