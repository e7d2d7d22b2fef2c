// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

public class DoughnutSeries extends PieSeries {

    private float innerRadiusFactor;

    public DoughnutSeries() {
    }

    public void setInnerRadiusFactor(float innerRadiusFactor) {
        this.innerRadiusFactor = innerRadiusFactor;
    }

    public float getInnerRadiusFactor() {
        return innerRadiusFactor;
    }
}
