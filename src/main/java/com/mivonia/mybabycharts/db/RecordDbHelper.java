/*
 * Opens and creates records.db, whose single record table holds one row per measurement, tied to a
 * baby by the name column and with no primary key.
 */
package com.mivonia.mybabycharts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RecordDbHelper extends SQLiteOpenHelper
{
    /**
     * The weight column is named ic_weight, and BabyStore reads and writes it under that name.
     */
    public static final String RECORD_TABLE_CREATE = "create table record("
            + "name text not null, "
            + "date text not null, "
            + "ic_weight real not null, "
            + "length real not null, "
            + "head real not null, "
            + "wp integer not null, "
            + "lp integer not null, "
            + "hp integer not null,"
            + "bp integer not null,"
            + "comment text"
            + ");";
    public static String[] RECORD_COLUMNS = new String[] {
            "name",
            "date",
            "ic_weight",
            "length",
            "head",
            "wp",
            "lp",
            "hp",
            "bp",
            "comment"
    };
    /**
     * Version 2 added the comment column; a fresh install gets that column directly from onCreate.
     */
    private static final int DATABASE_VERSION = 2;

    public RecordDbHelper(Context context)
    {
        super(context, "records.db", null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(RECORD_TABLE_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A database created at version 1 gets the comment column added while its existing rows
        // are kept; any other old version is left unchanged.
        switch(oldVersion)
        {
            case 1:
                db.execSQL("ALTER TABLE record ADD COLUMN comment text DEFAULT null");
                break;
            default:
                break;
        }
    }
}
