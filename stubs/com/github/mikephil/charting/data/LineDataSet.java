// Stand-in for the chart library's line data set: entries plus their line and label style (no circles or fill are drawn).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> entries;
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter formatter;

    /**
     * The label is dropped in this stub, whereas the library's data set keeps it for the legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public void setValues(List<Entry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public void setDrawCircles(boolean draw) {
    }

    public void setDrawFilled(boolean fill) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Value label size in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void setFillColor(int color) {
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public IValueFormatter getValueFormatter() {
        return formatter;
    }
}
