package com.mivonia.mybabycharts.helper;

import android.widget.TextView;

import com.mivonia.mybabycharts.R;

/**
 * Shows a percentile code from PercentileDatabase.getPercentile as text.
 */
public final class PercentileHelper {

	/**
	 * 1 to 99 show as "P<n>", -1 as "<P1", 101 as ">P99", 103 (needs premium) as the premium word,
	 * and anything else, 0 and 102 included, as "-". When previousPercentile is not 104 (nothing to
	 * compare) and both are on the scale, an arrow shows whether the percentile rose or fell.
	 */
	public static void showPercentile(TextView view, int percentile, int previousPercentile) {
		String text;
		if (percentile == -1) {
			text = "<P1";
		} else if (percentile == 101) {
			text = ">P99";
		} else if (percentile == 103) {
			text = view.getResources().getString(R.string.premium);
		} else if (percentile >= 1 && percentile <= 99) {
			text = "P" + percentile;
		} else {
			text = "-";
		}
		if (previousPercentile != 104 && onScale(percentile) && onScale(previousPercentile)
				&& percentile != previousPercentile) {
			text += percentile > previousPercentile ? " ↑" : " ↓";
		}
		view.setText(text);
	}

	private static boolean onScale(int percentile) {
		return percentile >= -1 && percentile <= 101 && percentile != 0;
	}
}
