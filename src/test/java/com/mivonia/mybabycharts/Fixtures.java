package com.mivonia.mybabycharts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivonia.mybabycharts.billing.IabHelper;
import com.mivonia.mybabycharts.db.Baby;
import com.mivonia.mybabycharts.db.Record;
import com.mivonia.mybabycharts.payment.PaymentUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.robolectric.Robolectric;

/** Shared test set-up: a user without premium, babies of a given age, the snackbar shown. */
final class Fixtures {
    /**
     * Call first in every setUp: the statics set here are shared from one test to the next.
     * Premium goes off, payment listeners are cleared, the inventory is marked unloaded, and null
     * is handed to IabHelper.ownForTest.
     */
    static void reset() throws ReflectiveOperationException {
        // Snackbars queue behind one that an earlier test left showing: start with a new queue
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        // A static field, so the target object is null.
        snackbars.set(null, null);
        MyBabyChartsApp.hasPremium = false;
        PaymentUtil.getInstance().listeners.clear();
        PaymentUtil.getInstance().inventoryLoaded = false;
        IabHelper.ownForTest(null);
    }

    static String daysAgo(int days) {
        // Long arithmetic is needed here: 30 days is 2,592,000,000 ms, past the int maximum of
        // 2,147,483,647. The steps are whole 24-hour spans back from now.
        return MyBabyChartsApp.getInstance().formatDate(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** A girl born ageDays ago with birth values 3.2 kg, 49.1 cm, 33.9 cm and their percentiles. */
    static Baby baby(String name, int ageDays) {
        return new Baby(name, "g", "3", daysAgo(ageDays), 3.2f, 49.1f, 33.9f, 50, 50, 50, 50);
    }

    static Record record(int ageDaysAgo, float weight, String comment) {
        return new Record(daysAgo(ageDaysAgo), weight, 0, 0, 40, 0, 0, 0, comment);
    }

    static String text(View root, int id) {
        // Fails with a NullPointerException when root holds no view with this id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown inside root, or null. */
    static String snackbar(View root) {
        // Time for the snackbar to show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = (TextView) root.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is shown inside root.
        String shown = text == null ? null : text.getText().toString();
        // Let it time out: one queued behind it would be held weakly and could be collected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shown;
    }

    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during onCreate and onResume before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static View card(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.activity_main_list);
        // Null for a position that the layout manager has not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The intent as the system hands it over: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        // The system refuses intents that claim to carry file descriptors
        if (intent.hasFileDescriptors()) throw new IllegalArgumentException("File descriptors passed in Intent");
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewind, or reading would start where writing ended.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Starts the activity that the last one asked for, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the last start was another activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, parcelled(intent)).setup().get();
    }

    /** Hands an activity's result back to the one that started it. */
    static void back(Activity from, Activity to) {
        // Stands for the request that "to" made; the result code and data come from "from".
        Intent started = new Intent(to, from.getClass());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), parcelled(shadowOf(from).getResultIntent()));
        // Lets the receiving activity's posted work run.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
