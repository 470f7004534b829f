/*
 * Stand-in for the chart library (a renderer, not served here): a line data set, its points in
 * order of x, drawn in one colour.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.f.b.e;

import java.util.List;

public class i implements e {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLACK;
    private boolean drawCircles = true;
    /** Draws each point's value beside it. */
    public boolean s = true;

    public i(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Draws a dot on each point. */
    public void a(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** The line's colour. */
    public void b(int color) {
        this.color = color;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isDrawCircles() {
        return drawCircles;
    }

    @Override
    public boolean isDrawValues() {
        return s;
    }
}
