package com.elravex.linkmng.activity;

import android.os.Bundle;

/**
 * Hosts LinkAddFragment, which reads this activity's intent: empty to add a task, data
 * LINKTASK_URI/id to edit one, or a shared web link.
 */
public class LinkAddActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LinkAddFragment()).commit();
		}
	}
}
