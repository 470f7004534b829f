/*
 * Reads percentile tables from the percentile.db asset and turns them into either a percentile for
 * one measurement or a set of chart curves. tableName picks each table from the measure type and
 * sex. Column 0 holds the day, and columns 1 to 13 hold the values for PERCENTILES in order. The
 * code treats rows as daily up to day 1857 and as falling on rounded multiples of 30.4375 days
 * after that.
 */
package com.mivonia.mybabycharts.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;

import java.util.ArrayList;
import java.util.List;

public final class PercentileDatabase extends SQLiteAssetHelper {
	//last day with data, per measure type
	private static final int[] MAX_DAYS = { 3653, 6940, 1856, 6940 };	
	/**
	 * Ranks in the same order as table columns 1 to 13; getPercentile relies on a row's values
	 * rising in this order.
	 */
	private static final int[] PERCENTILES = 
			{ 1, 3, 5, 10, 15, 25, 50, 75, 85, 90, 95, 97, 99 };
	private static final int[] PERCENTILE_BANDS = { 95, 75, 50, 25, 5 };
	/**
	 * Column c holds PERCENTILES[c-1], so 11 is the 95th, 8 the 75th, 7 the 50th, 6 the 25th and 3
	 * the 5th, matching PERCENTILE_BANDS.
	 */
	private static final int[] COLUMN_INDEXES = { 11, 8, 7, 6, 3 };
	private static final int[] PERCENTILE_COLORS = { 
			R.color.percentile_5_95_transparent, 
			R.color.percentile_25_75_transparent,
			R.color.percentile_50_transparent,
			R.color.percentile_25_75_transparent,
			R.color.percentile_5_95_transparent
			};
	
	public PercentileDatabase(Context context) {
		super(context, "percentile.db", null, 1);
	}//constructor

  /**
   * Joins one letter for measure type 0 to 3 with a suffix: b for sex 0, g for any other value.
   * Any other measure type leaves only the suffix.
   */
  private static String tableName(int measureType, int sex) {
  	String ret = "";
  	switch(measureType) {
  		case 0 : ret += "w"; break;
  		case 1 : ret += "l"; break;
  		case 2 : ret += "h"; break;
  		case 3 : ret += "b"; break;
  	}
  	if(sex == 0) ret += "b";
  	else ret += "g";  	
  	return ret;
  }//tableName
	/**
	 * Returns 1 to 99 or a code. The code is 102 when days is past the measure's last day or the
	 * measurement is not positive, and 103 when premium is off and days exceeds 183. It is -1
	 * below the 1st-percentile value and 101 above the 99th. measureType must be 0 to 3.
	 */
	public final int getPercentile(int measureType, int sex, int days, float measurement) {
		int percentile = 0;
		if(days > MAX_DAYS[measureType]) {
			percentile = 102;
		}//if
		else if(measurement <= 0.0f) {
			percentile = 102;
		}//if
		else if(!MyBabyChartsApp.hasPremium && days > 183) {
			percentile = 103;
		}//if
		else {
			boolean equal = false;
			int lowDay = 0, highDay = 0;
			float[] values = null;
			String tableName = PercentileDatabase.tableName(measureType, sex);
			SQLiteDatabase database = this.getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			Cursor cursor;
			
			//get array of values for our day
			queryBuilder.setTables(tableName);					
			if(days <= 1857) {
				lowDay = days;
			}
			else {
				// lowDay is the row at or below days. If days is itself the rounded ceiling row,
				// as 1978 is for ceiling 65, that row is used.
				int ceil = (int)Math.ceil(days / 30.4375f);
				int floor = (int)Math.floor(days / 30.4375f);
				//check if exactly a day in the table
				if(Math.round(ceil * 30.4375f) == days) {
					lowDay = days;
				}
				else {
					lowDay = Math.round(floor * 30.4375f);
				}
			}//else-daysThreshold
			
			//look for lower closest whole day in the table
			cursor = queryBuilder.query(database, null, "field1=" + lowDay, 
				null, null, null, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {					
				values = new float[PERCENTILES.length];					
				for(int i = 0; i < values.length; i++) {
					values[i] = cursor.getFloat(i+1);
				}//for-i
				equal = lowDay == days;
			}//if-found
			cursor.close();
			
			if(!equal) {
				if(days <= 1857) {
					highDay = days;
				}
				else {
					int ceil = (int)Math.ceil(days / 30.4375f);
					int floor = (int)Math.floor(days / 30.4375f);
					if(Math.round(floor * 30.4375f) == days) {
						highDay = days;
					}
					else {
						highDay = Math.round(ceil * 30.4375f);
					}
				}//else-daysThreshold
				
				//look for higher
				cursor = queryBuilder.query(database, null, "field1=" + highDay, null, 
					null, null, null);
				cursor.moveToFirst();
				if(!cursor.isAfterLast()) {
					//update percentile values by linear interpolation
					int weight = days - lowDay;
					for(int i = 0; i < values.length; i++) {																	
						float next = cursor.getFloat(i+1);
						values[i] = values[i] + ((next - values[i]) * weight) / (highDay - lowDay);
					}//for
				}//if-moveToFirst
				cursor.close();
			}//if-!equal
			
			database.close();
			
			//get index of the highest value that is not above the measurement
			int index = -1;
			// Finds the highest rank whose value is at most the measurement.
			while((index + 1) < values.length && values[index + 1] <= measurement) {
				index++;
			}//while-
			if(index == -1) {
				percentile = -1;
			}//if
			else if(values[index] == measurement) {
				percentile = PERCENTILES[index];
			}//if
			else if(index == values.length - 1) {
				percentile = 101;
			}//if-else
			else {
				//add value from next percentile
				int delta = PERCENTILES[index + 1] - PERCENTILES[index];
				float fraction = values[index + 1] - values[index];
				float percPart =  measurement - values[index];
				percPart = percPart * delta;
				percPart = percPart / fraction;
				percPart = PERCENTILES[index] + Math.round(percPart); 
				percentile = Math.round(percPart);
			}//else
		}//else
		return percentile;
  }//getPercentile
	/**
	 * Builds one line per band, in PERCENTILE_BANDS order, from rows up to maxDays; each entry
	 * pairs the row's day with that band's column.
	 */
	public final List<ILineDataSet> getPercentileCurves(int measureType, int sex, int maxDays) {
  	ArrayList<Entry>[] percentiles = (ArrayList<Entry>[])new ArrayList[PERCENTILE_BANDS.length];
  	for(int i = 0; i < percentiles.length; i++) {
  		percentiles[i] = new ArrayList<Entry>();
  	}//for-i
  	
  	String tableName = PercentileDatabase.tableName(measureType, sex);
  	SQLiteDatabase database = this.getReadableDatabase();
  	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
  	queryBuilder.setTables(tableName);
  	Cursor cursor = queryBuilder.query(database, 
  			null, null, null, null, null, null);
  	cursor.moveToFirst();
  	int cursorDay = 0; //last day computed
  	int cursorPos = 0; //next row
  	while(!cursor.isAfterLast()) {
  		int day = cursor.getInt(0);
  		// Checks the row's own day, as past day 1857 the rows are no longer daily.
  		if(day > maxDays) break;
  		
  		for(int i = 0; i < percentiles.length; i++) {
  			Entry value = new Entry(day, cursor.getFloat(COLUMN_INDEXES[i]));
  			percentiles[i].add(value);
  		}//for
  		// The position steps assume one row per day from day 0. Every seventh row is read through
  		// day 1855, then every row, so all the monthly rows appear.
  		if(cursorDay + 7 <= 1857) { //weekly steps up to day 1857
  			cursorDay += 7; 
  			cursorPos += 7;
  		}
  		else {
  			cursorPos++;
  		}
  		// Moving past the last row leaves the cursor after last, which ends the loop.
  		if(!cursor.moveToPosition(cursorPos)) {
  			cursor.moveToLast();
  			cursor.moveToNext(); //break loop
  		}//if-moveTo
  	}//while
  	cursor.close();
  	database.close();
  	
  	List<ILineDataSet> percentileSets = new ArrayList<ILineDataSet>();
  	for(int i = 0; i < percentiles.length; i++) {
  		LineDataSet percentileSet = new LineDataSet(percentiles[i], PERCENTILE_BANDS[i] + "");
  		percentileSet.setDrawValues(false);
  		percentileSet.setDrawCircles(false);
  		percentileSet.setColor(android.support.v4.content.ContextCompat.getColor(MyBabyChartsApp.getInstance(), PERCENTILE_COLORS[i]));
  		percentileSets.add(percentileSet);
  	}//for-i  	
  	return percentileSets;
  }//getPercentileCurves	
}//PercentileDatabase
