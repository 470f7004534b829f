/*
 * Checks the app's shared PercentileDatabase against known values and its special codes, then how
 * PercentileHelper turns a code and the previous code into text with a trend arrow, DateUtil's day
 * counts and age text, and AxisLabelRenderer's axis labels. setUp clears the shared static state
 * first, so each test starts without premium unless it sets hasPremium itself.
 */
package com.mivonia.mybabycharts;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivonia.mybabycharts.helper.PercentileHelper;
import com.mivonia.mybabycharts.layout.AxisLabelRenderer;
import com.mivonia.mybabycharts.util.DateUtil;
import com.mivonia.mybabycharts.util.PercentileDatabase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the percentiles, ages and chart labels rest on, read from the shipped WHO tables. */
@RunWith(RobolectricTestRunner.class)
public class PercentileTest {
    private PercentileDatabase db;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        db = MyBabyChartsApp.getInstance().percentileDatabase;
    }

    @Test
    public void percentilesComeFromTheTables() {
        assertEquals(50, db.getPercentile(0, 0, 0, 3.3464f));
        // Between P50 (3.3464) and P75 (3.6867) of a newborn boy
        assertEquals(61, db.getPercentile(0, 0, 0, 3.5f));
        // Out-of-range answers are codes, not percentiles: -1 for below P1, 101 for above P99 and
        // 102 for a zero value, which shown() renders as <P1, >P99 and -.
        assertEquals(-1, db.getPercentile(0, 0, 0, 1.0f));
        assertEquals(101, db.getPercentile(0, 0, 0, 6.0f));
        assertEquals(102, db.getPercentile(0, 0, 0, 0f));
        // Day 184 is past half a year and hasPremium is false after reset, so the lookup answers
        // 103, which shown() renders as Premium.
        assertEquals(103, db.getPercentile(0, 0, 184, 8.0f));
    }

    @Test
    public void premiumReadsPastHalfAYearUpToTheTablesEnd() {
        MyBabyChartsApp.hasPremium = true;
        // Day 2000 lies between the monthly rows of days 1978 and 2009: P50 is 19.2132 at 1978
        // and 19.3415 interpolated, so 19.3 is just under it.
        assertEquals(49, db.getPercentile(0, 0, 2000, 19.3f));
        // Even with premium on, these lookups answer 102, the code that shows as -.
        assertEquals(102, db.getPercentile(0, 0, 3654, 30f));
        assertEquals(102, db.getPercentile(2, 1, 1857, 50f));
    }

    /**
     * Writes a code into a fresh TextView; previous is compared with percentile to choose the
     * trend arrow.
     */
    private static String shown(int percentile, int previous) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        PercentileHelper.showPercentile(view, percentile, previous);
        return view.getText().toString();
    }

    @Test
    public void percentileCodesShowAsText() {
        // With previous 104 no arrow is added, and codes 0 and 102 both show as -.
        assertEquals("P50", shown(50, 104));
        assertEquals("<P1", shown(-1, 104));
        assertEquals(">P99", shown(101, 104));
        assertEquals("-", shown(0, 104));
        assertEquals("-", shown(102, 104));
        assertEquals("Premium", shown(103, 50));
        // Arrows appear between two real percentiles: up from 50 to 60 and down from 3 to below
        // P1, but none when they are equal, after 102, or beside Premium.
        assertEquals("P60 ↑", shown(60, 50));
        assertEquals("<P1 ↓", shown(-1, 3));
        assertEquals("P50", shown(50, 50));
        assertEquals("P50", shown(50, 102));
    }

    @Test
    public void agesCountCalendarDays() {
        Date jan20 = new Date(126, 0, 20);
        // The count is positive with the later date first here and with the earlier date first on
        // the next line: 11 days left in January, 28 in February and 5 in March make 44, and 47
        // hours make 1.
        assertEquals(44, DateUtil.daysBetween(new Date(126, 2, 5), jan20));
        assertEquals(1, DateUtil.daysBetween(jan20, new Date(jan20.getTime() + 47 * 3600000L)));
        assertEquals(0, DateUtil.daysBetween(null, jan20));
        // The borrowed month is February's 28 days: 28 + 5 - 20
        assertEquals("1 month, 13 days", DateUtil.describeAge(jan20, new Date(126, 2, 5)));
        assertEquals("1 year, 2 months, 1 day", DateUtil.describeAge(jan20, new Date(127, 2, 21)));
        assertEquals("0 days", DateUtil.describeAge(jan20, jan20));
    }

    @Test
    public void axisLabelsShowDaysMonthsAndYears() {
        AxisLabelRenderer labels = new AxisLabelRenderer(null);
        // The fraction is dropped (10.2 gives 10d), and zero parts are left out, as in 2m and 2y
        // 3d.
        assertEquals("10d", labels.getFormattedValue(10.2f));
        assertEquals("1m 15d", labels.getFormattedValue(45));
        assertEquals("2m", labels.getFormattedValue(61));
        assertEquals("1y 1m 5d", labels.getFormattedValue(400));
        assertEquals("2y 3d", labels.getFormattedValue(734));
    }
}
