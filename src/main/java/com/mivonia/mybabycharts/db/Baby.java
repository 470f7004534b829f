/*
 * Holds one baby's profile and birth measurements plus a list of dated Record entries, and carries
 * both across Android Parcels. The birth date string is parsed into birthCalendar, and bmi is
 * derived from weight and length. addRecord keeps the list free of repeated dates and sorted
 * newest first, so getFirstRecord and the findFirst lookups return the latest matching entry.
 */
package com.mivonia.mybabycharts.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

public class Baby implements Parcelable
{
	/**
	 * A date that does not match this day/month/year pattern leaves birthCalendar at the moment
	 * the object was built.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    public	String	name = null;
	public	String	genre = null;
	public	String	color = null;

	public	String	birthDate = null;
	public	float	weight;
	public	float	length;
	public	float	head;
	public	float	bmi;
	public	Calendar	birthCalendar;

	public int	wp = 0;
	public int	lp = 0;
	public int	hp = 0;
	public int	bp = 0;
	public ArrayList<Record>  records;

	public Baby()
	{
		records = new ArrayList<Record>();
	}

	public Baby(String name, String genre, String color, String birthdate, float weight, float length, float head, int wp, int lp, int hp, int bp)
	{
		this.name = name;
		this.birthDate = birthdate;
		this.birthCalendar = Calendar.getInstance();
		try	{
			birthCalendar.setTime(DATE_FORMAT.parse(birthDate));
		}
		catch(ParseException e) { }
		this.color = color;
		this.genre = genre;
		this.weight = weight;
		this.length = length;
		this.head = head;
		this.bmi = 0f;
		if(length > 0) {
			// Length is divided by 100 before squaring: weight 3.5 with length 50 gives 3.5 / 0.25
			// = 14. A length of 0 or less keeps bmi at 0 instead of dividing by zero.
			this.bmi = (float) (weight / Math.pow(length / 100f, 2));
		}
		this.wp = wp;
		this.lp = lp;
		this.hp = hp;
		this.bp = bp;
		this.records = new ArrayList<Record>();
	}


	public Baby(Parcel input)
	{
		this();
		name = input.readString();
		genre = input.readString();
		color = input.readString();
		birthDate = input.readString();
		// The calendar is not parcelled; it is rebuilt from the date string, while bmi is read
		// back exactly as written.
		birthCalendar = Calendar.getInstance();
		try	{
			birthCalendar.setTime(DATE_FORMAT.parse(birthDate));
		}
		catch(ParseException e) { }
		weight = input.readFloat();
		length = input.readFloat();
		head = input.readFloat();
		bmi = input.readFloat();
		wp = input.readInt();
		lp = input.readInt();
		hp = input.readInt();
		bp = input.readInt();
		// Records follow their count, as the last thing written by writeToParcel.
		for(int count = input.readInt(); count > 0; count--)
		{
			// Appended directly, not through addRecord, so the written order is kept with no dedup
			// or re-sort.
			Record r = input.readParcelable(getClass().getClassLoader());
			records.add(r);
		}
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	/**
	 * Field order must match Baby(Parcel) exactly; records go last, after their count, one
	 * writeParcelable each.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(genre);
		dest.writeString(color);
		dest.writeString(birthDate);
		dest.writeFloat(weight);
		dest.writeFloat(length);
		dest.writeFloat(head);
		dest.writeFloat(bmi);
		dest.writeInt(wp);
		dest.writeInt(lp);
		dest.writeInt(hp);
		dest.writeInt(bp);
		dest.writeInt(records.size());
		Iterator<Record> it = records.iterator();
		while(it.hasNext())	{
			dest.writeParcelable(it.next(), flags);
		}
	}


	public static final Creator<Baby> CREATOR = new Creator<Baby>()
	{
		@Override
		public Baby createFromParcel(Parcel source)
		{
			return new Baby(source);
		}

		@Override
		public Baby[] newArray(int size)
		{
			return new Baby[size];
		}
	};


	public final void addRecord(Record r)
	{
		// contains uses Record.equals, which compares only date strings, so a second record for an
		// existing date is ignored; otherwise the list is re-sorted newest first after each
		// insert.
		if(!records.contains(r)) {
			records.add(r);
			Collections.sort(records);
		}
	}


	public final void removeRecord(Record r)
	{
		records.remove(r);
	}


	public final Record getFirstRecord()
	{
		// When the list was built through addRecord, its head is the latest record.
		if( !records.isEmpty() ) {
			return records.get( 0 );
		} else {
			return null;
		}
	}


	public final Record findFirstWeightRecord()
	{
		Iterator<Record> it = records.iterator();
		while(it.hasNext()) {
			Record r = it.next();
			// Walks in list order and returns the first record with a positive weight, skipping
			// records that hold only length or head, or null when none qualifies; the other find
			// methods do the same for their own field.
			if(r.weight > 0 ) {
				return r;
			}
		}
		return null;
	}


	public final Record findFirstLengthRecord()
	{
		Iterator<Record> it = records.iterator();
		while(it.hasNext()) {
			Record r = it.next();
			if(r.length > 0 ) {
				return r;
			}
		}
		return null;
	}


	public final Record findFirstHeadRecord()
	{
		Iterator<Record> it = records.iterator();
		while(it.hasNext()) {
			Record r = it.next();
			if(r.head > 0 ) {
				return r;
			}
		}
		return null;
	}


	public final Record findFirstBmiRecord()
	{
		Iterator<Record> it = records.iterator();
		while(it.hasNext()) {
			Record r = it.next();
			if(r.bmi > 0 ) {
				return r;
			}
		}
		return null;
	}
}
