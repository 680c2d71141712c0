package com.elravex.linkmng.activity;

import android.os.Bundle;
import android.view.View;

import com.elravex.linkmng.view.DefaultDialog;

/**
 * Shows the alert of the alarm in "intent.extra.linkalarm"; either button or back closes it.
 */
public class AlarmAlertActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefaultDialog dialog = new DefaultDialog(this);
		dialog.setAlarm(getIntent().getParcelableExtra("intent.extra.linkalarm"));
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		dialog.setOK(close);
		dialog.setCancel(close);
		dialog.show();
	}
}
