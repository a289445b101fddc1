/*
 * Shows a weather radar map in a WebView centred on coordinates from the launching intent, with an
 * overlay type picked from a drop menu and a banner ad below it. onCreate reads the stored overlay
 * type and the intent extras, lets RadarPresenter push the address into the title, starts the
 * banner ad chain, and loads the map page. After that, position, overlay and metric changes are
 * sent into the loaded page as javascript: URLs instead of reloading it. A shared Handler runs a
 * 90-second load timeout that is restarted on each page start and cancelled on finish, while
 * pageLoaded lets the progress panel give way to the page once per load.
 */
package com.rallafen.weather.forecast.weather.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;
import com.rallafen.weather.forecast.weather.AppConfig;
import com.rallafen.weather.forecast.weather.activities.radar.dropmenu.RadarDropMenu;
import com.rallafen.weather.forecast.weather.base.BaseActivity;
import com.rallafen.weather.forecast.weather.database.PreferenceHelper;
import com.rallafen.weather.forecast.weather.models.AppSettings;
import com.rallafen.weather.forecast.weather.models.radar.RadarType;
import com.rallafen.weather.forecast.weather.util.AdManager;
import com.rallafen.weather.forecast.weather.util.radar.RadarHelper;
import com.rallafen.weather.forecast.weather.weather.AdPlacement;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;

    /**
     * Created in onCreate from the intent values and cleared in onDestroy.
     */
    private RadarPresenter presenter;
    /**
     * Rebuilt each time the menu opens; hideDropMenu removes it from its frame.
     */
    private RadarDropMenu dropMenuView;
    /**
     * Tracks whether the drop menu is shown; toggleDropMenu flips it and onRadarTypeSelected
     * resets it to false so the next tap opens the menu again.
     */
    private boolean menuOpen = false;

    private String addressName;
    /**
     * Latitude and longitude stay 0.0 unless the intent carries ADDRESS_NAME; setCoordinates
     * overwrites them, and loadRadarPage and onReload read them.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private Context context;


    /**
     * Created lazily by restartLoadTimeout or onPageFinished, whichever runs first; it holds the
     * pending loadTimeoutTask.
     */
    private Handler handler;
    /**
     * Set by the first onPageFinished of a page and cleared by onPageStarted, so showContent runs
     * once for each page load.
     */
    private boolean pageLoaded = false;
    /**
     * Current overlay key, read from preferences in onCreate and replaced on each menu selection;
     * setCoordinates reapplies it after moving the map.
     */
    private String overlayType = RadarHelper.DEFAULT_TYPE;

    /**
     * Builds a banner for adId into the static AdPlacement.bannerAdView slot and shows it in
     * llAdsRadar once loaded. On failure it moves to the next id: from retryCount 0, the first
     * failure sets 1 and loads retry_1, the second sets 2 and loads retry_2, and the third resets
     * it to 0 and stops, so one chain tries at most three ids.
     */
    private void loadBannerAd(String adId) {

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        if (AppConfig.adsEnabled) {
            AdPlacement.bannerAdView = AdManager.createBannerAd(getActivityContext(), defaultDisplay, adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if (AdPlacement.bannerAdView != null) {
                        AdPlacement.bannerAdView.setVisibility(View.GONE);
                    }

                    DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerAdsradar: " + retryCount + "\n---");
                    if (retryCount < 2) {
                        // The failed banner is detached from its parent before the static
                        // reference is replaced, so the old view does not stay in the layout.
                        if (AdPlacement.bannerAdView != null && AdPlacement.bannerAdView.getParent() != null) {
                            ((ViewGroup) (AdPlacement.bannerAdView.getParent())).removeView(AdPlacement.bannerAdView);
                        }
                        retryCount++;
                        if (retryCount == 1) {
                            loadBannerAd(getString(R.string.banner_radar_retry_1));
                        } else if (retryCount == 2) {
                            loadBannerAd(getString(R.string.banner_radar_retry_2));
                        }
                    } else {
                        retryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // A success ends the chain, so a later loadFirstBannerAd counts failures from
                    // zero again.
                    retryCount = 0;
                    if (AdPlacement.bannerAdView != null) {
                        AdPlacement.bannerAdView.setVisibility(View.VISIBLE);
                    }
                    AdManager.showBannerAd(llAdsRadar, AdPlacement.bannerAdView);
                }
            });
        }
    }


    /**
     * Coordinates are read only when ADDRESS_NAME is present, and a missing lat or lng extra falls
     * back to 0.0. Without it addressName stays null and RadarPresenter skips showAddress.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
                latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0.0d);
                longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0.0d);
            }
        }
    }

    /**
     * Called from RadarPresenter.refresh; besides the address it fills the type label from the
     * stored radar type preference.
     */
    @Override
    public void showAddress(String address) {
        tvAddressRadar.setText(address);
        tvTypeRadar.setText(RadarHelper.getTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * Receives the unit settings built by RadarPresenter.loadSettings and leaves the screen
     * unchanged.
     */
    @Override
    public void applySettings(AppSettings settings) {
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    /**
     * Order matters. overlayType and the intent extras must be set before loadRadarPage
     * builds the URL from them. presenter.refresh calls showAddress, which needs the views bound
     * by ButterKnife.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        overlayType = PreferenceHelper.getRadarType(context);
        readIntentExtras();
        presenter = new RadarPresenter(context, addressName, latitude, longitude);
        presenter.attachView(this);
        presenter.refresh();

        loadFirstBannerAd();

        loadRadarPage();
        // Sets the type label from overlayType, which also covers launches without an address,
        // where showAddress never ran.
        tvTypeRadar.setText(RadarHelper.getTitle(context, overlayType));


    }

    /**
     * All steps share one try so a failure in any of them cannot keep super.onDestroy from
     * running; the timeout is removed before the WebView is destroyed so it cannot act on it
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        try {
            webViewRadar.stopLoading();
            if (handler != null)
                handler.removeCallbacks(loadTimeoutTask);
            webViewRadar.destroy();
            // The static banner was built on this activity.
            if (AdPlacement.bannerAdView != null) {
                AdPlacement.bannerAdView.destroy();
                AdPlacement.bannerAdView = null;
            }
            this.presenter.clear();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Does not reload the page: it recentres the loaded map on the stored coordinates and
     * reapplies the current overlay and metric by script.
     */
    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        setCoordinates(latitude, longitude);
    }

    /**
     * Builds the page URL from latitude, longitude, the overlay name for overlayType and extra
     * parameters from RadarHelper, then installs the clients that drive the progress panel.
     * JavaScript is enabled here because setCoordinates, changeLayer and changeMetric all steer
     * the page through javascript: URLs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        String url = "https://radar.weather-app.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude +
                "&overlay=" + RadarHelper.getOverlay(overlayType) + RadarHelper.getUrlParams(getActivityContext(), overlayType);
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // For progress 45 this shows "45%"; the %% writes the literal percent sign.
                    // Failures while setting the text are ignored.
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception ignored) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            private void showContent() {
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                try {
                    // The handler is created here as well in case onPageStarted has not created it
                    // yet; removing the timeout keeps a finished page from being stopped later.
                    if (handler == null)
                        handler = new Handler();
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception e) {
                }
                if (!pageLoaded) {
                    pageLoaded = true;
                    // Posting with zero delay runs showContent on a later turn of the main looper
                    // instead of inside this callback.
                    handler.postDelayed(() -> showContent(), 0);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The web view stays hidden until showContent runs after this page finishes. The
                // timeout task hides the progress panel but does not show the web view.
                pageLoaded = false;
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                restartLoadTimeout();
            }

            // Resource and HTTP errors are only logged; hiding the progress panel is left to
            // onPageFinished or the timeout.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The default implementation cancels the request on certificate errors
                super.onReceivedSslError(view, handler, error);

            }

        });
    }

    // Stops a page load that takes too long
    Runnable loadTimeoutTask = new Runnable() {
        // Runs 90 seconds after the latest onPageStarted unless onPageFinished removed it first;
        // the null check skips the work once the web view field is gone.
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Moves the already loaded map to lat, lng by script and then reapplies overlayType, since the
     * page itself is not reloaded. The fields are updated first so onReload and later page loads
     * use the new position; errors are printed and swallowed.
     */
    public void setCoordinates(double lat, double lng) {
        try {
            this.latitude = lat;
            this.longitude = lng;
            webViewRadar.loadUrl("javascript:" + "W.maps.setView([" + lat + "," + lng + "])");
            changeLayer(overlayType);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the banner chain with the first id; loadBannerAd then walks to retry_1 and retry_2
     * through retryCount.
     */
    public void loadFirstBannerAd() {
        btnRadarGift.setVisibility(View.GONE);
        loadBannerAd(getString(R.string.banner_radar_retry_0));
    }

    /**
     * Failures in the current banner chain, from 0 to 2; read and written by the AdListener
     * callbacks in loadBannerAd.
     */
    int retryCount = 0;

    /**
     * Opening needs a network connection and shows a toast otherwise, while closing is always
     * allowed. The flag flips before the views change, so taps alternate between showDropMenu and
     * hideDropMenu.
     */
    private void toggleDropMenu() {
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else hideDropMenu();
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            // A new menu is built on every opening, passing this activity, which implements
            // RadarTypeListener through RadarView.
            dropMenuView = new RadarDropMenu(getActivityContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        // Removing all children discards the menu built by showDropMenu, so opening again does not
        // stack menus.
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * menuOpen is reset here because the menu closes without going through toggleDropMenu. Storing
     * item.type before changeLayer lets later setCoordinates calls reapply the new overlay.
     */
    @Override
    public void onRadarTypeSelected(RadarType item) {
        menuOpen = false;
        tvTypeRadar.setText(item.title);

        hideDropMenu();
        this.overlayType = item.type;
        changeLayer(item.type);
    }

    /**
     * Switches the overlay in the loaded page: for an overlay name o from RadarHelper.getOverlay
     * the script is W.store.set('overlay', 'o'). The metric for the same type is applied
     * afterwards by changeMetric.
     */
    void changeLayer(String type) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("W.store.set('overlay', '").append(RadarHelper.getOverlay(type)).append("')");
        webViewRadar.loadUrl("javascript:" + stringBuilder.toString());
        DebugLog.loge("changeLayer\n" + stringBuilder.toString());
        changeMetric(type);
    }

    /**
     * Removing before posting keeps at most one pending timeout, so each page start gets a fresh
     * 90000 ms window, that is 90 seconds.
     */
    private void restartLoadTimeout() {
        //reset any pending timeout actions
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 90000);
    }

    /**
     * An empty metric from RadarHelper leaves the page unit unchanged; otherwise the script calls
     * setMetric with that metric on the W.overlays entry named by the overlay.
     */
    void changeMetric(String type) {
        String metric = RadarHelper.getMetric(getActivityContext(), type);
        if (metric.isEmpty())
            return;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("W.overlays." + RadarHelper.getOverlay(type) + ".setMetric('").append(metric)
                .append("')");
        webViewRadar.loadUrl("javascript:" + stringBuilder.toString());
        DebugLog.loge("changeMetric:\n" + stringBuilder.toString());
    }
}
