/*
 * Shows a dialog for entering or editing one growth measurement of a baby (date, weight, length,
 * head size, comment), with a BMI field that updates as weight or length are typed. onCreateDialog
 * inflates the layout, wires the click and text listeners, tints the dialog with the baby's color
 * and pre-fills the fields when a record was assigned. onClick either opens a date picker or, for
 * the done button, validates the input, computes percentiles and hands a new Record to the host
 * activity. The host activity must implement NoticeDialogListener, and the public baby field must
 * be set before the dialog is created, since onClick reads it without null checks.
 */
package com.mivonia.mybabycharts.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;
import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.Record;
import com.mivonia.mybabycharts.db.RecordDbHelper;
import com.mivonia.mybabycharts.util.DateUtil;
import com.mivonia.mybabycharts.util.PercentileDatabase;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Date;

/**
 * Record modify/add dialog. The baby must be set before showing it; the record is set only in modify mode.
 */
public final class RecordDialogFragment extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Set in onAttach from the host activity; receives the built record when the done button
     * succeeds.
     */
    private NoticeDialogListener listener;
    public Baby baby;
    /**
     * A non-null value when the dialog is created selects modify mode; onClick overwrites it with
     * the newly built Record before passing it on.
     */
    public Record record;
    /**
     * Root of the inflated layout that every field lookup goes through, so onCreateDialog must run
     * before updateBmi, onDateSet or onClick.
     */
    private LinearLayout viewDialog;
    private EditText lengthField;
    private EditText weightField;

    // Callback for the saved record
    public interface NoticeDialogListener {
        void onRecordSaved(Record r);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // A host that does not implement the interface fails here, and the exception is
            // rethrown with a message naming the activity.
            listener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Empty or unparsable weight and length count as 0, and the BMI field is cleared unless both
     * are positive. Length is divided by 100 before squaring, so weight 6 and length 60 give 6 /
     * 0.36 ≈ 16.67, shown with the app's decimal format.
     */
    private void updateBmi() {
        float weight = 0;
        float length = 0;
        String stringWeight = weightField.getText().toString().trim();
        String stringLength = lengthField.getText().toString().trim();

        if (!stringWeight.isEmpty()) {
            try {
                weight = Float.parseFloat(stringWeight);
            } catch (NumberFormatException e) {
                weight = 0;
            }
        }
        if (!stringLength.isEmpty()) {
            try {
                length = Float.parseFloat(stringLength);
            } catch (NumberFormatException e) {
                length = 0;
            }
        }

        // Requiring a positive length also keeps the division away from zero.
        if (length > 0 && weight > 0) {
            float bmi = (float) (weight / Math.pow((length / 100), 2));
            ((EditText) viewDialog.findViewById(R.id.dialog_record_bmi)).setText("" + MyBabyChartsApp.getInstance().decimalFormat.format(bmi));
        } else {
            ((EditText) viewDialog.findViewById(R.id.dialog_record_bmi)).setText("");
        }
    }

    @Override
    public final void onDateSet(final DatePickerDialog view, final int y, final int m, final int d) {
        // The Date constructor takes years since 1900 and a zero-based month, which matches the
        // Calendar.MONTH value the picker was opened with, so m passes through unchanged.
        Date date = new Date(y - 1900, m, d);
        ((TextView) viewDialog.findViewById(R.id.dialog_record_date)).setText(MyBabyChartsApp.getInstance().formatDate(date));
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dialog_record_date:
            case R.id.dialog_record_date_button:
                // The picker always opens on today's date, not on the date currently shown in the
                // field.
                final java.util.Calendar c = java.util.Calendar.getInstance();
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
                MyBabyChartsApp app = MyBabyChartsApp.getInstance();
                String color = baby.color;
                int colorRes;
                // Maps the baby's color code "1" to "10" to an accent color; any other value,
                // including null, falls back to color_1.
                if ("1".equals(color)) {
                    colorRes = R.color.color_1;
                } else if ("2".equals(color)) {
                    colorRes = R.color.color_2;
                } else if ("3".equals(color)) {
                    colorRes = R.color.color_3;
                } else if ("4".equals(color)) {
                    colorRes = R.color.color_4;
                } else if ("5".equals(color)) {
                    colorRes = R.color.color_5;
                } else if ("6".equals(color)) {
                    colorRes = R.color.color_6;
                } else if ("7".equals(color)) {
                    colorRes = R.color.color_7;
                } else if ("8".equals(color)) {
                    colorRes = R.color.color_8;
                } else if ("9".equals(color)) {
                    colorRes = R.color.color_9;
                } else if ("10".equals(color)) {
                    colorRes = R.color.color_10;
                } else {
                    colorRes = R.color.color_1;
                }
                datePickerDialog.setAccentColor(ContextCompat.getColor(app, colorRes));
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;

            case R.id.dialog_record_done:
                // The displayed date text is both the duplicate-check key and the input to
                // parseDate, so formatDate and parseDate must produce and read the same format.
                String date = ((TextView) viewDialog.findViewById(R.id.dialog_record_date)).getText().toString().trim();
                boolean exists = false;
                // The duplicate check runs only for new records; in modify mode the date cannot be
                // changed.
                if (record == null) {
                    SQLiteDatabase database = MyBabyChartsApp.getInstance().babyStore.recordHelper.getReadableDatabase();
                    // Any row with this baby's name and the same date text counts as an existing
                    // record.
                    Cursor cursor = database.query("record", RecordDbHelper.RECORD_COLUMNS, "name=? AND date=?", new String[]{baby.name, date}, null, null, null);
                    cursor.moveToFirst();
                    exists = !cursor.isAfterLast();
                    cursor.close();
                    database.close();
                }
                if (exists) {
                    Snackbar.make(viewDialog.findViewById(R.id.dialog_record_date), getResources().getString(R.string.error_exists_record_dialog), Snackbar.LENGTH_LONG).show();
                } else {
                    Date datePicked = MyBabyChartsApp.getInstance().parseDate(date);
                    Date birhDate = MyBabyChartsApp.getInstance().parseDate(baby.birthDate);
                    // A date before birth is rejected; the birth day itself passes.
                    if (birhDate.getTime() > datePicked.getTime()) {
                        Snackbar.make(viewDialog.findViewById(R.id.dialog_record_date), getResources().getString(R.string.error_wrong_date_record_dialog), Snackbar.LENGTH_LONG).show();
                    } else if (MyBabyChartsApp.hasPremium || DateUtil.daysBetween(birhDate, datePicked) <= 183) {
                        String stringWeight = ((EditText) viewDialog.findViewById(R.id.dialog_record_weight)).getText().toString().trim();
                        String stringLength = ((EditText) viewDialog.findViewById(R.id.dialog_record_length)).getText().toString().trim();
                        String stringHead = ((EditText) viewDialog.findViewById(R.id.dialog_record_head)).getText().toString().trim();
                        float weight = 0;
                        float length = 0;
                        float head = 0;

                        // Parsed as in updateBmi: empty or unparsable input becomes 0.
                        if (!stringWeight.isEmpty()) {
                            try {
                                weight = Float.parseFloat(stringWeight);
                            } catch (NumberFormatException e) {
                                weight = 0;
                            }
                        }
                        if (!stringLength.isEmpty()) {
                            try {
                                length = Float.parseFloat(stringLength);
                            } catch (NumberFormatException e) {
                                length = 0;
                            }
                        }
                        if (!stringHead.isEmpty()) {
                            try {
                                head = Float.parseFloat(stringHead);
                            } catch (NumberFormatException e) {
                                head = 0;
                            }
                        }

                        // At least one measurement must be nonzero; the others may stay 0.
                        if (weight == 0 && length == 0 && head == 0) {
                            Snackbar.make(viewDialog.findViewById(R.id.dialog_record_weight), getResources().getString(R.string.error_record_dialog), Snackbar.LENGTH_LONG).show();
                        } else {
                            int days = DateUtil.daysBetween(birhDate, datePicked);
                            PercentileDatabase db = MyBabyChartsApp.getInstance().percentileDatabase;
                            // Genre "b" maps to sex 0; any other value, including null, maps to 1.
                            int sex = "b".equals(baby.genre) ? 0 : 1;

                            // The first argument selects the chart used here: 0 weight, 1 length,
                            // 2 head, 3 BMI. A percentile is requested even when that value is 0.
                            int weightPercentile = db.getPercentile(0, sex, days, weight);
                            int lengthPercentile = db.getPercentile(1, sex, days, length);
                            int headPercentile = db.getPercentile(2, sex, days, head);
                            int bmiPercentile = 0;

                            // BMI is computed only with a positive length; otherwise its
                            // percentile stays 0.
                            if (length > 0) {
                                float bmi = (float) (weight / Math.pow((length / 100), 2));
                                bmiPercentile = db.getPercentile(3, sex, days, bmi);
                            }

                            String commentText = ((TextView) viewDialog.findViewById(R.id.dialog_record_comment)).getText().toString().trim();
                            // An empty comment is stored as null instead of an empty string.
                            commentText = (commentText == null || commentText.length() != 0) ? commentText : null;
                            record = new Record(date, weight, length, head, weightPercentile, lengthPercentile, headPercentile, bmiPercentile, commentText);

                            // The host receives the record before the dialog closes; storing it is
                            // left to the host.
                            listener.onRecordSaved(record);
                            this.dismiss();
                        }
                    } else {
                        Snackbar.make(viewDialog.findViewById(R.id.dialog_record_date), getResources().getString(R.string.error_no_premium_record_dialog), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        viewDialog = (LinearLayout) inflater.inflate(R.layout.record_dialog, null);
        // The date field and its button both open the picker, and the done button runs validation,
        // all through onClick.
        viewDialog.findViewById(R.id.dialog_record_date_button).setOnClickListener(this);
        viewDialog.findViewById(R.id.dialog_record_date).setOnClickListener(this);
        viewDialog.findViewById(R.id.dialog_record_done).setOnClickListener(this);

        lengthField = (EditText) viewDialog.findViewById(R.id.dialog_record_length);
        // Both text watchers call updateBmi after every edit, so the BMI field follows whatever is
        // typed in weight or length.
        lengthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateBmi();
            }
        });

        weightField = (EditText) viewDialog.findViewById(R.id.dialog_record_weight);
        weightField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateBmi();
            }
        });

        builder.setView(viewDialog);

        // Tint the dialog with the baby's color
        if (baby != null) {
            // The title bar and done button are tinted from the same color code, with the same
            // fallback to color 1 as the picker accent.
            viewDialog.findViewById(R.id.dialog_record_title_bar).setBackgroundColor(MyBabyChartsApp.getInstance().getBabyColor(baby.color));
            View doneButton = viewDialog.findViewById(R.id.dialog_record_done);
            String color = baby.color;
            int drawableRes;
            if ("1".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_1;
            } else if ("2".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_2;
            } else if ("3".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_3;
            } else if ("4".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_4;
            } else if ("5".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_5;
            } else if ("6".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_6;
            } else if ("7".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_7;
            } else if ("8".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_8;
            } else if ("9".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_9;
            } else if ("10".equals(color)) {
                drawableRes = R.drawable.selector_transparent_color_10;
            } else {
                drawableRes = R.drawable.selector_transparent_color_1;
            }
            doneButton.setBackgroundResource(drawableRes);
        }

        // In modify mode the date is fixed: the button is hidden, the field loses its click
        // listener and background, which is why onClick skips the duplicate check.
        if (record != null) { // Modify mode
            ((TextView) viewDialog.findViewById(R.id.dialog_record_title)).setText(getResources().getString(R.string.dialog_record_title_modify));
            ((TextView) viewDialog.findViewById(R.id.dialog_record_date)).setText(record.date);
            viewDialog.findViewById(R.id.dialog_record_date).setBackgroundResource(R.color.transparent);

            // Zero values are left blank, matching onClick, which reads an empty field as 0.
            if (record.weight > 0) {
                ((EditText) viewDialog.findViewById(R.id.dialog_record_weight)).setText("" + record.weight);
            }
            if (record.length > 0) {
                ((EditText) viewDialog.findViewById(R.id.dialog_record_length)).setText("" + record.length);
            }
            if (record.head > 0) {
                ((EditText) viewDialog.findViewById(R.id.dialog_record_head)).setText("" + record.head);
            }
            viewDialog.findViewById(R.id.dialog_record_date_button).setVisibility(View.GONE);
            viewDialog.findViewById(R.id.dialog_record_date).setOnClickListener(null);
            if (record.comment != null) {
                ((TextView) viewDialog.findViewById(R.id.dialog_record_comment)).setText(record.comment);
            }
            updateBmi();
        } else { // Save mode
            ((TextView) viewDialog.findViewById(R.id.dialog_record_date)).setText(MyBabyChartsApp.getInstance().formatDate(new Date()));
        }

        return builder.create();
    }
}
