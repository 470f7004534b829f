/*
 * Exercises RecordsActivity end to end. open() saves a baby and starts the activity with it,
 * fill() types into the dialog tagged records, and each outcome is checked on screen, in the
 * snackbar inside the dialog, and in the database, which saved() reloads. Rows are read by index
 * and are newest first. Fixtures.reset() runs first, so premium is off and no old snackbar is
 * waiting in the queue.
 */
package com.mivonia.mybabycharts;

import static com.mivonia.mybabycharts.Fixtures.snackbar;
import static com.mivonia.mybabycharts.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.BabyStore;
import com.mivonia.mybabycharts.layout.RecordDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The record jobs of RecordsActivity, through its dialog, rows and confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private BabyStore store;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        store = MyBabyChartsApp.getInstance().babyStore;
    }

    private RecordsActivity open(Baby baby) {
        // The baby is saved before the activity starts, so records it already holds are in the
        // database; later tests rely on that when they count saved records.
        store.saveBaby(baby);
        Intent intent = new Intent().putExtra("baby", baby);
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return records;
    }

    /** The baby's records as saved in the database. */
    private Baby saved(String name) {
        // A new Baby object is filled by loadRecords from the readable database, so the check does
        // not see the activity's in-memory list.
        Baby baby = Fixtures.baby(name, 0);
        BabyStore.loadRecords(store.recordHelper.getReadableDatabase(), baby);
        return baby;
    }

    private static View dialog(Activity activity) {
        // Running pending transactions first means a dialog that was just shown is found and one
        // just dismissed reads as null; null also comes back when the fragment has no dialog.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("records");
        return fragment == null || fragment.getDialog() == null ? null : fragment.getDialog().getWindow().getDecorView();
    }

    private static View fill(RecordsActivity records, String weight, String length, String comment) {
        View dialog = dialog(records);
        ((EditText) dialog.findViewById(R.id.dialog_record_weight)).setText(weight);
        ((EditText) dialog.findViewById(R.id.dialog_record_length)).setText(length);
        ((EditText) dialog.findViewById(R.id.dialog_record_comment)).setText(comment);
        return dialog;
    }

    private static Menu menu(RecordsActivity records) {
        return ((Toolbar) records.findViewById(R.id.activity_records_toolbar)).getMenu();
    }

    /**
     * Rows are the container's children in display order; the tests show row 0 as the newest
     * record.
     */
    private static View row(RecordsActivity records, int index) {
        return ((LinearLayout) records.findViewById(R.id.activity_records_container)).getChildAt(index);
    }

    @Test
    public void addStoresTheRecordWithItsPercentiles() {
        Baby ana = Fixtures.baby("Ana", 30);
        ana.addRecord(Fixtures.record(20, 3.6f, null));
        RecordsActivity records = open(ana);

        shadowOf(records).clickMenuItem(R.id.action_add_record);
        View dialog = fill(records, "4.2", "55", "Fine");
        assertEquals(Fixtures.daysAgo(0), text(dialog, R.id.dialog_record_date));
        // BMI is weight over length squared in metres: 4.2 / (0.55 × 0.55) = 13.884, shown with
        // two decimals.
        assertEquals("13.88", text(dialog, R.id.dialog_record_bmi));
        dialog.findViewById(R.id.dialog_record_done).performClick();
        assertNull(dialog(records));

        View top = row(records, 0);
        assertEquals(Fixtures.daysAgo(0), text(top, R.id.record_date));
        assertEquals("4.2 kg", text(top, R.id.record_weight));
        // This is the change from the earlier 3.6 kg record: 4.2 - 3.6 = +0.600, shown with a sign
        // and three decimals.
        assertEquals("(+0.600)", text(top, R.id.record_weight_diff));
        // Any value from P50 to P59 passes, but it must carry the up arrow.
        assertTrue(text(top, R.id.record_weight_percentile).matches("P5\\d ↑"));
        assertEquals("Fine", text(top, R.id.record_comment));
        assertEquals("2 " + records.getString(R.string.layout_baby_records), text(records.getWindow().getDecorView(), R.id.activity_records_num_records));

        Baby stored = saved("Ana");
        assertEquals(2, stored.records.size());
        assertEquals(4.2f, stored.getFirstRecord().weight, 0.001f);
        assertEquals("Fine", stored.getFirstRecord().comment);

        // Going back puts the updated baby, records included, into the result intent under baby.
        records.onBackPressed();
        Baby handed = shadowOf(records).getResultIntent().getParcelableExtra("baby");
        assertEquals(2, handed.records.size());
    }

    @Test
    public void refusedRecordsKeepTheDialogOpen() {
        Baby ana = Fixtures.baby("Ana", 30);
        ana.addRecord(Fixtures.record(0, 3.6f, null));
        RecordsActivity records = open(ana);

        shadowOf(records).clickMenuItem(R.id.action_add_record);
        // The date defaults to today, so weight 4 clashes with the record already made today and
        // is refused.
        View dialog = fill(records, "4", "", "");
        dialog.findViewById(R.id.dialog_record_done).performClick();
        assertEquals(records.getString(R.string.error_exists_record_dialog), snackbar(dialog));

        RecordDialogFragment fragment = (RecordDialogFragment) records.getFragmentManager().findFragmentByTag("records");
        // This date is years before the baby's birth 30 days ago and is refused with its own
        // message; the month argument counts from 0.
        fragment.onDateSet(null, 2000, 0, 1);
        dialog.findViewById(R.id.dialog_record_done).performClick();
        assertEquals(records.getString(R.string.error_wrong_date_record_dialog), snackbar(dialog));

        ((android.widget.TextView) dialog.findViewById(R.id.dialog_record_date)).setText(Fixtures.daysAgo(1));
        fill(records, "", "", "");
        dialog.findViewById(R.id.dialog_record_done).performClick();
        assertEquals(records.getString(R.string.error_record_dialog), snackbar(dialog));
        assertNotNull(dialog(records));
        assertEquals(1, saved("Ana").records.size());
    }

    @Test
    public void recordsPastHalfAYearNeedPremium() {
        // An age of 200 days is past half a year and premium is off after reset, so adding a
        // record is refused and nothing is saved.
        RecordsActivity records = open(Fixtures.baby("Ana", 200));
        shadowOf(records).clickMenuItem(R.id.action_add_record);
        View dialog = fill(records, "7", "", "");
        dialog.findViewById(R.id.dialog_record_done).performClick();
        assertEquals(records.getString(R.string.error_no_premium_record_dialog), snackbar(dialog));
        assertNotNull(dialog(records));
        assertEquals(0, saved("Ana").records.size());
    }

    @Test
    public void editReplacesTheRecord() {
        Baby ana = Fixtures.baby("Ana", 30);
        ana.addRecord(Fixtures.record(10, 3.6f, "First"));
        RecordsActivity records = open(ana);

        // A plain click on a row opens the dialog filled from that record.
        row(records, 0).performClick();
        View dialog = dialog(records);
        assertEquals(Fixtures.daysAgo(10), text(dialog, R.id.dialog_record_date));
        assertEquals("3.6", text(dialog, R.id.dialog_record_weight));
        // The date button is hidden while editing, so the date can't be changed.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_record_date_button).getVisibility());
        fill(records, "3.9", "", "Second");
        dialog.findViewById(R.id.dialog_record_done).performClick();

        assertEquals("3.9 kg", text(row(records, 0), R.id.record_weight));
        // The edit replaced the record in the database; it did not add a second one.
        Baby stored = saved("Ana");
        assertEquals(1, stored.records.size());
        assertEquals(3.9f, stored.getFirstRecord().weight, 0.001f);
        assertEquals("Second", stored.getFirstRecord().comment);
    }

    @Test
    public void selectedRecordsAreDeletedAfterConfirming() {
        Baby ana = Fixtures.baby("Ana", 30);
        ana.addRecord(Fixtures.record(20, 3.6f, null));
        ana.addRecord(Fixtures.record(10, 3.9f, null));
        ana.addRecord(Fixtures.record(5, 4.1f, null));
        RecordsActivity records = open(ana);

        // A long click starts selection, which swaps the add action for delete in the toolbar.
        row(records, 0).performLongClick();
        assertTrue(row(records, 0).isSelected());
        assertTrue(menu(records).findItem(R.id.action_delete_record).isVisible());
        assertFalse(menu(records).findItem(R.id.action_add_record).isVisible());
        // While selecting, a plain click toggles a row: row 1 joins the selection and row 0 leaves
        // it.
        row(records, 1).performClick();
        row(records, 0).performClick();
        assertFalse(row(records, 0).isSelected());
        // Back clears the selection first instead of finishing the activity.
        records.onBackPressed();
        assertFalse(row(records, 1).isSelected());
        assertFalse(records.isFinishing());

        // Rows 0 and 2 hold the records from 5 and 20 days ago, so only the 10-day one remains.
        row(records, 0).performLongClick();
        row(records, 2).performClick();
        shadowOf(records).clickMenuItem(R.id.action_delete_record);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_accept_button).performClick();

        assertEquals(1, ((LinearLayout) records.findViewById(R.id.activity_records_container)).getChildCount());
        assertEquals("3.9 kg", text(row(records, 0), R.id.record_weight));
        Baby stored = saved("Ana");
        assertEquals(1, stored.records.size());
        assertEquals(Fixtures.daysAgo(10), stored.getFirstRecord().date);
        // Once the selected rows are deleted, selection ends and the delete action is hidden
        // again.
        assertFalse(menu(records).findItem(R.id.action_delete_record).isVisible());
    }
}
