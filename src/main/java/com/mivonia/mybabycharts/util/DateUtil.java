package com.mivonia.mybabycharts.util;

import com.mivonia.mybabycharts.MyBabyChartsApp;
import com.mivonia.mybabycharts.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateUtil {


	/**
	 * Order of the arguments doesn't matter. Local clock time is compared, so a daylight saving
	 * change costs no day. Partial days are truncated, so 47 hours gives 1, and a null date gives 0.
	 */
	public static int daysBetween(Date one, Date two) {
		int days = 0;
		if(one != null && two != null) {
			TimeZone zone = TimeZone.getDefault();
			long diff = (two.getTime() + zone.getOffset(two.getTime())) - (one.getTime() + zone.getOffset(one.getTime()));
			if(diff < 0) diff = -diff;
			days = (int)TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
		}//if
		return days;
	}//daysBetween
	
	/**
	 * Calendar-style difference from one to two, borrowing a month when the day of month would go
	 * negative. Example: Jan 20 to Mar 5, 2026 gives 28+5-20 = 13 days and Mar-1-Jan = 1 month.
	 */
	public static String describeAge(Date one, Date two) {
		String ret = "";
		int[] yMd = new int[3];
		Calendar cOne = Calendar.getInstance();
		Calendar cTwo = Calendar.getInstance();
		cOne.setTime(one);
		cTwo.setTime(two);
		//compute days
		int add = 0;
		if(cOne.get(Calendar.DAY_OF_MONTH) > cTwo.get(Calendar.DAY_OF_MONTH)) {
			// Borrows the length of the month before two's month; when one's day is past that
			// month's end, the month ends on that day and one's day is borrowed instead.
			Calendar before = (Calendar) cTwo.clone();
			before.add(Calendar.MONTH, -1);
			add = Math.max(before.getActualMaximum(Calendar.DAY_OF_MONTH), cOne.get(Calendar.DAY_OF_MONTH));
		}//if
		if(add != 0) {
			yMd[2] = (add + cTwo.get(Calendar.DAY_OF_MONTH)) - cOne.get(Calendar.DAY_OF_MONTH);
			add = 1; //borrow one month
		}//if
		else {
			yMd[2] = cTwo.get(Calendar.DAY_OF_MONTH) - cOne.get(Calendar.DAY_OF_MONTH);
		}//else
		//compute months
		int addYear = 0;
		if((cOne.get(Calendar.MONTH) + add) > cTwo.get(Calendar.MONTH)) {
			addYear = 1; //add to year since we will have negative months
			yMd[1] = (12 + cTwo.get(Calendar.MONTH)) - (add + cOne.get(Calendar.MONTH));
		}//if
		else {
			yMd[1] = cTwo.get(Calendar.MONTH) - (add + cOne.get(Calendar.MONTH));
		}//else
		//compute year
		yMd[0] = cTwo.get(Calendar.YEAR) - (addYear + cOne.get(Calendar.YEAR));
		
		// Zero parts are left out; if all are zero or negative (two before one) the text falls
		// back to 0 days.
		if(yMd[0] == 1) {
			ret += yMd[0] + " " + MyBabyChartsApp.getInstance().getResources().getString(R.string.year);
		}
		else if(yMd[0] > 1) {
			ret += yMd[0] + " " + MyBabyChartsApp.getInstance().getResources().getString(R.string.years);
		}
		if(yMd[1] > 0) {
			if(!ret.isEmpty()) ret += ", ";
			if(yMd[1] == 1) {
				ret += yMd[1] + " " + MyBabyChartsApp.getInstance().getResources().getString(R.string.month);
			}
			else {
				ret += yMd[1] + " " + MyBabyChartsApp.getInstance().getResources().getString(R.string.months);
			}
		}
		if(yMd[2] > 0) {
			if(!ret.isEmpty()) ret += ", ";
			if(yMd[2] == 1) {
				ret += yMd[2] + " " + MyBabyChartsApp.getInstance().getResources().getString(R.string.day);
			}
			else {
				ret += yMd[2] + " " + MyBabyChartsApp.getInstance().getResources().getString(R.string.days);
			}			
		}
		if(ret.isEmpty()) ret = "0 " + MyBabyChartsApp.getInstance().getResources().getString(R.string.days);
		
		ret = ret.trim();
		
		return ret;
	}//describeAge
}//DateUtil
