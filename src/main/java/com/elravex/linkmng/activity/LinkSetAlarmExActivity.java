package com.elravex.linkmng.activity;

import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.data.Alarms;

/**
 * The alarm editor as the alarm list opens it: no caller waits for the alarm, so save stores it.
 */
public class LinkSetAlarmExActivity extends LinkSetAlarmActivity {
	@Override
	protected void saveAlarm(AlarmItem alarm) {
		Alarms.setAlarm(this, alarm);
	}
}
