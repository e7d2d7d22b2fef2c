// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

public class SliceStyle {

    private int fillColor;

    public SliceStyle() {
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
