// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.List;

/**
 * Setters only store their values for the getters, and no code here reads them, unlike the
 * library's series, which sizes and styles its slices and labels from them.
 */
public class PieSeries extends ChartSeries {

    private double radiusFactor = 1.0;
    private boolean showLabels;
    private PieSeriesLabelRenderer labelRenderer;
    private List<SliceStyle> sliceStyles;

    public PieSeries() {
    }

    public void setRadiusFactor(double radiusFactor) {
        this.radiusFactor = radiusFactor;
    }

    public double getRadiusFactor() {
        return radiusFactor;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public boolean getShowLabels() {
        return showLabels;
    }

    public void setLabelRenderer(PieSeriesLabelRenderer labelRenderer) {
        this.labelRenderer = labelRenderer;
    }

    public PieSeriesLabelRenderer getLabelRenderer() {
        return labelRenderer;
    }

    public void setSliceStyles(List<SliceStyle> sliceStyles) {
        this.sliceStyles = sliceStyles;
    }

    public List<SliceStyle> getSliceStyles() {
        return sliceStyles;
    }
}
