/*
 * Stand-in for the chart library (a renderer, not served here): draws each data set as a line in
 * its colour over the range of all points, with five labels on each axis, the x labels from the
 * given formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private static final int TICKS = 5;
    private List<ILineDataSet> data = new ArrayList<ILineDataSet>();
    private IAxisValueFormatter xFormatter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real MPAndroidChart LineChart takes a LineData object in setData; this stub takes the
     * list of data sets directly.
     */
    public void setData(List<ILineDataSet> data) {
        this.data = data;
        invalidate();
    }

    public List<ILineDataSet> getData() {
        return data;
    }

    /**
     * The real chart has no such setter; there the formatter is set on the axis returned by
     * getXAxis().
     */
    public void setXAxisFormatter(IAxisValueFormatter formatter) {
        this.xFormatter = formatter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = maxY > minY ? maxY - minY : 1;
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * density);
        float left = 40 * density, bottom = getHeight() - 20 * density, top = 10 * density, right = getWidth() - 20 * density;
        float width = right - left, height = bottom - top;

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(density);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        DecimalFormat yFormat = new DecimalFormat("#.#");
        for (int t = 0; t < TICKS; t++) {
            float fraction = t / (float) (TICKS - 1);
            float x = minX + spanX * fraction;
            String xLabel = xFormatter != null ? xFormatter.getFormattedValue(x) : yFormat.format(x);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(xLabel, left + width * fraction, bottom + 15 * density, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(yFormat.format(minY + spanY * fraction), left - 4 * density, bottom - height * fraction, paint);
        }

        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(2 * density);
            float lastX = 0, lastY = 0;
            boolean first = true;
            for (Entry entry : set.getEntries()) {
                float x = left + (entry.getX() - minX) / spanX * width;
                float y = bottom - (entry.getY() - minY) / spanY * height;
                if (!first) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (set.isDrawCircles()) {
                    canvas.drawCircle(x, y, 3 * density, paint);
                }
                if (set.isDrawValues()) {
                    canvas.drawText(yFormat.format(entry.getY()), x + 4 * density, y - 4 * density, paint);
                }
                lastX = x;
                lastY = y;
                first = false;
            }
        }
    }
}
