package com.mivonia.mybabycharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.Record;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The charts screen, opened from a baby's records, and the colour choices' flow layout. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    private static void assertLine(ILineDataSet line, float... xy) {
        List<Entry> entries = line.getEntries();
        assertEquals(xy.length / 2, entries.size());
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(xy[2 * i], entries.get(i).getX(), 0.001f);
            assertEquals(xy[2 * i + 1], entries.get(i).getY(), 0.001f);
        }
    }

    @Test
    public void chartsShowTheCurvesAndTheBabysValues() {
        Baby ana = Fixtures.baby("Ana", 60);
        ana.addRecord(new Record(Fixtures.daysAgo(40), 3.9f, 52f, 0, 50, 50, 0, 0, null));
        ana.addRecord(Fixtures.record(10, 5.1f, null));
        MyBabyChartsApp.getInstance().babyStore.saveBaby(ana);
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("baby", ana)).setup().get();
        shadowOf(records).clickMenuItem(R.id.action_charts);
        ChartsActivity charts = Fixtures.next(records, ChartsActivity.class);

        assertEquals("Ana", charts.getSupportActionBar().getTitle());
        assertEquals("kg", Fixtures.text(charts.getWindow().getDecorView(), R.id.activity_charts_unit));
        List<ILineDataSet> lines = ((LineChart) charts.findViewById(R.id.activity_charts_chart)).getData();
        assertEquals(6, lines.size());
        // Weekly points of a girl's curves up to the latest value, day 50: P95 first, P50 third, P5 last
        assertEquals(8, lines.get(0).getEntries().size());
        assertEquals(3.2322f, lines.get(2).getEntries().get(0).getY(), 0.001f);
        assertTrue(lines.get(0).getEntries().get(7).getY() > lines.get(4).getEntries().get(7).getY());
        assertLine(lines.get(5), 0, 3.2f, 20, 3.9f, 50, 5.1f);

        shadowOf(charts).clickMenuItem(R.id.action_chart_length);
        lines = ((LineChart) charts.findViewById(R.id.activity_charts_chart)).getData();
        assertEquals("cm", Fixtures.text(charts.getWindow().getDecorView(), R.id.activity_charts_unit));
        assertLine(lines.get(5), 0, 49.1f, 20, 52f);
    }

    @Test
    @Config(qualifiers = "w240dp-mdpi")
    public void colourChoicesWrapOnANarrowScreen() {
        BabyActivity add = Robolectric.buildActivity(BabyActivity.class).setup().visible().get();
        View first = (View) add.findViewById(R.id.activity_baby_color_1).getParent();
        View last = (View) add.findViewById(R.id.activity_baby_color_10).getParent();
        assertTrue(last.getTop() > first.getTop());
        assertTrue(last.getRight() <= ((View) last.getParent()).getWidth());
    }
}
