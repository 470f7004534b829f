package com.mivonia.mybabycharts;

import static com.mivonia.mybabycharts.Fixtures.back;
import static com.mivonia.mybabycharts.Fixtures.card;
import static com.mivonia.mybabycharts.Fixtures.launch;
import static com.mivonia.mybabycharts.Fixtures.next;
import static com.mivonia.mybabycharts.Fixtures.snackbar;
import static com.mivonia.mybabycharts.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.BabyStore;
import com.mivonia.mybabycharts.util.DateUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The baby jobs, run from the launcher as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class BabiesTest {
    private BabyStore store;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        store = MyBabyChartsApp.getInstance().babyStore;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void launcherListsSavedBabies() {
        store.saveBaby(Fixtures.baby("Ana", 10));
        store.saveBaby(Fixtures.baby("Leo", 20));
        MainActivity main = launch();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.activity_main_list)).getAdapter().getItemCount());
        assertEquals("Ana", text(card(main, 0), R.id.layout_baby_name));
        assertEquals("Leo", text(card(main, 1), R.id.layout_baby_name));
    }

    @Test
    public void addSavesTheBabyWithItsBirthPercentiles() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_add_baby);
        BabyActivity add = next(main, BabyActivity.class);
        assertEquals(MyBabyChartsApp.getInstance().formatDate(new Date()), text(add.getWindow().getDecorView(), R.id.activity_baby_birthdate));

        add.findViewById(R.id.activity_baby_birthdate).performClick();
        add.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) add.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2026, 10, 1);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        String birth = text(add.getWindow().getDecorView(), R.id.activity_baby_birthdate);
        assertEquals(MyBabyChartsApp.getInstance().formatDate(new Date(126, 10, 1)), birth);

        type(add, R.id.activity_baby_name, "Max");
        add.findViewById(R.id.activity_baby_girl).performClick();
        ((android.widget.LinearLayout) add.findViewById(R.id.activity_baby_color_4).getParent()).performClick();
        type(add, R.id.activity_baby_weight, "3.2322");
        type(add, R.id.activity_baby_length, "50");
        assertEquals("12.93", text(add.getWindow().getDecorView(), R.id.activity_baby_bmi));
        shadowOf(add).clickMenuItem(R.id.action_baby_done);
        assertTrue(add.isFinishing());
        back(add, main);

        assertTrue(store.hasBaby("Max"));
        View card = card(main, 0);
        assertEquals("Max", text(card, R.id.layout_baby_name));
        assertEquals(birth, text(card, R.id.layout_baby_birthdate));
        assertEquals("3.2322 kg", text(card, R.id.layout_baby_weight));
        assertEquals("P50", text(card, R.id.layout_baby_weight_percentile));
        assertEquals("50.0 cm", text(card, R.id.layout_baby_length));
    }

    @Test
    public void nameMustBeGivenAndNew() {
        store.saveBaby(Fixtures.baby("Ana", 10));
        BabyActivity add = Robolectric.buildActivity(BabyActivity.class).setup().get();
        shadowOf(add).clickMenuItem(R.id.action_baby_done);
        assertEquals(add.getString(R.string.baby_name_error), snackbar(add.getWindow().getDecorView()));
        assertFalse(add.isFinishing());

        type(add, R.id.activity_baby_name, "ana");
        shadowOf(add).clickMenuItem(R.id.action_baby_done);
        assertEquals(add.getString(R.string.baby_exists_error), snackbar(add.getWindow().getDecorView()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void everyRowOfColoursGetsRoom() {
        BabyActivity add = Robolectric.buildActivity(BabyActivity.class).setup().get();
        View last = (View) add.findViewById(R.id.activity_baby_color_10).getParent();
        ViewGroup colours = (ViewGroup) last.getParent();
        // Room for three 40 px colours with 8 px gaps, so the tenth starts a row of its own
        colours.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        colours.layout(0, 0, colours.getMeasuredWidth(), colours.getMeasuredHeight());
        assertEquals(4 * 40 + 3 * 8, last.getBottom());
        assertEquals(last.getBottom(), colours.getMeasuredHeight());
    }

    @Test
    public void babyParcelsWithItsRecordsBeforeOtherValues() {
        Baby ana = Fixtures.baby("Ana", 40);
        ana.addRecord(Fixtures.record(5, 4.5f, null));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ana, 0);
        parcel.writeString("next");
        parcel.setDataPosition(0);
        assertEquals(1, ((Baby) parcel.readParcelable(Baby.class.getClassLoader())).records.size());
        assertEquals("next", parcel.readString());
    }

    /** Opens the first card's baby, as a tap does. */
    private RecordsActivity openAna(MainActivity main) {
        card(main, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(main, RecordsActivity.class);
    }

    /** Ana, born 40 days ago, with one record 5 days ago. */
    private void saveAna() {
        Baby ana = Fixtures.baby("Ana", 40);
        ana.addRecord(Fixtures.record(5, 4.5f, null));
        store.saveBaby(ana);
    }

    @Test
    public void openShowsTheBabysSummary() {
        saveAna();
        RecordsActivity records = openAna(launch());
        String birth = Fixtures.daysAgo(40);
        View screen = records.getWindow().getDecorView();
        assertEquals("Ana", records.getSupportActionBar().getTitle());
        assertEquals(birth, text(screen, R.id.activity_records_birthdate));
        assertEquals("(" + DateUtil.describeAge(MyBabyChartsApp.getInstance().parseDate(birth), new Date()) + ")",
                text(screen, R.id.activity_records_age));
        assertEquals("3.2 kg", text(screen, R.id.activity_records_weight));
        assertEquals("P50", text(screen, R.id.activity_records_weight_percentile));
        assertEquals("1 " + records.getString(R.string.layout_baby_records), text(screen, R.id.activity_records_num_records));
    }

    @Test
    public void editUpdatesTheBabyAndMovesItsRecords() {
        saveAna();
        MainActivity main = launch();
        RecordsActivity records = openAna(main);

        shadowOf(records).clickMenuItem(R.id.action_edit_baby);
        BabyActivity edit = next(records, BabyActivity.class);
        assertEquals("Ana", text(edit.getWindow().getDecorView(), R.id.activity_baby_name));
        type(edit, R.id.activity_baby_name, "Anna");
        type(edit, R.id.activity_baby_weight, "3.5");
        shadowOf(edit).clickMenuItem(R.id.action_baby_done);
        back(edit, records);

        assertEquals("3.5 kg", text(records.getWindow().getDecorView(), R.id.activity_records_weight));
        assertTrue(store.hasBaby("Anna"));
        assertFalse(store.hasBaby("Ana"));
        assertFalse(store.deleteRecord(Fixtures.daysAgo(5), "Ana"));
        assertTrue(store.deleteRecord(Fixtures.daysAgo(5), "Anna"));

        records.onBackPressed();
        back(records, main);
        assertEquals("Anna", text(card(main, 0), R.id.layout_baby_name));
    }

    @Test
    public void deleteAsksFirst() {
        saveAna();
        MainActivity main = launch();

        card(main, 0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_cancel_button).performClick();
        assertTrue(store.hasBaby("Ana"));

        card(main, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_accept_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.hasBaby("Ana"));
        assertFalse(store.deleteRecord(Fixtures.daysAgo(5), "Ana"));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.activity_main_list)).getAdapter().getItemCount());
    }
}
