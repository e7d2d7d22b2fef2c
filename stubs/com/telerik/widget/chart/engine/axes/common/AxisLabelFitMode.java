// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.engine.axes.common;

public enum AxisLabelFitMode {
    ROTATE
}
