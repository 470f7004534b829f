/*
 * Holds one dated measurement entry: weight, length, head, a derived bmi, four integer values and
 * an optional comment, all parcelable for passing between Android components. Equality is by date
 * string alone, and ordering is by parsed date with later dates first, which Baby.addRecord relies
 * on to dedup and sort its list.
 */
package com.mivonia.mybabycharts.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivonia.mybabycharts.MyBabyChartsApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Record implements Parcelable, Comparable
{
    /**
     * Builds only the private calendar; compareTo parses dates through MyBabyChartsApp instead.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    public    String    date = null;
    public    float   weight;
    public    float   head;
    public    float   length;
    public    float   bmi;
    public    int     wp;
    public    int     lp;
    public    int     hp;
    public    int     bp;
    public    String  comment = null;
    private    Calendar    calendar = null;


    public Record(String date, float weight, float length, float head, int wp, int lp, int hp, int bp, String comment)
    {
        this.date = date;
        calendar = Calendar.getInstance();
        try    {
            calendar.setTime(DATE_FORMAT.parse(this.date));
        }
        catch(Exception e) { }
        this.weight = weight;
        this.length = length;
        this.head = head;
        this.bmi = 0;
        if(this.length > 0) {
            // Same rule as Baby: weight 10 with length 80 gives 10 / 0.64 = 15.625, and a
            // non-positive length leaves 0.
            this.bmi = (float) (this.weight / Math.pow(this.length/100f, 2));
        }
        this.wp = wp;
        this.lp = lp;
        this.hp = hp;
        this.bp = bp;
        if(comment != null) {
            // Comments are trimmed, and one that is empty after trimming, such as "  ", becomes
            // null.
            this.comment = comment.trim();
            if(this.comment.length() == 0) {
                this.comment = null;
            }
        }
    }

    /**
     * Leaves every field at its default so that the Parcel constructor can fill them.
     */
    public Record() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(date);
        dest.writeFloat(weight);
        dest.writeFloat(length);
        dest.writeFloat(head);
        dest.writeFloat(bmi);
        dest.writeInt(wp);
        dest.writeInt(lp);
        dest.writeInt(hp);
        dest.writeInt(bp);
        dest.writeString(comment);
    }

    public static final Creator<Record> CREATOR = new Creator<Record>()
    {
        @Override
        public Record createFromParcel(Parcel source)
        {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size)
        {
            return new Record[size];
        }
    };


    public Record(Parcel input)
    {
        this();
        // Reads in exactly the order writeToParcel writes; bmi and comment come back as stored,
        // not recomputed or trimmed.
        date = input.readString();
        calendar = Calendar.getInstance();
        try    {
            calendar.setTime(DATE_FORMAT.parse(date));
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
        comment = input.readString();
    }


    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof Record)
        {
            Record other = (Record)obj;
            // Two records with null dates are equal, a null date never equals a non-null one, and
            // all other fields are ignored.
            if(this.date == null && other.date == null) {
                return true;
            }
            if(this.date != null) {
                return this.date.equals(other.date);
            }
        }
        return false;
    }


    @Override
    public int compareTo(Object another)
    {
        Record other = (Record)another;
        Date d = MyBabyChartsApp.getInstance().parseDate(this.date);
        Date anotherDate = MyBabyChartsApp.getInstance().parseDate(other.date);
        // The arguments are reversed so that a later date compares as smaller and sorts first; a
        // non-Record argument throws ClassCastException at the cast.
        return anotherDate.compareTo(d);
    }
}
