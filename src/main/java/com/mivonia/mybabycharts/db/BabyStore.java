/*
 * Reads and writes babies and their records through two separate SQLite databases, one from
 * BabyDbHelper for profiles and one from RecordDbHelper for measurements, linked only by the
 * baby's name. saveBaby inserts the profile and then its records, loadRecords fills an existing
 * Baby from the record table, and deleteBaby removes both sides. Each instance method opens the
 * databases it needs and closes them before returning.
 */
package com.mivonia.mybabycharts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.util.DateUtil;

import java.util.Date;
import java.util.Iterator;

public final class BabyStore
{
	public		RecordDbHelper	recordHelper;
	public		BabyDbHelper	babyHelper;


	/**********************************************************************************************
	 * Constructor
	 **********************************************************************************************/
	public BabyStore(Context context)
	{
		this.babyHelper = new BabyDbHelper(context);
		this.recordHelper = new RecordDbHelper(context);
	}


	/**
	 * Appends every record row stored under b.name to b through addRecord, so rows whose date is
	 * already present are skipped and the list ends up newest first; rows with an empty date are
	 * ignored. The caller owns db, and this method leaves it open.
	 */
	public static void loadRecords(SQLiteDatabase db, Baby b)
	{
		Cursor cursor = db.query("record", RecordDbHelper.RECORD_COLUMNS, "name=?", new String[] { b.name }, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String date = cursor.getString(cursor.getColumnIndex("date"));
			float weight = cursor.getFloat(cursor.getColumnIndex("ic_weight"));
			float length = cursor.getFloat(cursor.getColumnIndex("length"));
			float head = cursor.getFloat(cursor.getColumnIndex("head"));
			int wp = cursor.getInt(cursor.getColumnIndex("wp"));
			int lp = cursor.getInt(cursor.getColumnIndex("lp"));
			int hp = cursor.getInt(cursor.getColumnIndex("hp"));
			int bp = cursor.getInt(cursor.getColumnIndex("bp"));
			String comment = cursor.getString(cursor.getColumnIndex("comment"));
			Record r = (!date.isEmpty()) ? new Record(date, weight, length, head, wp, lp, hp, bp, comment) : null;
			if(r != null) {
				b.addRecord(r);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}


	public final long saveBaby(Baby b)
	{
		SQLiteDatabase db = babyHelper.getWritableDatabase();
		SQLiteDatabase rdb = recordHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", b.name);
		cv.put("birth_date", b.birthDate);
		cv.put("genre", b.genre);
		cv.put("color", b.color);
		cv.put("weight", b.weight);
		cv.put("length", b.length);
		cv.put("wp", b.wp);
		cv.put("lp", b.lp);
		cv.put("hp", b.hp);
		cv.put("bp", b.bp);
		cv.put("head", b.head);
		// insert returns -1 on failure, for example when a baby with the same name already exists,
		// and in that case no record is written.
		long result = db.insert("baby", null, cv);
		if(result >= 0) {
			// Insert all records
			MyBabyChartsApp app = MyBabyChartsApp.getInstance();
			Date birthDate = app.parseDate(b.birthDate);
			Iterator<Record> it = b.records.iterator();
			while(it.hasNext())
			{
				Record r = it.next();
				int dd = DateUtil.daysBetween(birthDate, app.parseDate(r.date));
				// Without premium, only records fewer than 183 days from birth, as counted by
				// DateUtil.daysBetween, are stored. A record 200 days out is dropped silently, and
				// the return value still reports the baby row's success.
				if(MyBabyChartsApp.hasPremium || dd < 183) {
					cv = new ContentValues();
					cv.put("name", b.name);
					cv.put("date", r.date);
					cv.put("ic_weight", r.weight);
					cv.put("length", r.length);
					cv.put("head", r.head);
					cv.put("wp", r.wp);
					cv.put("lp", r.lp);
					cv.put("hp", r.hp);
					cv.put("bp", r.bp);
					cv.put("comment", r.comment);
					rdb.insert("record", null, cv);
				}
			}
		}
		db.close();
		rdb.close();
		return result;
	}


	public final boolean hasBaby(String name)
	{
		boolean result = false;
		SQLiteDatabase db = babyHelper.getReadableDatabase();
		Cursor cursor = db.query("baby", BabyDbHelper.BABY_COLUMNS, null, null, null, null, null, null);
		cursor.moveToFirst();
		// Scans every stored name and stops at the first case-insensitive match, so a name that
		// differs only in letter case counts as present, although the primary key itself compares
		// names exactly.
		while(!cursor.isAfterLast() && !result)
		{
			String babyName = cursor.getString(cursor.getColumnIndex("name"));
			result = name.equalsIgnoreCase(babyName);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return result;
	}


	/**
	 * Returns true only when exactly one row was deleted.
	 */
	public final boolean deleteRecord(String date, String name)
	{
		boolean result = false;

		SQLiteDatabase db = recordHelper.getWritableDatabase();
		int count = db.delete("record", "name=? AND date=?", new String[] {name, date });
		db.close();
		result = ( count == 1 );
		return result;
	}


	public final boolean deleteBaby(String name)
	{
		boolean result = false;
		SQLiteDatabase db = babyHelper.getWritableDatabase();
		SQLiteDatabase rdb = recordHelper.getWritableDatabase();
		int count = db.delete("baby", "name=?", new String[] {name });
		// Records are removed by name whatever the profile delete found, and the result reflects
		// only the baby row.
		rdb.delete("record", "name=?", new String[]{name});
		db.close();
		rdb.close();
		result = ( count == 1 );
		return result;
	}
}
