// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;

/**
 * Setters only store the values for the getters, unlike the library's axis, which lays out its
 * ticks and labels from them.
 */
public class DateTimeContinuousAxis extends CartesianAxis {

    private AxisLabelFitMode labelFitMode;
    private TimeInterval majorStepUnit;
    private int maximumTicks;

    public DateTimeContinuousAxis() {
    }

    public void setLabelFitMode(AxisLabelFitMode labelFitMode) {
        this.labelFitMode = labelFitMode;
    }

    public AxisLabelFitMode getLabelFitMode() {
        return labelFitMode;
    }

    public void setMajorStepUnit(TimeInterval majorStepUnit) {
        this.majorStepUnit = majorStepUnit;
    }

    public TimeInterval getMajorStepUnit() {
        return majorStepUnit;
    }

    public void setMaximumTicks(int maximumTicks) {
        this.maximumTicks = maximumTicks;
    }

    public int getMaximumTicks() {
        return maximumTicks;
    }
}
