// Stand-in for the chart library's x axis.
package com.github.mikephil.charting.c;

public class h extends a {
}
