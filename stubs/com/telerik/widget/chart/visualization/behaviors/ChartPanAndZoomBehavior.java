// Stand-in for the outside library (not the real one): it draws nothing and handles no touches.
package com.telerik.widget.chart.visualization.behaviors;

public class ChartPanAndZoomBehavior extends ChartBehavior {

    public ChartPanAndZoomBehavior() {
    }
}
