package com.elravex.linkmng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.elravex.linkmng.R;

/**
 * Shows the task list and the alarm list in a ViewPager, with TabHost tabs kept in step in both
 * directions.
 */
public class MainListActivity extends BaseActivity {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will display the two primary sections of the
	 * app, one at a time.
	 */
	private ViewPager mViewPager;
	private TabHost m_tabHost;

	private MainListTaskFragment mainFragment;
	private MainListAlarmFragment alarmlistFragment;
	private Fragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		m_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		m_tabHost.setup();
		
		m_tabHost.setBackgroundColor(getResources().getColor(R.color.app_tabBackground));
		
		// Two pages. getPageTitle gives position 0 the task title and every other position the
		// alarm title.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), 2);
		/** Defining tab change listener event. This is invoked when tab is changed */
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// addTab fires this listener when the first tab is added, before mViewPager is
				// assigned below. This guard absorbs that call.
				if(mAppSectionsPagerAdapter == null || mViewPager == null) return;
				
				mViewPager.setCurrentItem( mAppSectionsPagerAdapter.getCurrentIndex(tabId), true);
				// Tab ids are the page titles, so tabs are matched by string comparison.
				if( tabId.equals( mAppSectionsPagerAdapter.getPageTitle(0) ) ) {
					mCurrentFragment = mainFragment;
				} else {
					mCurrentFragment = alarmlistFragment;	
				}				
			}
		};
		m_tabHost.setOnTabChangedListener(tabChangeListener);

	    for (int nLoop = 0; nLoop < mAppSectionsPagerAdapter.getCount(); nLoop++)
	    {
	    	String tabName = (String)mAppSectionsPagerAdapter.getPageTitle(nLoop);
	    	
	        TabHost.TabSpec tabspec = m_tabHost.newTabSpec(tabName);
	        // The tabs carry only a placeholder view. The real content is the ViewPager page.
	        tabspec.setContent(R.id.fakeTabContent);
	        tabspec.setIndicator(tabName);
	        m_tabHost.addTab(tabspec);
	    }

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		// The tab and pager listeners call each other. Each side ignores a request for the index
		// it already shows, so the calls stop there.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select the corresponding tab.
						m_tabHost.setCurrentTab(position);
						if (position == 0) {
							mCurrentFragment = alarmlistFragment;
						} else {
							mCurrentFragment = mainFragment;
						}
					}
				});

		initAds();
		setAdsContainer( R.id.simple_adview );
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment for a position is not already held
	 * by the FragmentManager.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		private int totalTabs;

		public AppSectionsPagerAdapter(FragmentManager fm, int totalTabs) {
			super(fm);
			this.totalTabs = totalTabs;
		}

		/**
		 * These shadow the activity fields with the same names. getItem fills these, not the
		 * activity's.
		 */
		private MainListTaskFragment mainFragment;
		private MainListAlarmFragment alarmlistFragment;

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0: {
				if (mainFragment == null) {
					mainFragment = new MainListTaskFragment();
				}
				// getItem also runs for offscreen pages, so this field ends up holding the last
				// fragment created.
				mCurrentFragment = mainFragment;
				fragment = mainFragment;
				break;
			}
			case 1: {
				if (alarmlistFragment == null) {
					alarmlistFragment = new MainListAlarmFragment();
				}
				mCurrentFragment = alarmlistFragment;
				fragment = alarmlistFragment;
				break;
			}
			// Any position above 1 gets a fresh task fragment on every call.
			default:
				fragment = new MainListTaskFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return totalTabs;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;
			if( position == 0) {
				title = getString( R.string.fragment_tasklist );
			} else {
				title = getString( R.string.fragment_alarmlist );
			}
			
			return title;
		}
		
		/**
		 * Linear search by title. An unknown id yields index 0.
		 */
		public int getCurrentIndex(String tabid) {
			int nIdx = 0;
			for(int nLoop = 0; nLoop < totalTabs; nLoop++ )
			{
				if( getPageTitle(nLoop).toString().equals(tabid ) ) {
					nIdx = nLoop;
					break;
				} 
			}
			return nIdx;
		}
	}
}
