package com.mivonia.mybabycharts;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.Record;
import com.mivonia.mybabycharts.layout.AxisLabelRenderer;
import com.mivonia.mybabycharts.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Growth chart of one baby: the percentile curves of the chosen measure and the baby's own values
 * over them, x in days since birth.
 */
public class ChartsActivity extends AppCompatActivity {
    // Units of the measure types 0 weight, 1 length, 2 head and 3 BMI
    private static final int[] UNITS = {R.string.unit_kg, R.string.unit_cm, R.string.unit_cm, R.string.unit_bmi};
    private Baby baby;

    private static float measure(int measureType, float weight, float length, float head, float bmi) {
        switch (measureType) {
            case 0: return weight;
            case 1: return length;
            case 2: return head;
            default: return bmi;
        }
    }

    /**
     * Draws the curves up to the baby's latest value of the measure, the birth value and every
     * record that has the measure.
     */
    private void showChart(int measureType) {
        MyBabyChartsApp app = MyBabyChartsApp.getInstance();
        Date birthDate = app.parseDate(baby.birthDate);
        ArrayList<Entry> values = new ArrayList<>();
        float birthValue = measure(measureType, baby.weight, baby.length, baby.head, baby.bmi);
        if (birthValue > 0) {
            values.add(new Entry(0, birthValue));
        }
        // Records are kept newest first
        for (int index = baby.records.size() - 1; index >= 0; index--) {
            Record record = baby.records.get(index);
            float value = measure(measureType, record.weight, record.length, record.head, record.bmi);
            if (value > 0) {
                values.add(new Entry(DateUtil.daysBetween(birthDate, app.parseDate(record.date)), value));
            }
        }
        int maxDays = values.isEmpty() ? 0 : (int) values.get(values.size() - 1).getX();
        List<ILineDataSet> sets = app.percentileDatabase.getPercentileCurves(measureType, "b".equals(baby.genre) ? 0 : 1, maxDays);
        LineDataSet babySet = new LineDataSet(values, baby.name);
        babySet.setColor(app.getBabyColor(baby.color));
        sets.add(babySet);

        LineChart chart = (LineChart) findViewById(R.id.activity_charts_chart);
        chart.setData(sets);
        chart.setXAxisFormatter(new AxisLabelRenderer(chart));
        ((TextView) findViewById(R.id.activity_charts_unit)).setText(UNITS[measureType]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_charts_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        baby = getIntent().getParcelableExtra("baby");
        getSupportActionBar().setTitle(baby.name);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MyBabyChartsApp.getInstance().getBabyColor(baby.color)));
        showChart(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_charts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_chart_weight:
                showChart(0);
                return true;
            case R.id.action_chart_length:
                showChart(1);
                return true;
            case R.id.action_chart_head:
                showChart(2);
                return true;
            case R.id.action_chart_bmi:
                showChart(3);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
