// Stand-in for the chart library's component base (description, legend, axes): keeps whether it is enabled.
package com.github.mikephil.charting.c;

public class b {
    protected boolean enabled = true;

    /** Turns the component on or off. */
    public void c(boolean enabled) {
        this.enabled = enabled;
    }

}
