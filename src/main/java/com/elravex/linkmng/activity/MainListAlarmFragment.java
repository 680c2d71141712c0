/*
 * Shows the alarm rows from the provider's alarm URI in a list sorted by hour and then minutes,
 * loaded by a CursorLoader whose results are swapped into the adapter. Tapping a row opens
 * LinkSetAlarmExActivity with an AlarmItem built from that row, while the adapter's start action
 * looks up the linked task row and launches the intent string stored there. On Honeycomb or later,
 * a long press starts a multi-choice action mode whose Delete item removes each checked alarm
 * through the content resolver. The listView field set in setAdapter is shared by the mode
 * callback and the start action.
 */
package com.elravex.linkmng.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.elravex.linkmng.R;
import com.elravex.linkmng.activity.adapter.LinkMngList_AlarmAdapter;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.util.BuildUtils;

import java.net.URISyntaxException;

public class MainListAlarmFragment extends ListFragment implements
		SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>, LinkMngList_AlarmAdapter.ItemStartAction {

	private final static String TAG = "tab2";
	private LinkMngList_AlarmAdapter mAlarmAdapter;
	/**
	 * Passed as the adapter's first cursor; real rows arrive later through changeCursor in
	 * onLoadFinished.
	 */
	private Cursor mAlarmCursor;
	private ListView listView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No applications");
	
		setHasOptionsMenu(true);
		// The adapter must exist before initLoader, because onLoadFinished calls changeCursor on
		// mAlarmAdapter and can run at once when the loader already holds a cursor.
		setAdapter();
	
		// Start out with a progress indicator.
		setListShown(false);

		// Loader id 0; onCreateLoader ignores both the id and the null args.
		getLoaderManager().initLoader(0, null, this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAdapter() {
		mAlarmAdapter = new LinkMngList_AlarmAdapter(getActivity(), mAlarmCursor, this);
		setListAdapter(mAlarmAdapter);
		
		listView = getListView();	
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		// Multi-choice mode listeners exist only from API 11, so older devices get no selection
		// action mode.
		if (BuildUtils.isHoneycombOrLater()) {
			
		    listView.setMultiChoiceModeListener(new ModeCallback());
		}
	}	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {

	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        // The item id ACTION_MODE_MENU_DEL is what onActionItemClicked matches to run the
	        // delete.
	        menu.add(Menu.NONE, ACTION_MODE_MENU_DEL, Menu.NONE, "Delete")
	            .setIcon(android.R.drawable.ic_menu_delete);
	        mode.setTitle("Select Items");
	        return true;
	    }

	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        return true;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        switch (item.getItemId()) {
	        case ACTION_MODE_MENU_DEL: {
	            Toast.makeText(getActivity(), "select "
	                + listView.getCheckedItemCount() + " items", 
	                Toast.LENGTH_SHORT).show();
	            
		        // Positions never checked read as false, so every row is tested; for example, with
		        // 5 rows and positions 1 and 3 checked, the loop visits 4 down to 0 and deletes
		        // the rows at 3 and then 1.
		        SparseBooleanArray sba = listView.getCheckedItemPositions();
		        for (int nLoop=listView.getCount()-1; nLoop>=0; --nLoop)
		        {
		            if (sba.get(nLoop))
		            {
		            	Cursor c =  (Cursor) listView.getItemAtPosition(nLoop);
		        		int nId = c.getInt( c.getColumnIndex(BaseColumns._ID) );
		        		// With _id 7 this targets CONTENT_URI/7 and also passes the selection "_id
		        		// =7".
		        		Uri uri = Uri.parse(LinkMngProvider.AlarmColumns.CONTENT_URI + "/" + nId);
		        		getActivity().getContentResolver().delete( uri, BaseColumns._ID + " =" + nId, null);
		            }
		        }
	            
	            // Finishing the mode calls onDestroyActionMode, which tells the adapter to redraw.
	            mode.finish();
	            break;
	        }
	        default:
	            break;
	        }
	        // True is returned for every item, known or not.
	        return true;
	    }

	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	mAlarmAdapter.notifyDataSetChanged();
	    }

	    @Override
	    public void onItemCheckedStateChanged(ActionMode mode, 
	        int position, long id, boolean checked) {

	        final int checkedCount = listView.getCheckedItemCount();
	        // Zero checked clears the subtitle, one gives the singular text, and 3 gives "3 items
	        // selected".
	        switch (checkedCount) {
	            case 0:
	                mode.setSubtitle(null);
	                break;
	            case 1:
	                mode.setSubtitle("One item selected");
	                break;
	            default:
	                mode.setSubtitle("" + checkedCount + " items selected");
	                break;
	        }
	    }
	};
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) l.getItemAtPosition(position);
		// The AlarmItem reads the row at the cursor's current position and must be Parcelable or
		// Serializable to go into the intent extra.
		AlarmItem alarm = new AlarmItem(c);	
	
		Intent intent = new Intent(getActivity(), LinkSetAlarmExActivity.class);
		intent.putExtra("intent.extra.linkalarm", alarm);
		startActivity(intent);		
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves the query to the SearchView's default handling; no filtering
		// happens here.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	private static final int ACTION_MODE_MENU_DEL = 2000;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		
		switch (item.getItemId()) {
		case R.id.action_menu_add: {
			Intent intent = new Intent(getActivity(), LinkAddActivity.class);
			startActivity(intent);
			break;
		}

		default:
			// False lets the activity or other fragments handle the item.
			bResult = false;
			break;
		}
		
		return bResult;
	}

	@Override
	public void onItemClickAction(View v, int position) {

		// The second column of the alarm row is taken as the _id of the linked task.
		int nTaskIndex = ((Cursor) listView.getItemAtPosition(position)).getInt(1);

		// For task id 12 the selection is "_id=12" over LINKTASK_URI.
		Cursor incursor = getActivity().getContentResolver().query(
				LinkMngProvider.LinkColumns.LINKTASK_URI,
				LinkMngProvider.LinkColumns.LINK_PROJECTION, "_id="
						+ nTaskIndex, null, null);

		String szTaskIntent = null;
		// The cursor is closed on both branches; szTaskIntent stays null when the query gives no
		// cursor or no rows.
		if (incursor != null && incursor.getCount() > 0) {
			if (incursor.moveToFirst()) {
				szTaskIntent = incursor.getString(incursor
						.getColumnIndex("linkintent"));
			}
			incursor.close();
		} else if (incursor != null) {
			incursor.close();
		}
		// A deleted task leaves nothing to launch.
		if (szTaskIntent == null)
			return;

		Intent intent = null;
		// Failures to parse or launch show a toast.
		try {
			intent = Intent.parseUri(szTaskIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException | URISyntaxException | IllegalArgumentException e) {
			Toast.makeText(getActivity(), getString(R.string.task_launch_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// No selection, so all alarms load; hour and minutes both sort ascending.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				LinkMngProvider.AlarmColumns.CONTENT_URI, LinkMngProvider.AlarmColumns.ALARM_QUERY_COLUMNS,
				null,
				null, "hour, minutes ASC");

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// changeCursor also closes the previous cursor.
		mAlarmAdapter.changeCursor(data);

		// The list appears with animation only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor keeps the adapter from reading one the loader is about to close.
		mAlarmAdapter.changeCursor(null);
	}


}
