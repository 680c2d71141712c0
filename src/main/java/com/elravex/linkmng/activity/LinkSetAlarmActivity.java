/*
 * Loads an alarm into a time picker, seven day check boxes and an enabled box. On save it copies
 * the widgets back into the same AlarmItem and hands it to saveAlarm, which a subclass may
 * override to store the alarm instead of returning it. Both home and save finish the activity, but
 * home leaves the result unset.
 */
package com.elravex.linkmng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elravex.linkmng.R;
import com.elravex.linkmng.data.AlarmItem;

/**
 * Edits an alarm: the one given in "intent.extra.linkalarm", or a new one. Save returns it in
 * "intent.extra.linkalarm_resp" with the launching intent's extras, such as
 * "intent.extra.linkalarm_resp_position"; the link editor stores it with its task.
 */
public class LinkSetAlarmActivity extends BaseActivity {
	/**
	 * Edited in place: save overwrites its time, days and enabled flag but keeps its id, linkid
	 * and label.
	 */
	private AlarmItem mAlarm;
	private TimePicker timePicker;
	private LinearLayout layDays;
	private CheckBox chkEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setalarm);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The extra is absent when adding; a new AlarmItem starts at the current hour and minute,
		// enabled, with no repeat days.
		mAlarm = getIntent().getParcelableExtra("intent.extra.linkalarm");
		if (mAlarm == null)
			mAlarm = new AlarmItem();

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setCurrentHour(mAlarm.hour);
		timePicker.setCurrentMinute(mAlarm.minutes);
		layDays = (LinearLayout) findViewById(R.id.layDays);
		// Child n of layDays is day n of DaysOfWeek, 0 Monday to 6 Sunday, so the layout must hold
		// only check boxes, in that order.
		for (int nLoop = 0; nLoop < layDays.getChildCount(); nLoop++) {
			CheckBox day = (CheckBox) layDays.getChildAt(nLoop);
			day.setText(AlarmItem.DaysOfWeek.getDayName(nLoop));
			day.setChecked(mAlarm.daysOfWeek.isSet(nLoop));
		}
		chkEnabled = (CheckBox) findViewById(R.id.chkEnabled);
		chkEnabled.setChecked(mAlarm.enabled);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menulinksave, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_menu_save:
			mAlarm.hour = timePicker.getCurrentHour();
			mAlarm.minutes = timePicker.getCurrentMinute();
			// Each day is either set or cleared, so a day unchecked here is removed from the
			// alarm.
			for (int nLoop = 0; nLoop < layDays.getChildCount(); nLoop++) {
				mAlarm.daysOfWeek.set(nLoop, ((CheckBox) layDays.getChildAt(nLoop)).isChecked());
			}
			mAlarm.enabled = chkEnabled.isChecked();
			saveAlarm(mAlarm);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void saveAlarm(AlarmItem alarm) {
		// Reusing the launching intent sends its extras back along with the alarm.
		Intent intent = getIntent();
		intent.putExtra("intent.extra.linkalarm_resp", alarm);
		setResult(RESULT_OK, intent);
	}
}
