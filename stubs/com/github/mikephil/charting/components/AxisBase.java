// Stand-in for the chart library's axis base: a fixed range. Grid and axis lines are not drawn.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    protected Float axisMinimum;
    protected Float axisMaximum;

    public void setDrawGridLines(boolean draw) {
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
