// Stand-in for the chart library's line data: the data sets a LineChart plots.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.ArrayList;
import java.util.List;

public class j {
    private final List<e> dataSets;
    private boolean drawValues = true;

    public j(List<e> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    /** Number of data sets. */
    public int d() {
        return dataSets.size();
    }

    /** The data set at index. */
    public e a(int index) {
        return dataSets.get(index);
    }

    /** Marks the data as changed; the chart reads its data sets afresh on each draw. */
    public void b() {
    }

    /** Draw value labels on every data set or not. */
    public void a(boolean draw) {
        drawValues = draw;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public List<e> getDataSets() {
        return dataSets;
    }
}
