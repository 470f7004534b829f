package com.mivonia.mybabycharts.layout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;

import java.text.DecimalFormat;

/**
 * Formats a number of days as an age label made of years, months and days.
 */
public final class AxisLabelRenderer implements IAxisValueFormatter {
	private DecimalFormat wholeFormat = new DecimalFormat("####0");
	private DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
	private String yearUnit;
	private final LineChart chart;

	public AxisLabelRenderer(final LineChart chart) {
		super();
		this.chart = chart;

		// Only the first character of the localized string becomes the year suffix.
		yearUnit = MyBabyChartsApp.getInstance().getResources()
				.getString(R.string.years).substring(0, 1);
	}

	@Override
	public final int getDecimalDigits() {
		return 1;
	}

	@Override
	public final String getFormattedValue(final float number) {
		String result;

		// Rounds to whole days first; negative input lands in the first branch, e.g. "-3d".
		final int n = Math.round(number);

		// 30.4375 is the mean number of days in a month, 365.25 in a year.
		if (n < 30.4375f) {
			result = n + "d";
		} else if (n < 365.25f) {
			// 45 days gives 1 month and round(14.5625) = 15 days, so "1m 15d". A leftover of 0
			// days gives just "1m".
			final int months = (int) Math.floor(n / 30.4375f);
			final int days = Math.round(n % 30.4375f);

			result = "";
			if (months > 0) {
				result = result + months + "m";
			}
			if (days > 0) {
				result = result + " " + days + "d";
			}
		} else {
			final int years = (int) Math.floor(n / 365.25f);
			// Holds a day count: the days in the whole years. For 400 days: years 1, months 365,
			// days 35. That yields "1", the unit, then " 1m 5d".
			final int months = Math.round(years * 12 * 30.4375f);
			final int days = n - months;

			result = years + yearUnit;
			if (days > 30.4375f) {
				final int monthsLeft = (int) Math.floor(days / 30.4375f);
				final int daysLeft = Math.round(days % 30.4375f);
				result = result + " " + monthsLeft + "m";

				// There are still some days left (less than a month).
				if (daysLeft > 0) {
					result = result + " " + daysLeft + "d";
				}
			} else if (days > 0) {
				result = result + " " + days + "d";
			}
		}

		return result;
	}
}
