package com.elravex.linkmng.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elravex.linkmng.activity.AlarmAlertActivity;
import com.elravex.linkmng.provider.LinkMngProvider;

/**
 * Gets the alarm that Alarms scheduled when it fires, shows its alert and schedules the next one.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Cursor cursor = context.getContentResolver().query(Alarms.getAlarmUri(intent.getIntExtra(Alarms.ALARM_ID, -1)),
				LinkMngProvider.AlarmColumns.ALARM_QUERY_COLUMNS, null, null, null);
		AlarmItem alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				alarm = new AlarmItem(cursor);
			cursor.close();
		}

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
