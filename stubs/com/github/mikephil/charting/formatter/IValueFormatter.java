// Stand-in for the chart library's value formatter: turns a plotted value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.d.i;

public interface IValueFormatter {
    String getFormattedValue(float value, i entry);
}
