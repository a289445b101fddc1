/*
 * Base for screens that builds a material loading dialog in onCreate and keeps the activity
 * registered with the update and refresh notifiers until onDestroy. It hides the soft keyboard
 * when a touch ends outside a focused text field. It also forwards activity results to each
 * attached fragment. onUpdate, onRefresh and onViewAttached are empty hooks for subclasses to
 * override.
 */
package com.rallafen.weather.forecast.weather.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.rallafen.weather.forecast.weather.weather.listeners.refresh.OnRefreshListener;
import com.rallafen.weather.forecast.weather.weather.listeners.update.OnUpdateListener;
import com.rallafen.weather.forecast.weather.weather.notifiers.RefreshNotifier;
import com.rallafen.weather.forecast.weather.weather.notifiers.UpdateNotifier;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, OnUpdateListener, OnRefreshListener {
    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    /**
     * Create, configure loading dialog.
     */
    private void createLoadingDialog() {
        // The dialog is only built here; nothing in this class shows it.
        materialDialog = WeatherUtils.createMaterialDialog(this);

    }

    /**
     * Call when all views in levels located in this activity has been attached.
     */
    public void onViewAttached() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // The event is dispatched first so that child views handle the touch before the keyboard
        // check runs.
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            // Focus is read again after dispatch, because the touch may have moved or cleared it.
            View w = getCurrentFocus();
            if (w == null) {
                return ret;
            }
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // rawX minus the view's screen x gives the touch offset inside the view, and adding
            // getLeft moves it into parent coordinates to compare with left and right. For
            // example, screen x 100, left 20, right 220 and raw x 350 give 270, which is outside,
            // so the keyboard is hidden.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any failure while hiding the keyboard is swallowed, so the dispatch result
                    // is still returned.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }

            }
        }
        return ret;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> mFragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : mFragmentList) {
            if (fragment != null) {
                // Each non-null fragment receives the result before the activity's own handling
                // runs.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.createLoadingDialog();
        // These registrations are paired with the unregister calls in onDestroy.
        UpdateNotifier.register(this);
        RefreshNotifier.register(this);
    }

    @Override
    protected void onDestroy() {
        this.dismissProgressDialog();
        // The dialogs are dismissed before their references are cleared, and the notifiers are
        // released before super.onDestroy.
        this.dismissMaterialDialog();
        materialDialog = null;
        progressDialog = null;
        UpdateNotifier.unregister(this);
        RefreshNotifier.unregister(this);
        super.onDestroy();
    }
}
