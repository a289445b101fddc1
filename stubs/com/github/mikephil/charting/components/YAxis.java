// Stand-in for the chart library's y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
