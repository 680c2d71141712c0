/*
 * Lists saved link tasks from the provider's LINKTASK_URI, loaded by a CursorLoader and ordered by
 * _id. Tapping a row parses the row's linkintent string into an Intent and starts it, while the
 * adapter's start action opens LinkAddActivity on that row's URI and the options menu opens it
 * with no data. On Honeycomb or later a long press starts a multi-choice mode whose Delete item
 * removes each checked task through the content resolver. The loader, adapter and listView field
 * are set up in onActivityCreated before any callback uses them.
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
import com.elravex.linkmng.activity.adapter.LinkMngList_TaskAdapter;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.util.BuildUtils;
import com.elravex.linkmng.util.TDebug;

import java.net.URISyntaxException;

public class MainListTaskFragment extends ListFragment implements
		SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>, LinkMngList_TaskAdapter.ItemStartAction {

	private final static String TAG = "tab2";
	private LinkMngList_TaskAdapter mTaskAdapter;
	/**
	 * Used only as the adapter's starting cursor; rows come later through changeCursor.
	 */
	private Cursor mTaskCursor;
	private ListView listView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No applications");
	
		setHasOptionsMenu(true);
		// The adapter must exist before initLoader, since onLoadFinished may run right away and
		// calls changeCursor on mTaskAdapter.
		setAdapter();
	
		// Start out with a progress indicator.
		setListShown(false);

		getLoaderManager().initLoader(0, null, this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAdapter() {
		mTaskAdapter = new LinkMngList_TaskAdapter(getActivity(), mTaskCursor, this);
		setListAdapter(mTaskAdapter);
		
		listView = getListView();	
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		// The action-mode listener needs API 11, so older devices get no Delete mode.
		if (BuildUtils.isHoneycombOrLater()) {
			
		    listView.setMultiChoiceModeListener(new ModeCallback());
		}
	}	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {

	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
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
	            
		        SparseBooleanArray sba = listView.getCheckedItemPositions();
		        // Each position from the last down to 0 is tested; unchecked positions read false,
		        // so with 4 rows and position 2 checked only row 2 is deleted.
		        for (int nLoop=listView.getCount()-1; nLoop>=0; --nLoop)
		        {
		            if (sba.get(nLoop))
		            {
		            	Cursor c =  (Cursor) listView.getItemAtPosition(nLoop);
		        		int nId = c.getInt( c.getColumnIndex(BaseColumns._ID) );
		        		// For _id 5 the URI is LINKTASK_URI/5, with the matching selection "_id
		        		// =5".
		        		Uri uri = Uri.parse(LinkMngProvider.LinkColumns.LINKTASK_URI + "/" + nId);
		        		getActivity().getContentResolver().delete( uri, BaseColumns._ID + " =" + nId, null);
		            }
		        }
	            
	            // Ending the mode triggers onDestroyActionMode and its adapter refresh.
	            mode.finish();
	            break;
	        }
	        default:
	            break;
	        }
	        return true;
	    }

	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	mTaskAdapter.notifyDataSetChanged();
	    }

	    @Override
	    public void onItemCheckedStateChanged(ActionMode mode, 
	        int position, long id, boolean checked) {

	        // Subtitle follows the count: none clears it, one is singular, more shows the number.
	        final int checkedCount = listView.getCheckedItemCount();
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
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Cursor c = (Cursor) getListView().getItemAtPosition(position);
		// The stored string is the URI form of an Intent, read from the linkintent column of the
		// tapped row.
		String szIntent = c.getString(c.getColumnIndex("linkintent"));

		Intent intent = null;
		// The three listed failures show a toast. Any other exception is only logged.
		try {
			intent = Intent.parseUri(szIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException | URISyntaxException | IllegalArgumentException e) {
			Toast.makeText(getActivity(), getString(R.string.task_launch_fail), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			TDebug.d("Exception:" + e);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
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
		// Opens LinkAddActivity with no data URI, unlike onItemClickAction, which passes the row's
		// URI.
		case R.id.action_menu_add: {
			Intent intent = new Intent(getActivity(), LinkAddActivity.class);
			startActivity(intent);
			break;
		}

		default:
			// Unknown items return false so other handlers can take them.
			bResult = false;
			break;
		}
		
		return bResult;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// All task rows load, ordered by _id ascending with the LOCALIZED collation.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				LinkMngProvider.LinkColumns.LINKTASK_URI, LinkMngProvider.LinkColumns.LINK_PROJECTION, null,
				null, "_id COLLATE LOCALIZED ASC");

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The old cursor is closed by changeCursor as the new one is installed.
		mTaskAdapter.changeCursor(data);

		// Animate the list in only when resumed; otherwise show it without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter lets go of the cursor before the loader closes it.
		mTaskAdapter.changeCursor(null);
	}

	@Override
	public void onItemClickAction(View v, int position) {

		Cursor c = (Cursor) listView.getItemAtPosition(position);
		// The row's _id picks the task to hand to LinkAddActivity.
		int nId = c.getInt(c.getColumnIndex(BaseColumns._ID));
		
		 Intent linkintent = new Intent(getActivity(), LinkAddActivity.class);  	
		 // With _id 5 the intent's data becomes LINKTASK_URI/5, so LinkAddActivity receives a
		 // single task's URI.
		 Uri uri = Uri.parse(LinkMngProvider.LinkColumns.LINKTASK_URI + "/" + String.valueOf(nId));
		 linkintent.setData(uri);
		 
		 startActivity(linkintent);
		
	}

}
