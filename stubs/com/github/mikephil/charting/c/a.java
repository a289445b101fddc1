// Stand-in for the chart library's axis base: a fixed range. Grid and axis lines are not drawn.
package com.github.mikephil.charting.c;

public class a extends b {
    protected Float axisMinimum;
    protected Float axisMaximum;

    /** Draw grid lines or not. */
    public void a(boolean draw) {
    }

    /** Draw the axis line or not. */
    public void b(boolean draw) {
    }

    /** Fixes the axis minimum. */
    public void a(float min) {
        axisMinimum = min;
    }

    /** Fixes the axis maximum. */
    public void b(float max) {
        axisMaximum = max;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
