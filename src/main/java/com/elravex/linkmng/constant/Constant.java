package com.elravex.linkmng.constant;

import com.elravex.linkmng.BuildConfig;

public class Constant {
	/** Switches TDebug's logging. */
	public static final boolean DEBUG = BuildConfig.DEBUG;
	/** This app's package; LinkAdd_Dlg leaves its own launcher entry out by it. */
	public static final String PACKAGE_NAME = "com.elravex.linkmng";
}
