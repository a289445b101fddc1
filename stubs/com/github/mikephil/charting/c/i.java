// Stand-in for the chart library's y axis.
package com.github.mikephil.charting.c;

public class i extends a {
}
