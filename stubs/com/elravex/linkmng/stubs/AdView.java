/*
 * Stand-in for the ad service's banner view, which this project does not rebuild: a plain
 * placeholder that shows where the banner sits. It loads and shows no ad.
 */
package com.elravex.linkmng.stubs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}
}
