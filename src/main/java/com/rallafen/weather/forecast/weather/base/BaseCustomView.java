/*
 * Frame layout base that keeps its BaseActivity and calls that activity's onViewAttached hook
 * during construction when built with a BaseActivity context; with any other context,
 * getBaseActivity returns null.
 */
package com.rallafen.weather.forecast.weather.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseCustomView extends FrameLayout implements MvpLayoutView {
    private BaseActivity baseActivity;

    public BaseCustomView(final Context context) {
        super(context);
        attachToActivity(context);
    }

    private void attachToActivity(final Context context) {
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
            baseActivity.onViewAttached();
        }
    }

    protected abstract void setupView();

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
