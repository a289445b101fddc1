// Stand-in for the chart library's line data-set interface.
package com.github.mikephil.charting.g.b;

import com.github.mikephil.charting.d.i;

import java.util.List;

public interface e {
    List<i> getEntries();
}
