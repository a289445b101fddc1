/*
 * Creates and shows Google Mobile Ads banners and interstitials. Each factory picks an ad unit id,
 * using a test id in debug builds for most of them. It then sets the size and optional listener,
 * hides banner views, and starts loading with buildAdRequest. In debug builds that request
 * registers this device as a test device through its hashed id. showBannerAd later moves a created
 * banner into a container.
 */
package com.rallafen.weather.forecast.weather.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Quản lý các loại quảng cáo trên app đẻ hiển thị theo đúng các UI
 */
public class AdManager {
    /**
     * A plain request built once when the class loads, without test device registration.
     */
    public static final AdRequest adRequest = new AdRequest.Builder().build();

    public static AdRequest buildAdRequest(Context context){
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppConfig.isDebug){
            builder.addTestDevice(getHashedDeviceId(context));
        }
        return builder.build();
    }

    public static AdSize getAdSize(Context context, Display display){
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Width in dp = pixels / density: 1080 / 2.75 = 392 after truncation.
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static AdView createBannerAd(Context context, Display display, String adId, AdListener listener){
        if(context == null){
            return null;
        }
        String id = adId;
        if (AppConfig.isDebug){
            id = context.getString(R.string.banner_test_id);
        }
        // Built on the application context, while the other factories use the context they are
        // given.
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(getAdSize(context, display));
        adView.setAdUnitId(id);
        if (listener != null){
            adView.setAdListener(listener);
        }
        // Banners start GONE; showBannerAd makes the container visible but leaves the ad view's
        // own visibility unchanged.
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Uses adId unchanged, including in debug builds.
     */
    public static AdView createLargeBannerAd(Context context, String adId,AdListener listener){
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adId);
        if (listener != null){
            adView.setAdListener(listener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static AdView createMediumBannerAd(Context context, AdListener listener){
        String id = context.getString(R.string.banner_medium_ad_weather_news);
        if (AppConfig.isDebug){
            id = context.getString(R.string.banner_test_id);
        }
        // Delegates to createLargeBannerAd, so the result has LARGE_BANNER size.
        AdView adView = createLargeBannerAd(context, id, listener);
        return adView;
    }

    public static AdView createMediumRectangleAd(Context context, String adId, AdListener listener){
        if(context == null){
            return null;
        }
        String id = adId;
        if (AppConfig.isDebug){
            id = context.getString(R.string.banner_test_id);
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(id);
        if (listener != null){
            adView.setAdListener(listener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static InterstitialAd createInterstitialAd(Context context, String adId, AdListener listener){
        InterstitialAd adInterstitial = new InterstitialAd(context);
        if (AppConfig.isDebug){
            // In debug builds the interstitial test id replaces adId.
            adInterstitial.setAdUnitId(context.getString(R.string.interstitial_test_id));
        }else {
            adInterstitial.setAdUnitId(adId);
        }

        if (listener != null){
            adInterstitial.setAdListener(listener);
        }
        adInterstitial.loadAd(buildAdRequest(context));
        return adInterstitial;
    }

    /**
     * Hiển thị quảng cáo
     * @param adContainer: View chứa quảng cáo.
     * @param adView: view quảng cáo.
     */
    public static void showBannerAd(ViewGroup adContainer, AdView adView){
        try {
            // When ads are turned off or adView is null, the container is left as it is.
            if (AppConfig.showAds && adView != null){
                /**
                 * Kiểm tra nếu adView đã được add thì xóa nó đi
                 */
                if(adView.getParent()!=null)
                    ((ViewGroup)adView.getParent()).removeAllViews();

                // The container is cleared before adding, so it holds only this banner.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }catch (Exception ex){

        }

    }


    /**
     * Sinh ra id từ mã android_id phục vụ test quảng cáo google ads.
     */
    @SuppressWarnings("deprecation")
    public static String getHashedDeviceId(Context context) {
        try {
            String android_id = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Hashes the device's ANDROID_ID with MD5.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(android_id.getBytes());
            byte[] bytes = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps signed bytes to 0–255, so -1 becomes ff; the padding loop
                // turns 10 into 0a, giving 32 hex digits from the 16-byte digest.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }

            // The hex string is uppercased before it is returned.
            return sb.toString().toUpperCase();
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }
}
