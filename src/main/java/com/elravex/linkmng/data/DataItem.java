package com.elravex.linkmng.data;

import android.graphics.drawable.Drawable;

/**
 * An entry of a picker list: a label and an icon.
 */
public class DataItem {
	protected String mLabel;
	protected Drawable mIcon;

	public String getLabel() {
		return mLabel;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
