/*
 * Drives one link task with a one-time 7:00 alarm from creation to its alert. The test checks the
 * scheduled time, fires the scheduled PendingIntent to get the alert, and then checks each way the
 * alert closes. fire can be called again with the same scheduled alarm, because the receiver finds
 * the alarm row by id even after that row has been disabled.
 */
package com.elravex.linkmng;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.elravex.linkmng.activity.AlarmAlertActivity;
import com.elravex.linkmng.activity.LinkAddActivity;
import com.elravex.linkmng.activity.MainListActivity;
import com.elravex.linkmng.provider.LinkMngProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.elravex.linkmng.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears the started-activity record first so that the next recorded start belongs to this
	 * alarm. It then sends the alarm's PendingIntent and builds the alert from the intent that it
	 * starts.
	 */
	private AlarmAlertActivity fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		alarm.operation.send();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmAlertActivity.class, deliver(alert)).setup().get();
	}

	@Test
	public void savedAlarmIsScheduledRingsWithItsTaskAndLaunchesIt() throws Exception {
		MainListActivity main = startApp();
		clickMenu(main, R.id.action_menu_add);
		LinkAddActivity add = startNext(main, LinkAddActivity.class);
		((EditText) add.findViewById(R.id.edtTitle)).setText("Wake up");
		PickerTest.pickWebPage(add);
		LinkAddTest.addAlarm(add, 7, 0, -1);
		clickMenu(add, R.id.action_menu_save);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
		// Same rule as Alarms.calculateAlarm: at 6:59 the alarm is today at 7:00, and at 7:00 or
		// later it is tomorrow.
		Calendar expected = Calendar.getInstance();
		if (expected.get(Calendar.HOUR_OF_DAY) >= 7)
			expected.add(Calendar.DAY_OF_YEAR, 1);
		expected.set(Calendar.HOUR_OF_DAY, 7);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		assertEquals(expected.getTimeInMillis(), scheduled.triggerAtTime);

		AlarmAlertActivity alert = fire(scheduled);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Wake up", ((TextView) dialog.findViewById(R.id.txtlabel)).getText().toString());
		assertEquals("Example Domain", ((TextView) dialog.findViewById(R.id.txtName)).getText().toString());
		assertEquals("http://example.com/", ((TextView) dialog.findViewById(R.id.txtURL)).getText().toString());
		// an alarm without repeat days rings once: it is off now, and nothing else is scheduled
		assertNull(alarms.getNextScheduledAlarm());

		// Launch starts the task's uri from the alert and closes both the dialog and the activity.
		dialog.findViewById(R.id.btnLaunch).performClick();
		assertEquals(Uri.parse("http://example.com/"), shadowOf(alert).getNextStartedActivity().getData());
		assertFalse(dialog.isShowing());
		assertTrue(alert.isFinishing());

		// The row is disabled but still stored, so firing again shows the same alert.
		AlarmAlertActivity again = fire(scheduled);
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.dismiss).performClick();
		assertFalse(second.isShowing());
		assertTrue(again.isFinishing());
		// Dismiss closes the alert without starting the task.
		assertNull(shadowOf(again).getNextStartedActivity());

		// Launch closes the alert when no app takes the task's intent, or when the task is gone
		shadowOf(app).checkActivities(true);
		for (int ring = 0; ring < 2; ring++) {
			// On the second ring every task row is deleted first; the alarm row is untouched, so
			// the receiver still finds it and shows an alert.
			if (ring == 1)
				app.getContentResolver().delete(LinkMngProvider.LinkColumns.LINKTASK_URI, null, null);
			AlarmAlertActivity gone = fire(scheduled);
			Dialog last = ShadowDialog.getLatestDialog();
			last.findViewById(R.id.btnLaunch).performClick();
			assertFalse(last.isShowing());
			assertTrue(gone.isFinishing());
		}
	}
}
