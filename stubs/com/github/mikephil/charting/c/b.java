// Stand-in for the chart library's component base (description, legend, axes). The stand-in chart
// draws none of these, so turning one off changes nothing.
package com.github.mikephil.charting.c;

public class b {

    /** Turns the component on or off. */
    public void c(boolean enabled) {
    }
}
