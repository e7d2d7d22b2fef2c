// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class LineSeries extends CategoricalSeries {

    public LineSeries() {
    }
}
