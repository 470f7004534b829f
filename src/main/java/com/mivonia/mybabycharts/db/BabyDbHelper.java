/*
 * Opens and creates the SQLite file babys.db, which stores one row per baby profile keyed by name.
 */
package com.mivonia.mybabycharts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BabyDbHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;

	/**
	 * name is the primary key, so inserting a second row with the same name fails; bmi has no
	 * column and is not stored.
	 */
	public static final String BABY_TABLE_CREATE = "create table baby(" 
			+ "name text not null primary key, "
			+ "birth_date text not null, "
			+ "genre text not null, "
			+ "weight real, "
			+ "length real, "
			+ "head real, "
			+ "wp integer not null, "
			+ "lp integer not null, "
			+ "hp integer not null,"
			+ "bp integer not null,"
			+ "color float not null"
			+ ");";
	
	/**
	 * Lists the columns in the same order as the create statement, and serves as the projection
	 * for queries.
	 */
	public static String[] BABY_COLUMNS = new String[] {
												"name", 
												"birth_date", 
												"genre", 
												"weight", 
												"length", 
												"head",
												"wp",
												"lp",
												"hp",
												"bp",
												"color"
											};


	public BabyDbHelper(Context context)
	{
		super(context, "babys.db", null, DATABASE_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(BABY_TABLE_CREATE);
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table and recreates it, which discards every stored baby.
		db.execSQL("DROP TABLE IF EXISTS baby");
        onCreate(db);
	}
}
