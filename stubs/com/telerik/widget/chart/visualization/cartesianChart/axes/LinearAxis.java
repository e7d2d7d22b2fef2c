// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class LinearAxis extends CartesianAxis {

    public LinearAxis() {
    }
}
