/*
 * Wraps a resolved activity as a DataItem: its icon is loaded when it is constructed, but its
 * label only when loadLabel runs, so getLabel returns null before that.
 */
package com.elravex.linkmng.data;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/**
 * An activity of another app, as the package manager resolved it.
 */
public class AppDataItem extends DataItem {
	private final ResolveInfo mInfo;

	public AppDataItem(Context context, ResolveInfo info) {
		mInfo = info;
		mIcon = info.loadIcon(context.getPackageManager());
	}

	public void loadLabel(Context context) {
		mLabel = mInfo.loadLabel(context.getPackageManager()).toString();
	}

	public ActivityInfo getActivityInfo() {
		return mInfo.activityInfo;
	}
}
