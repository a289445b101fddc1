// Stand-in for the chart library's line chart: a View that keeps its data and draws each data set as a plain line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Touch, zoom and the grid background: the stand-in neither scrolls nor draws a grid.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** The data changed: redraw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas the library draws its no-data text.
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
            }
        }
        if (minX > maxX) return;
        // Only the left axis's fixed range applies here; the library also applies the x axis and
        // right axis limits.
        if (axisLeft.getAxisMinimum() != null) minY = axisLeft.getAxisMinimum();
        if (axisLeft.getAxisMaximum() != null) maxY = axisLeft.getAxisMaximum();
        float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;
        float pad = 8 * density, w = getWidth() - 2 * pad, ht = getHeight() - 2 * pad;
        for (ILineDataSet set : data.getDataSets()) {
            LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
            Path path = new Path();
            List<Entry> entries = set.getEntries();
            for (int n = 0; n < entries.size(); n++) {
                Entry entry = entries.get(n);
                float x = pad + (entry.getX() - minX) / spanX * w;
                float y = pad + ht - (entry.getY() - minY) / spanY * ht;
                if (n == 0) path.moveTo(x, y); else path.lineTo(x, y);
                if (line != null && data.isDrawValues()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(line.getValueTextColor());
                    paint.setTextSize(line.getValueTextSize() * density);
                    String text = line.getValueFormatter() != null
                            ? line.getValueFormatter().getFormattedValue(entry.getY(), entry)
                            : String.valueOf(entry.getY());
                    canvas.drawText(text, x - paint.measureText(text) / 2, y - 4 * density, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line != null ? line.getColor() : 0xFF000000);
            paint.setStrokeWidth((line != null ? line.getLineWidth() : 1f) * density);
            canvas.drawPath(path, paint);
        }
    }
}
