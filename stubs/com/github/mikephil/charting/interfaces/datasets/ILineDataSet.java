/*
 * Stand-in for the chart library (a renderer, not served here): a data set that a LineChart
 * draws.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    boolean isDrawCircles();

    boolean isDrawValues();
}
