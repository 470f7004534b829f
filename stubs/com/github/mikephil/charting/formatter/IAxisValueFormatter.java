/*
 * Stand-in for the chart library (a renderer, not served here): turns an x value into an axis
 * label.
 */
package com.github.mikephil.charting.formatter;

public interface IAxisValueFormatter {
    int getDecimalDigits();

    /**
     * One argument here; the library's method also takes the AxisBase.
     */
    String getFormattedValue(float value);
}
