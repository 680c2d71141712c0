package com.elravex.linkmng.activity;

import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;

import com.elravex.linkmng.stubs.AdView;

/**
 * The superclass of every activity of the app; it places the ad banner.
 */
public class BaseActivity extends ActionBarActivity {
	private AdView mAdView;

	protected void initAds() {
		mAdView = new AdView(this);
	}

	/**
	 * Puts the banner made by initAds into the view group with the given id.
	 */
	protected void setAdsContainer(int nContainerId) {
		((ViewGroup) findViewById(nContainerId)).addView(mAdView);
	}
}
