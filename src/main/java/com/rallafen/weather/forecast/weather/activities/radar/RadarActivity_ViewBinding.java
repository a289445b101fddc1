/*
 * Connects RadarActivity to its layout: the constructor finds each view by id in source, stores it
 * in the matching activity field, and gives five views click listeners that forward to the
 * activity handlers. Those five views are also kept here so unbind can remove their listeners
 * after clearing the activity fields. The drop-menu icon and the close icon both call the same
 * toggle handler.
 */
package com.rallafen.weather.forecast.weather.activities.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.graph.weather.forecast.info.channel.lightweather.advanced.radar.widgets.realtimeforecast.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the bindings as already released.
     */
    private RadarActivity target;

    /**
     * Kept only so unbind can remove this view's click listener; the same holds for the other view
     * fields below.
     */
    private View viewBtnBackRadar;

    private View viewIvDropMenu;

    private View viewIvCloseRadar;

    private View viewBtnRadarReload;

    private View viewBtnRadarGift;

    /**
     * Each required lookup fails with the quoted field and method names when its id is absent from
     * source, so a layout that lacks one of these ids breaks binding at construction.
     */
    @UiThread
    public RadarActivity_ViewBinding(final RadarActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
        target.btnBackRadar = Utils.castView(view, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
        this.viewBtnBackRadar = view;
        // The debouncing listener drops taps that arrive in quick succession, so a double tap does
        // not call onBack twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
        target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        // Both this icon and iv_close_radar call onShowMenuRadarOverlayType; the activity's
        // menuOpen flag, not the tapped icon, decides whether the menu opens or closes.
        view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        this.viewIvDropMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowMenuRadarOverlayType();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        this.viewIvCloseRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowMenuRadarOverlayType();
            }
        });
        target.btnDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
        target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
        target.btnRadarReload = Utils.castView(view, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
        this.viewBtnRadarReload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReload();
            }
        });
        // The gift button forwards to onShowGift, whose body is empty.
        view = Utils.findRequiredView(source, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
        target.btnRadarGift = Utils.castView(view, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
        this.viewBtnRadarGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowGift();
            }
        });
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
    }

    /**
     * Clears every bound field of the activity, then removes the stored listeners so the views no
     * longer reach the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        RadarActivity target = this.target;
        // A second call throws because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBackRadar = null;
        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.btnDropMenuRadar = null;
        target.viewTitleRadar = null;
        target.webViewRadar = null;
        target.progressBar = null;
        target.tvProgress = null;
        target.rlProgress = null;
        target.btnRadarReload = null;
        target.btnRadarGift = null;
        target.frDropMenuRadar = null;
        target.rlContentRadar = null;
        target.llAdsRadar = null;

        this.viewBtnBackRadar.setOnClickListener(null);
        this.viewBtnBackRadar = null;
        this.viewIvDropMenu.setOnClickListener(null);
        this.viewIvDropMenu = null;
        this.viewIvCloseRadar.setOnClickListener(null);
        this.viewIvCloseRadar = null;
        this.viewBtnRadarReload.setOnClickListener(null);
        this.viewBtnRadarReload = null;
        this.viewBtnRadarGift.setOnClickListener(null);
        this.viewBtnRadarGift = null;
    }
}
