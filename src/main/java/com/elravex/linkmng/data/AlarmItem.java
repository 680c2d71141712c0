package com.elravex.linkmng.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elravex.linkmng.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm of a link task. Two alarms are equal when their id and their settings (time, repeat
 * days, enabled) are equal, so an edited alarm keeps its id but no longer equals its original.
 */
public final class AlarmItem implements Parcelable {

	public static final Parcelable.Creator<AlarmItem> CREATOR = new Parcelable.Creator<AlarmItem>() {
		public AlarmItem createFromParcel(Parcel p) {
			return new AlarmItem(p);
		}

		public AlarmItem[] newArray(int size) {
			return new AlarmItem[size];
		}
	};

	/** -1 until the alarm is stored. */
	public int id = -1;
	public int linkid;
	public String label;
	public int hour;
	public int minutes;
	public boolean enabled = true;
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);

	public AlarmItem() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
	}

	/** Reads a row of LinkMngProvider.AlarmColumns.ALARM_QUERY_COLUMNS. */
	public AlarmItem(Cursor c) {
		id = c.getInt(0);
		linkid = c.getInt(1);
		hour = c.getInt(2);
		minutes = c.getInt(3);
		daysOfWeek = new DaysOfWeek(c.getInt(4));
		enabled = c.getInt(5) == 1;
		label = c.getString(6);
	}

	AlarmItem(Parcel p) {
		id = p.readInt();
		linkid = p.readInt();
		label = p.readString();
		hour = p.readInt();
		minutes = p.readInt();
		enabled = p.readInt() == 1;
		daysOfWeek = new DaysOfWeek(p.readInt());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(linkid);
		p.writeString(label);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(daysOfWeek.getCoded());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AlarmItem))
			return false;
		AlarmItem other = (AlarmItem) o;
		return id == other.id && hour == other.hour && minutes == other.minutes && enabled == other.enabled
				&& daysOfWeek.getCoded() == other.daysOfWeek.getCoded();
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * The repeat days as bits: bit 0 is Monday, bit 6 Sunday. No bit set means the alarm does not
	 * repeat.
	 */
	public static final class DaysOfWeek {
		private static final int[] DAY_MAP = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/** The short name of day 0 (Monday) to 6 (Sunday), in the locale's words. */
		public static String getDayName(int day) {
			return new DateFormatSymbols().getShortWeekdays()[DAY_MAP[day]];
		}

		/**
		 * The repeat days for display: "Mon, Wed", every day, or with showNever the word for no
		 * repeat.
		 */
		public String toString(Context context, boolean showNever) {
			if (mDays == 0)
				return showNever ? context.getString(R.string.never) : "";
			if (mDays == 0x7f)
				return context.getString(R.string.every_day);
			StringBuilder ret = new StringBuilder();
			for (int day = 0; day < 7; day++) {
				if (isSet(day))
					ret.append(ret.length() > 0 ? ", " : "").append(getDayName(day));
			}
			return ret.toString();
		}

		public boolean isSet(int day) {
			return (mDays & (1 << day)) != 0;
		}

		public void set(int day, boolean set) {
			if (set)
				mDays |= (1 << day);
			else
				mDays &= ~(1 << day);
		}

		public int getCoded() {
			return mDays;
		}

		/** Days from the day of c to the next repeat day, counting c's own day as 0; -1 without repeat. */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0)
				return -1;
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			while (!isSet((today + dayCount) % 7))
				dayCount++;
			return dayCount;
		}
	}
}
