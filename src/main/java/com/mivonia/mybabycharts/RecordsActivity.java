/*
 * Shows one baby's details and growth records, and lets the user add, edit, multi-select and
 * delete records, edit the baby, or open its charts. The baby arrives as the "baby" parcelable
 * extra. Every change sets babyChanged, and back or up then returns the updated baby with
 * RESULT_OK. Selection mode is on whenever selectedRecords is non-empty; setSelectionMode swaps
 * the action bar colour and the visible menu items, and it relies on the menu fields set in
 * onCreateOptionsMenu. Writes go through BabyStore and direct SQLite calls, and each change ends
 * with showRecords rebuilding every row from baby.records.
 */
package com.mivonia.mybabycharts;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.BabyStore;
import com.mivonia.mybabycharts.db.Record;
import com.mivonia.mybabycharts.helper.PercentileHelper;
import com.mivonia.mybabycharts.layout.ConfirmDialog;
import com.mivonia.mybabycharts.layout.RecordDialogFragment;
import com.mivonia.mybabycharts.layout.RecordRowView;
import com.mivonia.mybabycharts.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class RecordsActivity extends AppCompatActivity implements RecordRowView.Listener, RecordDialogFragment.NoticeDialogListener {
    /**
     * Rows currently highlighted. A non-empty list means selection mode, which changes what a tap
     * and the back button do.
     */
    ArrayList<RecordRowView> selectedRecords;
    Baby baby;
    /**
     * Starts false in onCreate and is set by each save, delete or baby edit. It decides whether
     * leaving the activity passes the baby back to the caller.
     */
    boolean babyChanged;
    // Layout components
    private LinearLayout recordsContainer;
    /**
     * These menu items stay null until onCreateOptionsMenu runs, and setSelectionMode dereferences
     * all four.
     */
    private MenuItem addRecordItem;
    private MenuItem editBabyItem;
    private MenuItem chartsItem;
    private MenuItem deleteRecordItem;
    /**
     * Null for premium users or when AdHelper found no connection, so each lifecycle call checks
     * it first.
     */
    private AdView bannerAd;

    /**
     * Fills the header from the baby's own measurements, showing "-" for any value that is zero or
     * less. Genre "b" picks the boy icon and any other value the girl icon. It ends by rebuilding
     * the rows from this.baby, which both callers pass in as the argument.
     */
    private void bindBaby(Baby baby) {
        int color = MyBabyChartsApp.getInstance().getBabyColor(baby.color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setTitle(baby.name);
        getSupportActionBar().setIcon(baby.genre.equals("b") ? R.drawable.ic_boy : R.drawable.ic_girl);

        findViewById(R.id.activity_records_born_container).setBackgroundColor(color);
        ((TextView) findViewById(R.id.activity_records_birthdate)).setText(baby.birthDate);
        ((TextView) findViewById(R.id.activity_records_age)).setText("(" + DateUtil.describeAge(MyBabyChartsApp.getInstance().parseDate(baby.birthDate), new Date()) + ")");

        ((TextView) findViewById(R.id.activity_records_weight)).setText(baby.weight > 0 ? baby.weight + " kg" : "-");
        PercentileHelper.showPercentile((TextView) findViewById(R.id.activity_records_weight_percentile), baby.wp, 104);
        ((TextView) findViewById(R.id.activity_records_length)).setText(baby.length > 0 ? baby.length + " cm" : "-");
        PercentileHelper.showPercentile((TextView) findViewById(R.id.activity_records_length_percentile), baby.lp, 104);
        ((TextView) findViewById(R.id.activity_records_head)).setText(baby.head > 0 ? baby.head + " cm" : "-");
        PercentileHelper.showPercentile((TextView) findViewById(R.id.activity_records_head_percentile), baby.hp, 104);
        ((TextView) findViewById(R.id.activity_records_bmi)).setText(baby.bmi > 0 ? MyBabyChartsApp.getInstance().decimalFormat.format(baby.bmi) + "" : "-");
        PercentileHelper.showPercentile((TextView) findViewById(R.id.activity_records_bmi_percentile), baby.bp, 104);

        showRecords(this.baby.records);
    }

    /**
     * Rebuilds every row. Records are walked from the last list element to the first, and
     * previousRecord carries the most recent positive value of each measure, seeded from the
     * baby's own measurements. Each row is inserted at index 0, so the rows end up in list order
     * from top to bottom.
     */
    private void showRecords(ArrayList<Record> records) {
        recordsContainer.removeAllViews();

        ((TextView) findViewById(R.id.activity_records_num_records)).setText(records.size() + " " + getResources().getString(R.string.layout_baby_records));

        // A single object is reused and changed after each row is built. Each RecordRowView
        // receives it while it still holds the values from before that record.
        Record previousRecord = new Record(null, baby.weight, baby.length, baby.head, baby.wp, baby.lp, baby.hp, baby.bp, null);
        final Date birthday = MyBabyChartsApp.getInstance().parseDate(baby.birthDate);

        for (int i = records.size(); i > 0; i--) {
            final Record record = records.get(i - 1);
            RecordRowView recordRowView = new RecordRowView(this, record, previousRecord, birthday, this);
            // This BMI is saved before the updates below, so it can be restored when the record
            // has no BMI of its own.
            float bmi = previousRecord.bmi;
            // Update previous record values with this record values
            if (record.weight > 0) {
                previousRecord.weight = record.weight;
                // BMI is weight divided by the square of length in metres. For example, weight 4
                // with length 100 gives 4 / 1² = 4. Without a known length the BMI is 0.
                previousRecord.bmi = previousRecord.length > 0 ? (float) (previousRecord.weight / Math.pow(previousRecord.length / 100, 2)) : 0;
                previousRecord.wp = record.wp;
            }
            if (record.length > 0) {
                previousRecord.length = record.length;
                previousRecord.bmi = previousRecord.length > 0 ? (float) (previousRecord.weight / Math.pow(previousRecord.length / 100, 2)) : 0;
                previousRecord.lp = record.lp;
            }
            if (record.head > 0) {
                previousRecord.head = record.head;
                previousRecord.hp = record.hp;
            }
            if (record.bmi > 0) {
                previousRecord.bp = record.bp;
            } else {
                // Undoes any BMI recalculated above when the record's own BMI is not positive. For
                // example, with a carried BMI of 14, a weight-only record first sets 16 here, and
                // then 14 is restored.
                previousRecord.bmi = bmi;
            }
            // Index 0 places this row above the rows built from later list elements.
            recordsContainer.addView(recordRowView.container, 0);
        }
    }

    /**
     * Must run only after onCreateOptionsMenu has assigned the menu items. Leaving selection mode
     * restores the baby's colour, because the selection colour replaced it.
     */
    private void setSelectionMode(boolean isSelectionModeActive) {
        if (isSelectionModeActive) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, R.color.selection)));
            addRecordItem.setVisible(false);
            chartsItem.setVisible(false);
            editBabyItem.setVisible(false);
            deleteRecordItem.setVisible(true);
        } else {
            int color = MyBabyChartsApp.getInstance().getBabyColor(this.baby.color);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            addRecordItem.setVisible(true);
            chartsItem.setVisible(true);
            editBabyItem.setVisible(true);
            deleteRecordItem.setVisible(false);
        }
    }

    /**
     * Called by the record dialog for both new and edited records. The record is added in memory
     * and inserted as a new row, and then the list is redrawn and the baby is marked changed.
     */
    @Override
    public final void onRecordSaved(Record record) {
        MyBabyChartsApp app = MyBabyChartsApp.getInstance();
        BabyStore babyStore = app.babyStore;
        // When the list already contains this record, the old copy and its stored row, matched by
        // date and baby name, are dropped first so the insert below replaces the record rather
        // than adding a second one.
        if (this.baby.records.contains(record)) {
            this.baby.removeRecord(record);
            babyStore.deleteRecord(record.date, this.baby.name);
        }
        this.baby.addRecord(record);
        String babyName = this.baby.name;
        SQLiteDatabase db = babyStore.recordHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", babyName);
        values.put("date", record.date);
        values.put("ic_weight", record.weight);
        values.put("length", record.length);
        values.put("head", record.head);
        values.put("wp", record.wp);
        values.put("lp", record.lp);
        values.put("hp", record.hp);
        values.put("bp", record.bp);
        values.put("comment", record.comment);
        db.insert("record", null, values);
        // The database handle is closed right after the single insert. Each save opens a fresh
        // writable database.
        db.close();
        showRecords(this.baby.records);
        this.babyChanged = true;
    }

    /**
     * In selection mode a tap toggles the row's highlight and membership, and the mode ends when
     * the last row is removed. Outside selection mode a tap opens the dialog pre-filled with that
     * row's record, for editing.
     */
    @Override
    public final void onRecordClick(RecordRowView row) {
        if (!selectedRecords.isEmpty()) {
            if (row.container.isSelected()) {
                row.setHighlighted(false);
                selectedRecords.remove(row);
            } else {
                row.setHighlighted(true);
                selectedRecords.add(row);
            }
            setSelectionMode(!selectedRecords.isEmpty());
        } else {
            RecordDialogFragment rdf = new RecordDialogFragment();
            rdf.baby = this.baby;
            rdf.record = row.record;
            rdf.show(getFragmentManager(), "records");
        }
    }

    /**
     * Reads the row's current selected flag: a selected row is added to the list and an unselected
     * one is removed. Selection mode then follows whether any rows remain.
     */
    @Override
    public final void onRecordLongClick(RecordRowView row) {
        if (row.container.isSelected()) {
            selectedRecords.add(row);
        } else {
            selectedRecords.remove(row);
        }
        setSelectionMode(!selectedRecords.isEmpty());
    }

    /**
     * Only a successful result for 5487, the code used by the edit-baby action, is handled. The
     * baby row is updated where its name matches the old name, because the name may have changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5487:
                    Bundle extras = data.getExtras();
                    Baby babyEdited = extras.getParcelable("baby");

                    MyBabyChartsApp app = MyBabyChartsApp.getInstance();
                    BabyStore babyStore = app.babyStore;
                    String oldName = this.baby.name;
                    SQLiteDatabase babyDb = babyStore.babyHelper.getWritableDatabase();
                    SQLiteDatabase recordDb = babyStore.recordHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", babyEdited.name);
                    values.put("birth_date", babyEdited.birthDate);
                    values.put("genre", babyEdited.genre);
                    values.put("color", babyEdited.color);
                    values.put("weight", babyEdited.weight);
                    values.put("length", babyEdited.length);
                    values.put("wp", babyEdited.wp);
                    values.put("lp", babyEdited.lp);
                    values.put("hp", babyEdited.hp);
                    values.put("bp", babyEdited.bp);
                    values.put("head", babyEdited.head);
                    // Move the records to the new name only when the baby row was updated
                    if (babyDb.update("baby", values, "name=?", new String[]{oldName}) > 0) {
                        ContentValues recordValues = new ContentValues();
                        recordValues.put("name", babyEdited.name);
                        recordDb.update("record", recordValues, "name =?", new String[]{oldName});
                    }
                    babyDb.close();
                    recordDb.close();

                    // The edited parcel replaces the in-memory baby, and bindBaby then redraws the
                    // header and rows from it.
                    this.baby = babyEdited;
                    this.babyChanged = true;
                    bindBaby(this.baby);
                    break;
            }
        }
    }

    /**
     * While rows are selected, back only clears the selection. Otherwise it closes the activity
     * and returns the baby only when something changed.
     */
    @Override
    public void onBackPressed() {
        // Deselect records or close the activity
        if (this.selectedRecords.isEmpty()) {
            if (babyChanged) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("baby", this.baby);
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        } else {
            for (RecordRowView recordRowView : selectedRecords) {
                recordRowView.setHighlighted(false);
            }
            this.selectedRecords.clear();
            setSelectionMode(false);
        }
    }

    /**
     * The order matters. The layout must be set before any findViewById call, and the toolbar must
     * be installed before bindBaby uses the support action bar. The container and the selection
     * list must also exist before bindBaby, because showRecords uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Premium state is restored before the hasPremium check below decides whether to show a
        // banner.
        MyBabyChartsApp.loadPremiumState(savedInstanceState);
        setContentView(R.layout.activity_records);

        // Action bar settings
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_records_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Baby passed in the intent
        this.baby = getIntent().getParcelableExtra("baby");
        this.babyChanged = false;

        this.selectedRecords = new ArrayList<>();

        recordsContainer = (LinearLayout) findViewById(R.id.activity_records_container);

        if (!MyBabyChartsApp.hasPremium) {
            // The banner may still be null when AdHelper finds no connection.
            bannerAd = AdHelper.createBannerAd(this, (LinearLayout) findViewById(R.id.bannerRecordsActivity), "ca-app-pub-0000000000000000/0000000000");
        }
        bindBaby(this.baby);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_records, menu);
        addRecordItem = menu.findItem(R.id.action_add_record);
        editBabyItem = menu.findItem(R.id.action_edit_baby);
        chartsItem = menu.findItem(R.id.action_charts);
        deleteRecordItem = menu.findItem(R.id.action_delete_record);
        // The delete item is shown only in selection mode, so it starts hidden.
        deleteRecordItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        RecordDialogFragment recordDialogFragment;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns the same result as the back button.
                if (babyChanged) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("baby", this.baby);
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
                break;
            case R.id.action_add_record:
                // No record is set on the dialog, which is how it differs from the edit dialog
                // opened by a row tap.
                recordDialogFragment = new RecordDialogFragment();
                recordDialogFragment.baby = this.baby;
                recordDialogFragment.show(getFragmentManager(), "records");
                break;
            case R.id.action_delete_record:
                String title = getString(R.string.delete_records_title);
                String msg = getString(R.string.delete_records_msg);
                int iconId = R.drawable.selector_color_1_light;
                String color = this.baby.color;
                // Colours "1" to "10" each map to their own light selector. Any other value,
                // including null, keeps the colour-1 icon set above.
                iconId = "1".equals(color) ?
                        R.drawable.selector_color_1_light :
                        "2".equals(color) ?
                                R.drawable.selector_color_2_light :
                                "3".equals(color) ?
                                        R.drawable.selector_color_3_light :
                                        "4".equals(color) ?
                                                R.drawable.selector_color_4_light :
                                                "5".equals(color) ?
                                                        R.drawable.selector_color_5_light :
                                                        "6".equals(color) ?
                                                                R.drawable.selector_color_6_light :
                                                                "7".equals(color) ?
                                                                        R.drawable.selector_color_7_light :
                                                                        "8".equals(color) ?
                                                                                R.drawable.selector_color_8_light :
                                                                                "9".equals(color) ?
                                                                                        R.drawable.selector_color_9_light :
                                                                                        "10".equals(color) ?
                                                                                                R.drawable.selector_color_10_light :
                                                                                                iconId;
                ConfirmDialog dialog = new ConfirmDialog(this, title, msg, 1, iconId, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public final void onAccept() {
                        MyBabyChartsApp app = MyBabyChartsApp.getInstance();
                        BabyStore babyStore = app.babyStore;
                        for (RecordRowView recordRow : selectedRecords) {
                            baby.removeRecord(recordRow.record);
                            babyStore.deleteRecord(recordRow.record.date, baby.name);
                        }
                        showRecords(baby.records);
                        selectedRecords.clear();
                        setSelectionMode(false);
                        babyChanged = true;
                    }

                    @Override
                    public final void onCancel() {
                        for (RecordRowView recordRowView : selectedRecords) {
                            recordRowView.setHighlighted(false);
                        }
                        selectedRecords.clear();
                        setSelectionMode(false);
                    }
                });

                dialog.show();
                break;
            case R.id.action_edit_baby:
                Intent intent = new Intent();
                intent.setClass(RecordsActivity.this, BabyActivity.class);
                intent.putExtra("baby", this.baby);
                // The request code must match the 5487 case in onActivityResult, or the edited
                // baby is never saved.
                startActivityForResult(intent, 5487);

                break;
            case R.id.action_charts:
                Intent chartsIntent = new Intent();
                chartsIntent.putExtra("baby", this.baby);
                chartsIntent.setClass(RecordsActivity.this, ChartsActivity.class);
                // Started without a result, so the charts screen cannot change this activity's
                // baby.
                startActivity(chartsIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        if (bannerAd != null) {
            // The banner is paused before the activity pauses, and resumed below only after
            // super.onResume.
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that loadPremiumState in onCreate can restore it when the activity is
        // recreated.
        MyBabyChartsApp.savePremiumState(outState);
    }
}
