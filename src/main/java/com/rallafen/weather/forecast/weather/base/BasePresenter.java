package com.rallafen.weather.forecast.weather.base;

/**
 * A base presenter that keeps a reference to its view, with methods to attach / detach it.
 */
public abstract class BasePresenter<V extends MvpView> {
    /**
     * Null before attachView and after clear, so callers of getView must handle null.
     */
    private V view;
    public void clear() {
        this.view = null;

    }
    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
