package com.mivonia.mybabycharts;

import static com.mivonia.mybabycharts.Fixtures.card;
import static com.mivonia.mybabycharts.Fixtures.launch;
import static com.mivonia.mybabycharts.Fixtures.snackbar;
import static com.mivonia.mybabycharts.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.BabyStore;
import com.mivonia.mybabycharts.layout.WaitDialog;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Export of every baby to one XML file and its import, from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private static final String COMMENT = "Fed & slept \"well\" <3";
    private BabyStore store;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        store = MyBabyChartsApp.getInstance().babyStore;
    }

    private static int cards(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.activity_main_list)).getAdapter().getItemCount();
    }

    @Test
    public void exportedBabiesComeBackWithTheirRecords() {
        Baby ana = Fixtures.baby("Ana", 30);
        ana.addRecord(Fixtures.record(10, 3.9f, COMMENT));
        ana.addRecord(Fixtures.record(5, 4.2f, null));
        store.saveBaby(ana);
        store.saveBaby(Fixtures.baby("Leo", 20));
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_export);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        File file = new File(main.getFilesDir(), MainActivity.EXPORT_FILE);
        assertEquals(main.getString(R.string.export_done, file.getPath()), snackbar(main.getWindow().getDecorView()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.deleteBaby("Ana");
        store.deleteBaby("Leo");

        shadowOf(main).clickMenuItem(R.id.action_import);
        assertEquals(main.getString(R.string.import_done, 2), snackbar(main.getWindow().getDecorView()));
        assertEquals(2, cards(main));
        assertEquals("Ana", text(card(main, 0), R.id.layout_baby_name));
        Baby back = Fixtures.baby("Ana", 0);
        BabyStore.loadRecords(store.recordHelper.getReadableDatabase(), back);
        assertEquals(2, back.records.size());
        assertEquals(COMMENT, back.records.get(1).comment);
        assertTrue(store.hasBaby("Leo"));
    }

    @Test
    public void aMissingOrBrokenFileChangesNothing() throws Exception {
        store.saveBaby(Fixtures.baby("Ana", 30));
        MainActivity main = launch();
        File file = new File(main.getFilesDir(), MainActivity.EXPORT_FILE);
        String error = main.getString(R.string.import_error, file.getPath());

        shadowOf(main).clickMenuItem(R.id.action_import);
        assertEquals(error, snackbar(main.getWindow().getDecorView()));

        FileWriter writer = new FileWriter(file);
        writer.write("<babies><baby name=");
        writer.close();
        shadowOf(main).clickMenuItem(R.id.action_import);
        assertEquals(error, snackbar(main.getWindow().getDecorView()));
        assertEquals(1, cards(main));
    }
}
