package com.elravex.linkmng.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import com.elravex.linkmng.provider.LinkMngProvider;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Stores the alarms of the link tasks, and keeps the next enabled one scheduled with AlarmManager
 * after every write.
 */
public class Alarms {
	/** The stored id of the alarm that AlarmReceiver gets when it fires. */
	public static final String ALARM_ID = "intent.extra.alarm_id";

	public static void addAlarm(Context context, AlarmItem alarm) {
		Uri uri = context.getContentResolver().insert(LinkMngProvider.AlarmColumns.CONTENT_URI, createContentValues(alarm));
		alarm.id = (int) ContentUris.parseId(uri);
		setNextAlert(context);
	}

	public static void setAlarm(Context context, AlarmItem alarm) {
		context.getContentResolver().update(getAlarmUri(alarm.id), createContentValues(alarm), null, null);
		setNextAlert(context);
	}

	public static void deleteAlarm(Context context, AlarmItem alarm) {
		context.getContentResolver().delete(getAlarmUri(alarm.id), null, null);
		setNextAlert(context);
	}

	static Uri getAlarmUri(int alarmId) {
		return ContentUris.withAppendedId(LinkMngProvider.AlarmColumns.CONTENT_URI, alarmId);
	}

	private static ContentValues createContentValues(AlarmItem alarm) {
		ContentValues values = new ContentValues();
		values.put("linkid", alarm.linkid);
		values.put("hour", alarm.hour);
		values.put("minutes", alarm.minutes);
		values.put("daysofweek", alarm.daysOfWeek.getCoded());
		values.put("enabled", alarm.enabled ? 1 : 0);
		values.put("label", alarm.label);
		return values;
	}

	/** The alarms of one link task, by time; empty when it has none. */
	public static ArrayList<AlarmItem> getAlarmlist(ContentResolver resolver, int linkid) {
		return queryAlarms(resolver, "linkid=?", new String[] { String.valueOf(linkid) });
	}

	static ArrayList<AlarmItem> queryAlarms(ContentResolver resolver, String selection, String[] selectionArgs) {
		ArrayList<AlarmItem> list = new ArrayList<AlarmItem>();
		Cursor cursor = resolver.query(LinkMngProvider.AlarmColumns.CONTENT_URI, LinkMngProvider.AlarmColumns.ALARM_QUERY_COLUMNS,
				selection, selectionArgs, "hour, minutes ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new AlarmItem(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Schedules the enabled alarm that comes next, or cancels the schedule when there is none.
	 */
	public static void setNextAlert(Context context) {
		AlarmItem next = null;
		long nextTime = Long.MAX_VALUE;
		for (AlarmItem alarm : queryAlarms(context.getContentResolver(), "enabled=?", new String[] { "1" })) {
			long time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
			if (time < nextTime) {
				next = alarm;
				nextTime = time;
			}
		}

		Intent intent = new Intent(context, AlarmReceiver.class);
		if (next != null)
			intent.putExtra(ALARM_ID, next.id);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (next == null)
			am.cancel(sender);
		else
			am.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
	}

	/**
	 * The next time at hour:minutes after now: today or later, on one of the repeat days when
	 * there are any.
	 */
	static Calendar calculateAlarm(int hour, int minutes, AlarmItem.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		if (hour < nowHour || hour == nowHour && minutes <= nowMinute)
			c.add(Calendar.DAY_OF_YEAR, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0)
			c.add(Calendar.DAY_OF_YEAR, addDays);
		return c;
	}

	/** The alarm's next time, in the locale's time format. */
	public static String formatTime(Context context, int hour, int minutes, AlarmItem.DaysOfWeek daysOfWeek) {
		return DateFormat.getTimeFormat(context).format(calculateAlarm(hour, minutes, daysOfWeek).getTime());
	}
}
