// Stand-in for the chart library's component base (description, legend, axes). The stand-in chart
// draws none of these, so turning one off changes nothing.
package com.github.mikephil.charting.components;

public class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
