// Stand-in for the chart library's entry: one (x, y) point with optional data.
package com.github.mikephil.charting.d;

public class i {
    private final float x;
    private final float y;
    private final Object data;

    public i(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
