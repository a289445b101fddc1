// Stand-in for the chart library's line data set: entries plus their line and label style (no circles or fill are drawn).
package com.github.mikephil.charting.d;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.g.b.e;

import java.util.ArrayList;
import java.util.List;

public class k implements e {
    private List<i> entries;
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter formatter;

    public k(List<i> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    /** Replaces the entries. */
    public void a(List<i> entries) {
        this.entries = new ArrayList<>(entries);
    }

    /** Draw a circle at each point or not. */
    public void b(boolean draw) {
    }

    /** Fill the area under the line or not. */
    public void c(boolean fill) {
    }

    /** Line colour. */
    public void b(int color) {
        this.color = color;
    }

    /** Line width in dp. */
    public void c(float width) {
        lineWidth = width;
    }

    /** Value label size in dp. */
    public void a(float size) {
        valueTextSize = size;
    }

    /** Value label colour. */
    public void c(int color) {
        valueTextColor = color;
    }

    public void a(IValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void a(Drawable drawable) {
    }

    /** Fill colour. */
    public void g(int color) {
    }

    @Override
    public List<i> getEntries() {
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
