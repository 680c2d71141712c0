/*
 * Prints rather than asserts. For each pager page it switches the tab, waits for the page's cursor
 * and prints the tab tag, marked as shown when the pager followed. It then prints either the empty
 * view's text or each row's title, name and URL. Last it prints the ad view's class name and text.
 */
package com.elravex.linkmng;

import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elravex.linkmng.activity.MainListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elravex.linkmng.TestHost.*;

/**
 * The README's start, not a test: builds MainListActivity as the launcher would, under
 * Robolectric, and prints what the main screen shows. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MainListActivity activity = startApp();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int position = 0; position < pager.getAdapter().getCount(); position++) {
			tabHost.setCurrentTab(position);
			final ListFragment page = page(activity, position);
			// A non-null cursor means the loader has delivered, even when it holds no rows, so the
			// wait also ends on an empty table.
			waitFor(() -> ((CursorAdapter) page.getListAdapter()).getCursor() != null);
			System.out.println("[tab] " + tabHost.getCurrentTabTag() + (pager.getCurrentItem() == position ? " (shown)" : ""));
			ListView list = page.getListView();
			if (list.getCount() == 0)
				System.out.println("  " + ((TextView) list.getEmptyView()).getText());
			for (int row = 0; row < list.getCount(); row++) {
				View view = list.getAdapter().getView(row, null, list);
				System.out.println("  " + text(view, R.id.txtTitle) + " | " + text(view, R.id.txtName) + " | " + text(view, R.id.txtURL));
			}
		}
		View ad = ((ViewGroup) activity.findViewById(R.id.simple_adview)).getChildAt(0);
		System.out.println("[ad] " + ad.getClass().getSimpleName() + ": " + ((TextView) ad).getText());
	}

	/**
	 * Reads one text view of a row by id.
	 */
	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
