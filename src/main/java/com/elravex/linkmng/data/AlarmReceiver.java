package com.elravex.linkmng.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravex.linkmng.activity.AlarmAlertActivity;

import java.util.ArrayList;

/**
 * Gets the alarm that Alarms scheduled when it fires, shows its alert and schedules the next one.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<AlarmItem> fired = Alarms.queryAlarms(context.getContentResolver(), "_id=?",
				new String[] { String.valueOf(intent.getIntExtra(Alarms.ALARM_ID, -1)) });
		AlarmItem alarm = fired.isEmpty() ? null : fired.get(0);

		if (alarm != null) {
			Intent alert = new Intent(context, AlarmAlertActivity.class);
			alert.putExtra("intent.extra.linkalarm", alarm);
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alert);

			// An alarm without repeat days rings once.
			if (alarm.daysOfWeek.getCoded() == 0) {
				alarm.enabled = false;
				Alarms.setAlarm(context, alarm);
				return;
			}
		}
		Alarms.setNextAlert(context);
	}
}
