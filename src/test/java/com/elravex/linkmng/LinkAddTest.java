/*
 * Exercises the link editor in three flows. Adding a task: save is refused until a title and a
 * link are set. Editing a stored task: kept, changed, removed and new alarms must end up in the
 * alarm table with the right ids. Sharing: a shared web link fills the form. addAlarm and setAlarm
 * drive the alarm editor and are also used by other tests.
 */
package com.elravex.linkmng;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elravex.linkmng.activity.LinkAddActivity;
import com.elravex.linkmng.activity.LinkSetAlarmActivity;
import com.elravex.linkmng.activity.MainListActivity;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.data.Alarms;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.util.LinkMng_util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.elravex.linkmng.TestHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LinkAddTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Adds an alarm through the editor's "add alarm" button and the alarm editor. */
	static void addAlarm(LinkAddActivity add, int hour, int minutes, int day) {
		// The button opens the alarm editor, which setAlarm fills and saves before the editor's
		// result goes back to add.
		add.findViewById(R.id.btnAlarmReg).performClick();
		LinkSetAlarmActivity editor = startForResult(add, LinkSetAlarmActivity.class);
		setAlarm(editor, hour, minutes, day);
		returnResult(add, editor);
	}

	/**
	 * day is 0 (Monday) to 6 (Sunday), or -1 for no repeat; a box is only ever checked here, so
	 * days already set on an edited alarm stay set.
	 */
	static void setAlarm(LinkSetAlarmActivity editor, int hour, int minutes, int day) {
		TimePicker picker = (TimePicker) editor.findViewById(R.id.timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minutes);
		if (day >= 0)
			((android.widget.CheckBox) ((android.view.ViewGroup) editor.findViewById(R.id.layDays)).getChildAt(day)).setChecked(true);
		// Save copies the widgets into the alarm and sets the result before the editor finishes.
		clickMenu(editor, R.id.action_menu_save);
	}

	@Test
	public void addRefusesWhatIsMissingThenStoresTheTaskAndItsAlarms() throws Exception {
		MainListActivity main = startApp();
		clickMenu(main, R.id.action_menu_add);
		LinkAddActivity add = startNext(main, LinkAddActivity.class);

		// Refusals come in order: a missing title first, then a missing link.
		clickMenu(add, R.id.action_menu_save);
		assertEquals(app.getString(R.string.link_task_name_please_input), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edtTitle)).setText("Morning");
		clickMenu(add, R.id.action_menu_save);
		assertEquals(app.getString(R.string.link_task_please_select), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// a picker left without a pick keeps no type
		add.findViewById(R.id.imgbtnweburl).performClick();
		assertTrue(add.findViewById(R.id.imgbtnweburl).isSelected());
		// The web picker ends without a pick, which clears the selection made above.
		returnResult(add, startForResult(add, com.elravex.linkmng.activity.LinkAdd_WebUrl.class));
		assertFalse(add.findViewById(R.id.imgbtnweburl).isSelected());

		PickerTest.pickWebPage(add);
		addAlarm(add, 7, 0, -1);
		// Day 0 makes this alarm repeat on Mondays.
		addAlarm(add, 8, 30, 0);
		assertEquals(2, ((ListView) add.findViewById(R.id.listAlarm)).getAdapter().getCount());
		clickMenu(add, R.id.action_menu_save);
		assertTrue(add.isFinishing());

		final ListFragment tasks = page(main, 0);
		waitFor(() -> tasks.getListAdapter().getCount() == 1);
		ListView list = tasks.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Morning", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		// The task row shows that it has alarms.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgAlarmset).getVisibility());
		final ListFragment alarms = page(main, 1);
		// Both alarms were stored with the task.
		waitFor(() -> alarms.getListAdapter().getCount() == 2);
	}

	@Test
	public void editLoadsTheTaskAndSavesOnlyWhatChanged() throws Exception {
		// Kept to compare byte for byte with the stored icon after the edit.
		byte[] icon = LinkMng_util.bitmapToByteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		int task = addTask("Morning", 3, "News", "http://news.example", "http://news.example", icon);
		int[] ids = new int[3];
		// Alarms.addAlarm writes each new row id into alarm.id; the ids are kept to see which rows
		// survive the edit.
		for (int i = 0; i < 3; i++) {
			AlarmItem alarm = new AlarmItem();
			alarm.linkid = task;
			alarm.hour = 6 + i;
			alarm.minutes = 0;
			Alarms.addAlarm(app, alarm);
			ids[i] = alarm.id;
		}

		MainListActivity main = startApp();
		final ListFragment tasks = page(main, 0);
		waitFor(() -> tasks.getListAdapter().getCount() == 1);
		ListView taskList = tasks.getListView();
		// Clicking the task's icon opens the task in the editor.
		taskList.getAdapter().getView(0, null, taskList).findViewById(R.id.imgtaskicon).performClick();
		LinkAddActivity edit = startNext(main, LinkAddActivity.class);

		assertEquals("Morning", text(edit, R.id.edtTitle));
		assertEquals("News", text(edit, R.id.txtlink_name));
		assertTrue(edit.findViewById(R.id.imgbtnweburl).isSelected());
		ListView alarmList = (ListView) edit.findViewById(R.id.listAlarm);
		// Alarms come sorted by time, so positions 0, 1 and 2 are 6:00, 7:00 and 8:00.
		assertEquals(3, alarmList.getAdapter().getCount());

		// 6:00 stays, 7:00 becomes 9:15, 8:00 is removed, 10:45 is new
		alarmList.performItemClick(null, 1, 0);
		LinkSetAlarmActivity editor = startForResult(edit, LinkSetAlarmActivity.class);
		setAlarm(editor, 9, 15, -1);
		returnResult(edit, editor);
		deleteChecked(alarmList, 2);
		addAlarm(edit, 10, 45, -1);
		((EditText) edit.findViewById(R.id.edtTitle)).setText("Mornings");
		clickMenu(edit, R.id.action_menu_save);
		assertTrue(edit.isFinishing());

		ArrayList<AlarmItem> stored = Alarms.getAlarmlist(app.getContentResolver(), task);
		assertEquals(3, stored.size());
		// Equal ids show that the kept and changed alarms were updated in place, not replaced; the
		// id of the new 10:45 alarm is not checked.
		assertEquals(ids[0], stored.get(0).id);
		assertEquals(6, stored.get(0).hour);
		assertEquals(ids[1], stored.get(1).id);
		assertEquals(9, stored.get(1).hour);
		assertEquals(15, stored.get(1).minutes);
		assertEquals(10, stored.get(2).hour);
		// An item uri, so the provider narrows the query to this task's _id.
		Cursor c = app.getContentResolver().query(Uri.parse(LinkMngProvider.LinkColumns.LINKTASK_URI + "/" + task),
				LinkMngProvider.LinkColumns.LINK_PROJECTION, null, null, null);
		assertTrue(c.moveToFirst());
		// Index 2 is linktitle in LINK_PROJECTION.
		assertEquals("Mornings", c.getString(2));
		// the unchanged icon is kept as it was stored
		assertArrayEquals(icon, c.getBlob(3));
		c.close();
	}

	@Test
	public void sharedWebLinkFillsTheFormAndOtherContentIsRefused() {
		// The shared text is a web address, and the subject becomes the title.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "http://shared.example/page").putExtra(Intent.EXTRA_SUBJECT, "Shared page");
		LinkAddActivity add = Robolectric.buildActivity(LinkAddActivity.class, share).setup().get();
		assertEquals("Shared page", text(add, R.id.edtTitle));
		assertEquals("http://shared.example/page", text(add, R.id.txtlinkuri));
		// Saves with no picker used, because the shared link supplies the link.
		clickMenu(add, R.id.action_menu_save);
		assertTrue(add.isFinishing());
		Cursor c = app.getContentResolver().query(LinkMngProvider.LinkColumns.LINKTASK_URI,
				LinkMngProvider.LinkColumns.LINK_PROJECTION, null, null, null);
		assertTrue(c.moveToFirst());
		// Index 1 is linktype, and index 6 is linkintent, which holds the shared address.
		assertEquals(3, c.getInt(1));
		assertEquals("http://shared.example/page", c.getString(6));
		c.close();

		// Shared text that is not a web address is refused with a toast.
		Intent other = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
		Robolectric.buildActivity(LinkAddActivity.class, other).setup();
		assertEquals(app.getString(R.string.task_add_notsupport), ShadowToast.getTextOfLatestToast());
	}
}
