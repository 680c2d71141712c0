/*
 * Shows the subject and text extras of the starting intent in two text views.
 */
package com.elravex.linkmng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elravex.linkmng.R;

public class linkViewActivity extends BaseActivity {
	TextView txtSubject;
	TextView txtContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewtext);

		// A missing extra makes getStringExtra return null, and the matching text view then shows
		// empty text.
		Intent in = getIntent();
		txtSubject = (TextView)findViewById(R.id.txtSubject);
		txtSubject.setText(in.getStringExtra(Intent.EXTRA_SUBJECT));
		txtContent = (TextView)findViewById(R.id.txtContent);
		txtContent.setText(in.getStringExtra(Intent.EXTRA_TEXT));
	}
}
