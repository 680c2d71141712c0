/*
 * Robolectric tests for the alarm rules. They check when the next alarm falls for a given time and
 * set of repeat days, and how repeat days read as text. They check that a Parcel round trip keeps
 * an alarm equal while any changed setting breaks equality. They also check that the provider's
 * item uris reach one row and that writes notify observers. The expected alarm days are counted
 * from the test's own clock.
 */
package com.elravex.linkmng.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.elravex.linkmng.provider.LinkMngProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.*;

/** The rules the lists, the editor's save and the alarms rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * Day-of-year difference plus whole years times this year's length, so Dec 31 to Jan 1 of a
	 * non-leap year gives 1 - 365 + 365 = 1.
	 */
	private static int daysFromToday(Calendar c) {
		Calendar today = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
				+ (c.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * today.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	@Test
	public void nextAlarmTimeHonoursTheTimeAndTheRepeatDays() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first index: Monday 2 becomes
		// (2+5)%7 = 0 and Sunday 1 becomes 6, which matches "Mon, Wed" for indexes 0 and 2.
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;

		AlarmItem.DaysOfWeek once = new AlarmItem.DaysOfWeek(0);
		// With no repeat days, the current minute counts as already passed, so the alarm goes
		// tomorrow. The top of the next hour is still today, and that check is skipped at hour 23.
		assertEquals(1, daysFromToday(Alarms.calculateAlarm(hour, minute, once)));
		if (hour < 23)
			assertEquals(0, daysFromToday(Alarms.calculateAlarm(hour + 1, 0, once)));

		AlarmItem.DaysOfWeek onToday = new AlarmItem.DaysOfWeek(0);
		onToday.set(today, true);
		// A repeat day equal to today at the current minute lands a full week ahead.
		assertEquals(7, daysFromToday(Alarms.calculateAlarm(hour, minute, onToday)));
		AlarmItem.DaysOfWeek inTwoDays = new AlarmItem.DaysOfWeek(0);
		inTwoDays.set((today + 2) % 7, true);
		Calendar next = Alarms.calculateAlarm(hour, minute, inTwoDays);
		assertEquals(2, daysFromToday(next));
		assertEquals(hour, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, next.get(Calendar.MINUTE));
	}

	@Test
	public void daysOfWeekReadAsRepeatText() {
		AlarmItem.DaysOfWeek days = new AlarmItem.DaysOfWeek(0);
		assertEquals("Never", days.toString(app, true));
		assertEquals("", days.toString(app, false));
		days.set(0, true);
		days.set(2, true);
		assertEquals("Mon, Wed", days.toString(app, true));
		// 0x7f sets all seven low bits, one for each day.
		assertEquals("Every day", new AlarmItem.DaysOfWeek(0x7f).toString(app, true));
	}

	@Test
	public void anAlarmEqualsItsUnchangedCopyOnly() {
		AlarmItem alarm = new AlarmItem();
		alarm.id = 4;
		alarm.linkid = 2;
		alarm.label = "Task";
		alarm.hour = 7;
		alarm.minutes = 0;
		// Index 6 is Sunday under the Monday-first indexing.
		alarm.daysOfWeek.set(6, true);

		Parcel parcel = Parcel.obtain();
		alarm.writeToParcel(parcel, 0);
		// Rewinds the parcel so CREATOR reads from the start.
		parcel.setDataPosition(0);
		AlarmItem copy = AlarmItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(alarm, copy);
		assertEquals("Task", copy.label);
		assertEquals(2, copy.linkid);

		copy.minutes = 30;
		assertNotEquals(alarm, copy);
		copy.minutes = alarm.minutes;
		copy.daysOfWeek.set(6, false);
		assertNotEquals(alarm, copy);
		copy.daysOfWeek.set(6, true);
		copy.enabled = false;
		assertNotEquals(alarm, copy);

		// new alarms are told apart by their settings
		AlarmItem first = new AlarmItem(), second = new AlarmItem();
		// Wraps the hour into 0 to 23, so second always differs from first.
		second.hour = (first.hour + 1) % 24;
		assertNotEquals(first, second);
	}

	@Test
	public void itemUrisAddressOneRowAndWritesNotify() {
		Uri table = LinkMngProvider.AlarmColumns.CONTENT_URI;
		// The count is held in an array so the anonymous observer can change it.
		final int[] changes = { 0 };
		resolver.registerContentObserver(table, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		AlarmItem a = new AlarmItem(), b = new AlarmItem();
		a.linkid = b.linkid = 9;
		a.hour = 1;
		b.hour = 2;
		Alarms.addAlarm(app, a);
		Alarms.addAlarm(app, b);
		assertNotEquals(a.id, b.id);

		Uri itemA = Uri.parse(table + "/" + a.id);
		Cursor c = resolver.query(itemA, LinkMngProvider.AlarmColumns.ALARM_QUERY_COLUMNS, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(a, new AlarmItem(c));
		assertEquals(1, c.getCount());
		c.close();
		// a selection narrows the item further
		c = resolver.query(itemA, null, "_id =" + b.id, null, null);
		assertEquals(0, c.getCount());
		c.close();

		ContentValues off = new ContentValues();
		off.put("enabled", 0);
		assertEquals(1, resolver.update(itemA, off, null, null));
		assertFalse(Alarms.getAlarmlist(resolver, 9).get(0).enabled);
		assertTrue(Alarms.getAlarmlist(resolver, 9).get(1).enabled);
		assertEquals(1, resolver.delete(itemA, "_id =" + a.id, null));
		assertEquals(1, Alarms.getAlarmlist(resolver, 9).size());
		assertEquals(0, Alarms.getAlarmlist(resolver, 8).size());
		// One change for each of the two adds, the update and the delete.
		assertEquals(4, changes[0]);

		try {
			// Any path other than the alarm table or one of its items is rejected with
			// IllegalArgumentException.
			resolver.query(Uri.parse("content://" + LinkMngProvider.AUTHORITY + "/other"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
