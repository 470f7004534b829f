/*
 * Builds, in the constructor, a vertical card for one measurement record: a date and age strip, a
 * table with a header and one row per measurement that is present, and an optional comment line.
 * Each measurement row shows the value, the change from the previous record colored by direction,
 * and a percentile that PercentileHelper renders using the previous record's percentile for
 * comparison. Child views get fixed resource ids and are then looked up again through
 * container.findViewById, so each id has to be assigned before the lookup that fills it. Clicks
 * are forwarded to the Listener, and a long click first flips the highlighted state through
 * setHighlighted.
 */
package com.mivonia.mybabycharts.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;
import com.mivonia.mybabycharts.util.DateUtil;
import com.mivonia.mybabycharts.helper.PercentileHelper;
import com.mivonia.mybabycharts.db.Record;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Builds the view for a single record, showing its measurements in a table.
 *
 * Listener: the onRecordClick and onRecordLongClick callbacks
 */
public final class RecordRowView implements OnClickListener, OnLongClickListener {
	/**
	 * Both callbacks receive this RecordRowView, so the receiver can read its public record and
	 * container fields.
	 */
	public interface Listener {
		void onRecordClick(RecordRowView recordView);
		void onRecordLongClick(RecordRowView recordView);
	}
	/**
	 * Kept for creating child views and resolving colors, both in the constructor and later in
	 * createMeasurementRow and setHighlighted.
	 */
	private Context context;
	/**
	 * May be null; onClick and onLongClick check it before calling it.
	 */
	private Listener listener;
	// Record to show
	public Record record;
	// Record previous to this one; its percentiles are used to calculate the percentile index for this record;
	// also, its values are needed to calculate the difference between this record and the previous one
	private Record previousRecord;
	// Birth date, used to show each record's age
	private Date birthDate;
	// Root view of this row
	public LinearLayout container;

	/**
	 * previousRecord must be non-null whenever the record has a positive weight, length or head,
	 * because those branches read its fields directly. All views are built and filled here, so no
	 * setup call is needed before the container is added to a parent.
	 */
	public RecordRowView(final Context context, final Record record, final Record previousRecord
							, Date birthDate, final Listener listener) {
		this.context = context;
		this.listener = listener;
		this.record = record;
		this.previousRecord = previousRecord;
		this.birthDate = birthDate;

		// Converts the 2 dp and 5 dp values to pixels for the current screen density, for the
		// paddings and margins below.
		final int halfDpiPadding = MyBabyChartsApp.dpToPx(2);
		final int padding = MyBabyChartsApp.dpToPx(5);

		// Container
		LinearLayout container = new LinearLayout(this.context);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
									, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.setClickable(true);
		container.setOrientation(LinearLayout.VERTICAL);
		// A state-dependent background, so the selected flag that setHighlighted sets on the
		// container changes how the card looks.
		container.setBackgroundResource(R.drawable.selector_white_light_gray);
		// Date and age
		LinearLayout dateAgeContainer = new LinearLayout(this.context);
		dateAgeContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
											, LinearLayout.LayoutParams.WRAP_CONTENT)); // Full width
		// setHighlighted later finds this strip by the id to mark it selected together with the
		// container.
		dateAgeContainer.setId(R.id.record_date_age_container); // Id for selected state
		dateAgeContainer.setBackgroundResource(R.drawable.selector_transparent_gray);
		dateAgeContainer.setPadding(padding, 0, padding, 0);
		TextView date = new TextView(this.context);
		date.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
									, LinearLayout.LayoutParams.WRAP_CONTENT)); // Take only the space needed
		date.setId(R.id.record_date);
		date.setTypeface(Typeface.DEFAULT_BOLD);
		date.setPadding(halfDpiPadding, halfDpiPadding, halfDpiPadding, halfDpiPadding);
		date.setTextColor(ContextCompat.getColor(this.context, R.color.azulon));
		dateAgeContainer.addView(date);
		TextView age = new TextView(this.context);
		LinearLayout.LayoutParams ageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
											, LinearLayout.LayoutParams.WRAP_CONTENT); // Take only the space needed
		ageParams.weight = 1; // We set a weight so the view takes the rest of the horizontal space
		age.setLayoutParams(ageParams);
		age.setId(R.id.record_age);
		age.setTypeface(Typeface.DEFAULT_BOLD);
		age.setPadding(halfDpiPadding, halfDpiPadding, halfDpiPadding, halfDpiPadding);
		// Because the age view takes the remaining width, right gravity places the age text
		// against the far edge, opposite the date.
		age.setGravity(Gravity.RIGHT);
		age.setTextColor(ContextCompat.getColor(this.context, R.color.azulon));
		dateAgeContainer.addView(age);
		container.addView(dateAgeContainer);
		// Measurements TableLayout
		TableLayout measurementsTable = new TableLayout(this.context);
		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
													, LinearLayout.LayoutParams.WRAP_CONTENT);
		tableParams.setMargins(padding, 0, padding, halfDpiPadding);
		measurementsTable.setLayoutParams(tableParams);
		measurementsTable.setId(R.id.record_table_container);
		// Stretching makes the three columns, shared by the header and every measurement row, fill
		// the table's full width.
		measurementsTable.setStretchAllColumns(true);
		measurementsTable.setPadding(0, halfDpiPadding, 0, halfDpiPadding);
		container.addView(measurementsTable);
		// Extra info
		TextView comment = new TextView(this.context);
		LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
											, LinearLayout.LayoutParams.WRAP_CONTENT); // Full width
		commentParams.setMargins(MyBabyChartsApp.dpToPx(10), 0, MyBabyChartsApp.dpToPx(10), halfDpiPadding);
		comment.setLayoutParams(commentParams);
		comment.setId(R.id.record_comment);
		comment.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		container.addView(comment);

		this.container = container;

		// Listeners
		this.container.setOnClickListener(this);
		this.container.setOnLongClickListener(this);

		/**
		 * UI LOGIC
		 */
		DecimalFormat floatFormat = new DecimalFormat("0.000"); // 3 decimals
		// floatFormat always prints three decimals and is used for weight differences;
		// floatFormat2 drops trailing zeros and is used for length, head and BMI. For example,
		// 0.25 becomes "0.250" with the first and "0.25" with the second. Both follow the default
		// locale, so each use replaces ',' with '.' to keep a dot as the decimal separator.
		DecimalFormat floatFormat2 = new DecimalFormat("#.###"); // Up to 3 decimals
		// Negative differences are drawn in dropColor; positive differences are drawn in
		// risingColor.
		int dropColor = ContextCompat.getColor(context, R.color.percentile_5_95);
		int risingColor = ContextCompat.getColor(context, R.color.percentile_50);
		float measurementDiff;
		// This is the same table created above as measurementsTable, found again by its id.
		TableLayout table = (TableLayout) this.container.findViewById(R.id.record_table_container);

		// Header row
		TableRow headerRow = new TableRow(context);
		// The header cell weights, 0.3, 0.4 and 0.3, match the label, value and percentile cells
		// in createMeasurementRow, so the headings sit over their columns.
		headerRow.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		// Blank cell above the column of measurement labels.
		TextView empty = new TextView(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0.3f;
		empty.setLayoutParams(params);
		headerRow.addView(empty);
		TextView measurement = new TextView(context);
		measurement.setId(R.id.record_mesaurement);
		params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0.4f;
		measurement.setLayoutParams(params);
		measurement.setTypeface(Typeface.DEFAULT_BOLD);
		measurement.setGravity(Gravity.CENTER_HORIZONTAL);
		measurement.setText(R.string.layout_baby_measurement);
		headerRow.addView(measurement);
		TextView percentile = new TextView(context);
		percentile.setId(R.id.record_percentile);
		params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0.3f;
		percentile.setLayoutParams(params);
		percentile.setTypeface(Typeface.DEFAULT_BOLD);
		percentile.setGravity(Gravity.CENTER_HORIZONTAL);
		percentile.setText(R.string.layout_baby_percentile);
		headerRow.addView(percentile);
		table.addView(headerRow);

		((TextView) this.container.findViewById(R.id.record_date)).setText(this.record.date);

		// If the record date cannot be parsed we cannot show age
		Date currentRecordDate = MyBabyChartsApp.getInstance().parseDate(this.record.date);
		// The age is computed from the stored birth date and the parsed record date.
		if (currentRecordDate != null)
			((TextView) this.container.findViewById(R.id.record_age)).setText(DateUtil
					.describeAge(this.birthDate, currentRecordDate));
		else
			((TextView) this.container.findViewById(R.id.record_age)).setText("");
		// A value of zero or less counts as not measured, and its row is left out entirely. The
		// row is added before its ids are looked up, because createMeasurementRow is what assigns
		// those ids.
		if (this.record.weight > 0) {
			table.addView(createMeasurementRow(R.string.layout_baby_weight, new int[] {R.id.record_weight, R.id.record_weight_diff
					, R.id.record_weight_percentile}));
			// 104 is passed when there is no previous percentile to compare with
			int previousPercentile = 104;
			// Weight
			((TextView) this.container.findViewById(R.id.record_weight)).setText(this.record.weight + " kg");
			// The difference and the previous percentile are used only when the previous record
			// also has a weight; otherwise the difference stays blank and PercentileHelper
			// receives 104.
			if (this.previousRecord.weight > 0) {
				previousPercentile = this.previousRecord.wp;
				measurementDiff = this.record.weight - this.previousRecord.weight;
				// Changes smaller than 0.001 in magnitude count as no change and leave the
				// difference blank. For example, 3.5 kg followed by 3.75 kg shows "(+0.250)" in
				// risingColor.
				if (Math.abs(measurementDiff) >= 0.001f) {
					((TextView) this.container.findViewById(R.id.record_weight_diff)).setText("("
							+ (measurementDiff > 0 ? "+" : "") + floatFormat.format(measurementDiff).replace(',', '.') + ")");
					// Only nonzero differences reach this point. For example, 3.75 kg followed by
					// 3.6 kg gives "(-0.150)"; the minus sign comes from the formatter, not from
					// the prefix.
					if (measurementDiff < 0)
						((TextView) this.container.findViewById(R.id.record_weight_diff)).setTextColor(dropColor);
					else
						((TextView) this.container.findViewById(R.id.record_weight_diff)).setTextColor(risingColor);
				} else
					((TextView) this.container.findViewById(R.id.record_weight_diff)).setText("");
			} else
				((TextView) this.container.findViewById(R.id.record_weight_diff)).setText("");
			// Percentile
			PercentileHelper.showPercentile(((TextView) this.container.findViewById(R.id.record_weight_percentile))
					, this.record.wp, previousPercentile);
		}
		// Same steps as weight, but in cm and with floatFormat2. For example, 50 cm followed by
		// 52.5 cm shows "(+2.5)".
		if (this.record.length > 0) {
			table.addView(createMeasurementRow(R.string.layout_baby_length, new int[] {R.id.record_length, R.id.record_length_diff
					, R.id.record_length_percentile}));
			// 104 again marks that there is no previous length percentile to compare with.
			int previousPercentile = 104;
			// Length
			((TextView) this.container.findViewById(R.id.record_length)).setText(this.record.length + " cm");
			if (this.previousRecord.length > 0) {
				previousPercentile = this.previousRecord.lp;
				measurementDiff = this.record.length - this.previousRecord.length;
				if (Math.abs(measurementDiff) >= 0.001f) {
					((TextView) this.container.findViewById(R.id.record_length_diff)).setText("("
							+ (measurementDiff > 0 ? "+" : "") + floatFormat2.format(measurementDiff).replace(',', '.') + ")");
					if (measurementDiff < 0)
						((TextView) this.container.findViewById(R.id.record_length_diff)).setTextColor(dropColor);
					else
						((TextView) this.container.findViewById(R.id.record_length_diff)).setTextColor(risingColor);
				} else
					((TextView) this.container.findViewById(R.id.record_length_diff)).setText("");
			} else
				((TextView) this.container.findViewById(R.id.record_length_diff)).setText("");
			// Percentile
			PercentileHelper.showPercentile(((TextView) this.container.findViewById(R.id.record_length_percentile))
					, this.record.lp, previousPercentile);
		}
		// Head circumference follows the same steps as length, using hp as the percentile field.
		if (this.record.head > 0) {
			table.addView(createMeasurementRow(R.string.layout_baby_head, new int[] {R.id.record_head, R.id.record_head_diff
					, R.id.record_head_percentile}));
			int previousPercentile = 104;
			// Head
			((TextView) this.container.findViewById(R.id.record_head)).setText(this.record.head + " cm");
			if (this.previousRecord.head > 0) {
				previousPercentile = this.previousRecord.hp;
				measurementDiff = this.record.head - this.previousRecord.head;
				if (Math.abs(measurementDiff) >= 0.001f) {
					((TextView) this.container.findViewById(R.id.record_head_diff)).setText("("
							+ (measurementDiff > 0 ? "+" : "") + floatFormat2.format(measurementDiff).replace(',', '.') + ")");
					if (measurementDiff < 0)
						((TextView) this.container.findViewById(R.id.record_head_diff)).setTextColor(dropColor);
					else
						((TextView) this.container.findViewById(R.id.record_head_diff)).setTextColor(risingColor);
				} else
					((TextView) this.container.findViewById(R.id.record_head_diff)).setText("");
			} else
				((TextView) this.container.findViewById(R.id.record_head_diff)).setText("");
			// Percentile
			PercentileHelper.showPercentile(((TextView) this.container.findViewById(R.id.record_head_percentile))
					, this.record.hp, previousPercentile);
		}
		// The BMI row needs both weight and length. The value is read from record.bmi rather than
		// computed here, and it is shown without a unit, using the app-wide decimalFormat.
		if (this.record.length > 0 && this.record.weight > 0) {
			table.addView(createMeasurementRow(R.string.layout_baby_bmi, new int[] {R.id.record_bmi, R.id.record_bmi_diff
					, R.id.record_bmi_percentile}));
			int previousPercentile = 104;
			// BMI
			((TextView) this.container.findViewById(R.id.record_bmi)).setText(MyBabyChartsApp.getInstance().decimalFormat.format(this.record.bmi));
			// The previous BMI is compared only when the previous record exists and has both a
			// weight and a length, the same rule that decides whether this record shows a BMI row.
			if (this.previousRecord != null && this.previousRecord.length > 0 && this.previousRecord.weight > 0) {
				previousPercentile = this.previousRecord.bp;
				measurementDiff = this.record.bmi - this.previousRecord.bmi;
				if (Math.abs(measurementDiff) >= 0.001f) {
					((TextView) this.container.findViewById(R.id.record_bmi_diff)).setText("("
							+ (measurementDiff > 0 ? "+" : "") + floatFormat2.format(measurementDiff).replace(',', '.') + ")");
					if (measurementDiff < 0)
						((TextView) this.container.findViewById(R.id.record_bmi_diff)).setTextColor(dropColor);
					else
						((TextView) this.container.findViewById(R.id.record_bmi_diff)).setTextColor(risingColor);
				} else
					((TextView) this.container.findViewById(R.id.record_bmi_diff)).setText("");
			} else
				((TextView) this.container.findViewById(R.id.record_bmi_diff)).setText("");
			// Percentile
			PercentileHelper.showPercentile(((TextView) this.container.findViewById(R.id.record_bmi_percentile))
					, this.record.bp, previousPercentile);
		}
		// A null comment hides the view with GONE, so it takes no space; an empty string keeps the
		// view in the layout.
		if (this.record.comment != null)
			((TextView) this.container.findViewById(R.id.record_comment)).setText(this.record.comment);
		else
			this.container.findViewById(R.id.record_comment).setVisibility(View.GONE);
	}

	/**
	 * Helper method to create a common weight/length/head/bmi row in the TableLayout
	 * @param labelStringRes The string resource for the string labeling the measurement
	 * @param viewIds The Int[3] of view ids, in order: measurement, measurement diff and percentile
	 */
	private View createMeasurementRow(final int labelStringRes, final int[] viewIds) {
		// Builds one unattached table row with three cells: a label, a box holding the value and
		// its difference side by side, and the percentile. The constructor adds the row to the
		// table and then fills the cells by the ids in viewIds, so each row needs its own distinct
		// ids. If ids repeated, findViewById would return the first match.
		TableRow row = new TableRow(context);
		row.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		TextView measurementLabel = new TextView(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0.3f;
		measurementLabel.setLayoutParams(params);
		measurementLabel.setTypeface(Typeface.DEFAULT_BOLD);
		measurementLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		measurementLabel.setText(labelStringRes);
		row.addView(measurementLabel);
		// LinearLayout's default orientation is horizontal, so the value and its difference sit on
		// one line.
		LinearLayout valueBox = new LinearLayout(context);
		valueBox.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		valueBox.setGravity(Gravity.CENTER_HORIZONTAL);
		valueBox.setWeightSum(0.4f);
		TextView measurement = new TextView(context);
		measurement.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
										, LinearLayout.LayoutParams.WRAP_CONTENT));
		measurement.setGravity(Gravity.CENTER_HORIZONTAL);
		measurement.setId(viewIds[0]);
		valueBox.addView(measurement);
		TextView measurementDiff = new TextView(context);
		LinearLayout.LayoutParams diffParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
												, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 5 dp left margin separates the difference from the value it follows.
		diffParams.setMargins(MyBabyChartsApp.dpToPx(5), 0, 0, 0);
		measurementDiff.setLayoutParams(diffParams);
		measurementDiff.setGravity(Gravity.CENTER_HORIZONTAL);
		measurementDiff.setId(viewIds[1]);
		valueBox.addView(measurementDiff);
		row.addView(valueBox);
		TextView percentile = new TextView(context);
		TableRow.LayoutParams percentileParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		percentileParams.weight = 0.3f;
		percentile.setLayoutParams(percentileParams);
		percentile.setGravity(Gravity.CENTER_HORIZONTAL);
		percentile.setId(viewIds[2]);
		row.addView(percentile);

		// The row is not yet attached; the caller is responsible for adding it to the table.
		return row;
	}

	/**
	 * Marks the container and the date and age strip as selected together, so both selector
	 * backgrounds change at once. It also switches the date and age text to white, and back to the
	 * same color the constructor set when the highlight is removed.
	 */
	public final void setHighlighted(boolean highlighted) {
		container.setSelected(highlighted);
		container.findViewById(R.id.record_date_age_container).setSelected(highlighted);
		if (highlighted) {
			((TextView) this.container.findViewById(R.id.record_date)).setTextColor(ContextCompat.getColor(context, R.color.white));
			((TextView) this.container.findViewById(R.id.record_age)).setTextColor(ContextCompat.getColor(context, R.color.white));
		} else {
			((TextView) this.container.findViewById(R.id.record_date)).setTextColor(ContextCompat.getColor(context, R.color.azulon));
			((TextView) this.container.findViewById(R.id.record_age)).setTextColor(ContextCompat.getColor(context, R.color.azulon));
		}
	}

	@Override
	public final void onClick(View v) {
		// When no listener is set, clicks only produce the pressed-state visual of the background.
		if (this.listener != null)
			this.listener.onRecordClick(this);
	}

	/**
	 * Toggles the highlighted state and then notifies the listener of the long click
	 */
	@Override
	public final boolean onLongClick(View v) {
		// The new state is derived from the container's current selected flag, so repeated long
		// clicks alternate between on and off. The toggle runs before the callback, so the
		// listener already sees the new state through container.isSelected().
		this.setHighlighted(!this.container.isSelected());
		if (this.listener != null)
			this.listener.onRecordLongClick(this);

		// Returning true consumes the long press, so Android does not also deliver a regular click
		// for the same touch.
		return true;
	}
}
