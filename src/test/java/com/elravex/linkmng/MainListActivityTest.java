/*
 * Drives the main screen under Robolectric and checks what it shows and starts. It covers the tab
 * host and view pager kept in step, and the task list's rows with their alarm marker, launch, edit
 * and multi-select delete. It also covers the alarm list with its editor and delete, and
 * linkViewActivity's text view. Test data goes into the app's provider through TestHost.addTask
 * and Alarms.addAlarm before startApp. Each list is then polled with waitFor until its loader has
 * delivered the expected row count.
 */
package com.elravex.linkmng;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elravex.linkmng.activity.LinkAddActivity;
import com.elravex.linkmng.activity.LinkSetAlarmExActivity;
import com.elravex.linkmng.activity.MainListActivity;
import com.elravex.linkmng.activity.linkViewActivity;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.data.Alarms;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.stubs.AdView;
import com.elravex.linkmng.util.LinkMng_util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elravex.linkmng.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest {
	/**
	 * Robolectric's application; its content resolver reaches the app's provider, so seeding and
	 * checks both go through it.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	/**
	 * An 8 by 8 bitmap turned into bytes once by LinkMng_util and stored as the icon blob of every
	 * seeded task.
	 */
	private final byte[] icon = LinkMng_util.bitmapToByteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

	/**
	 * Tab and pager drive each other, so both directions are checked, then which fragment sits on
	 * each page and that the ad container holds the AdView stub.
	 */
	@Test
	public void startShowsBothTabsInStepWithThePagerAndTheAd() {
		MainListActivity activity = startApp();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		assertEquals("Task list", tabHost.getCurrentTabTag());
		tabHost.setCurrentTab(1);
		assertEquals("Alarm list", tabHost.getCurrentTabTag());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, tabHost.getCurrentTab());
		assertTrue(page(activity, 0) instanceof com.elravex.linkmng.activity.MainListTaskFragment);
		assertTrue(page(activity, 1) instanceof com.elravex.linkmng.activity.MainListAlarmFragment);
		assertTrue(((ViewGroup) activity.findViewById(R.id.simple_adview)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void taskListShowsRowsLaunchesEditsAndDeletes() throws Exception {
		// Type 3 with the same text as uri and intent; the id parsed from the inserted row ties an
		// alarm to this task and builds the editor's expected URI.
		int withAlarm = addTask("Morning", 3, "News", "http://news.example", "http://news.example", icon);
		addTask("Evening", 3, "Radio", "http://radio.example", "http://radio.example", icon);
		// Only the first task gets an alarm, so row 0 must show the alarm marker and row 1 must
		// hide it.
		AlarmItem alarm = new AlarmItem();
		alarm.linkid = withAlarm;
		Alarms.addAlarm(app, alarm);

		MainListActivity activity = startApp();
		final ListFragment tasks = page(activity, 0);
		// The loader works off the main thread and the adapter may still be null, hence the null
		// check before counting.
		waitFor(() -> tasks.getListAdapter() != null && tasks.getListAdapter().getCount() == 2);
		ListView list = tasks.getListView();

		// A null convert view makes the adapter build a fresh row from the cursor at that
		// position.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Morning", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("News", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("http://news.example", ((TextView) row.findViewById(R.id.txtURL)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgAlarmset).getVisibility());
		View other = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, other.findViewById(R.id.imgAlarmset).getVisibility());

		// a tap launches the task
		list.performItemClick(row, 0, 0);
		// getNextStartedActivity removes the intent it returns, so the icon check below sees only
		// its own click's intent.
		Intent launched = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://news.example"), launched.getData());

		// a tap on the icon opens the editor on that task
		row.findViewById(R.id.imgtaskicon).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(LinkAddActivity.class.getName(), edit.getComponent().getClassName());
		// The editor gets the task's item URI: the task URI, "/", then its id.
		assertEquals(Uri.parse(LinkMngProvider.LinkColumns.LINKTASK_URI + "/" + withAlarm), edit.getData());

		// The multi-choice Delete action must shrink both the list and the provider's table from 2
		// rows to 1.
		deleteChecked(list, 0);
		waitFor(() -> tasks.getListAdapter().getCount() == 1);
		Cursor c = app.getContentResolver().query(LinkMngProvider.LinkColumns.LINKTASK_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void alarmListShowsAlarmsByTimeEditsLaunchesAndDeletes() throws Exception {
		// Two alarms on one task: 7:30 is added first, then a disabled 6:15 with day 0 set. Row 0
		// showing 6:15 means the list follows alarm time, not insertion order.
		int task = addTask("Morning", 3, "News", "http://news.example", "http://news.example", icon);
		AlarmItem late = new AlarmItem();
		late.linkid = task;
		late.hour = 7;
		late.minutes = 30;
		Alarms.addAlarm(app, late);
		AlarmItem early = new AlarmItem();
		early.linkid = task;
		early.hour = 6;
		early.minutes = 15;
		early.enabled = false;
		early.daysOfWeek.set(0, true);
		Alarms.addAlarm(app, early);

		MainListActivity activity = startApp();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListFragment alarms = page(activity, 1);
		waitFor(() -> alarms.getListAdapter() != null && alarms.getListAdapter().getCount() == 2);
		ListView list = alarms.getListView();

		View row = list.getAdapter().getView(0, null, list);
		// The expected title uses the app's own Alarms.formatTime and daysOfWeek.toString, so it
		// tracks their formatting.
		assertEquals(Alarms.formatTime(app, 6, 15, early.daysOfWeek) + " " + early.daysOfWeek.toString(app, true),
				((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		// the task is named by its title, and its intent is shown
		assertEquals("Morning", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("http://news.example", ((TextView) row.findViewById(R.id.txtURL)).getText().toString());

		// the icon launches the task
		row.findViewById(R.id.imgtaskicon).performClick();
		assertEquals(Uri.parse("http://news.example"), shadowOf(activity).getNextStartedActivity().getData());

		// a tap edits the alarm, and its save stores it
		list.performItemClick(row, 0, 0);
		// startNext checks the started class and builds the editor from a parcelled copy of the
		// intent.
		LinkSetAlarmExActivity editor = startNext(activity, LinkSetAlarmExActivity.class);
		TimePicker picker = (TimePicker) editor.findViewById(R.id.timePicker);
		picker.setCurrentHour(9);
		picker.setCurrentMinute(5);
		clickMenu(editor, R.id.action_menu_save);
		assertTrue(editor.isFinishing());
		// Moved from 6:15 to 9:05, the edited alarm now comes after 7:30. It is therefore looked
		// for at position 1, whose cursor column 2 must read 9.
		waitFor(() -> ((Cursor) alarms.getListAdapter().getItem(1)).getInt(2) == 9);
		assertEquals(Alarms.formatTime(app, 9, 5, early.daysOfWeek) + " " + early.daysOfWeek.toString(app, true),
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtTitle)).getText().toString());

		// Removing the edited alarm leaves one, both in the list and in what Alarms reports for
		// the task.
		deleteChecked(list, 1);
		waitFor(() -> alarms.getListAdapter().getCount() == 1);
		assertEquals(1, Alarms.getAlarmlist(app.getContentResolver(), task).size());

		// an alarm whose task was deleted launches nothing
		app.getContentResolver().delete(Uri.parse(LinkMngProvider.LinkColumns.LINKTASK_URI + "/" + task), null, null);
		row.findViewById(R.id.imgtaskicon).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void viewTextShowsTheSubjectAndTheText() {
		// The subject and text extras must land in their two text views.
		Intent intent = new Intent().putExtra(Intent.EXTRA_SUBJECT, "Note").putExtra(Intent.EXTRA_TEXT, "Buy milk");
		linkViewActivity view = Robolectric.buildActivity(linkViewActivity.class, intent).setup().get();
		assertEquals("Note", ((TextView) view.findViewById(R.id.txtSubject)).getText().toString());
		assertEquals("Buy milk", ((TextView) view.findViewById(R.id.txtContent)).getText().toString());
	}
}
