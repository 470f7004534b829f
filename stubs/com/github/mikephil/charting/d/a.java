/*
 * Stand-in for the chart library (a renderer, not served here): turns an x value into an axis
 * label.
 */
package com.github.mikephil.charting.d;

public interface a {
    /** Decimal digits of the labels. */
    int a();

    String a(float value);
}
