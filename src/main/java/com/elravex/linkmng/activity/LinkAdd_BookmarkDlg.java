/*
 * Lets the user pick one of the browser's saved bookmarks and returns it to the caller. onCreate
 * builds the list once through CreateList, which reads title, URL and favicon for every row whose
 * bookmark flag is 1, wraps each row in a BookMarkItem and sorts the items by label. A
 * LinkAdd_ApplistAdapter shows the items in the ListView. A tap puts the chosen item's label, URL
 * and icon bitmap on the launching intent, sets RESULT_OK and finishes. A successful
 * REQUEST_CREATE_SHORTCUT result that reaches this activity is passed straight back to the caller.
 */
package com.elravex.linkmng.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elravex.linkmng.R;
import com.elravex.linkmng.activity.adapter.LinkAdd_ApplistAdapter;
import com.elravex.linkmng.data.DataItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LinkAdd_BookmarkDlg extends BaseActivity {

    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_APPLICATION = 2;
    /**
     * Orders bookmarks by label using the default locale's Collator, so the order follows that
     * locale's rules and not raw character codes.
     */
    public static final Comparator<BookMarkItem> ALPHA_COMPARATOR = new Comparator<BookMarkItem>() {

        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(BookMarkItem object1, BookMarkItem object2) {
            // Writes one info log line for every pair compared during the sort, so a long list
            // produces many lines.
            Log.i("LinkPageAdd_Bookmark", "object1:"+object1.getLabel()+"/object2:"+object2.getLabel());
            return sCollator.compare(object1.getLabel(),object2.getLabel());
        }
    };

    ListView shortcutlistview = null;
    private int nEntryType = REQUEST_CREATE_SHORTCUT;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_linkshortcut);
	    shortcutlistview = (ListView)findViewById(R.id.listshortcut);

	    // Reads the caller's dialog type, falling back to REQUEST_CREATE_SHORTCUT when the extra
	    // is absent.
	    nEntryType = getIntent().getIntExtra("intentDlgType", REQUEST_CREATE_SHORTCUT);
	    ArrayList<BookMarkItem> entries = CreateList();
	    setTitle("BookMark");

	    LinkAdd_ApplistAdapter mAdapter = new LinkAdd_ApplistAdapter(this, entries);
	    shortcutlistview.setAdapter(mAdapter);
	    shortcutlistview.setOnItemClickListener(liOnItemclicklistener);
	}

    AdapterView.OnItemClickListener liOnItemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LinkAdd_ApplistAdapter mAdapter = (LinkAdd_ApplistAdapter)shortcutlistview.getAdapter();
            BookMarkItem bookmark = (BookMarkItem)mAdapter.getItem(position);

            // Reuses the launching intent as the result, so any extras the caller put in come back
            // along with the three added below.
            Intent intent = getIntent();
            intent.putExtra("intent_name", bookmark.getLabel());
            intent.putExtra("intent_url", bookmark.getUrl());
            // The icon goes back as a Bitmap, either the decoded favicon or the default browser
            // image chosen in setImage.
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bookmark.getImage());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful REQUEST_CREATE_SHORTCUT result is forwarded and closes this screen.
        // Other request codes and cancels are ignored, and the list stays open.
        if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

	public ArrayList<BookMarkItem> CreateList() {

		// Every column is looked up by name with getColumnIndex below, so the order of this
		// projection does not matter.
		String[] bookmarkproj = new String[] { Browser.BookmarkColumns._ID, Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL, Browser.BookmarkColumns.FAVICON };

		// A bookmark flag of 1 keeps saved bookmarks and leaves out rows that are only browsing
		// history.
		String sel = Browser.BookmarkColumns.BOOKMARK + " == 1";
		String sort = Browser.BookmarkColumns.TITLE + " ASC";

		Cursor cs = getContentResolver().query(Browser.BOOKMARKS_URI, bookmarkproj, sel, null, sort);

		// The capacity matches the row count. A null cursor gives an empty list, which is still
		// sorted and returned.
		ArrayList<BookMarkItem> entries = new ArrayList<BookMarkItem>(cs != null ? cs.getCount() : 0);

		if (cs != null) {
			// The finally block closes the cursor even if reading a row throws.
			try {
				// moveToFirst returns false on an empty cursor, so the do-while never reads from a
				// position before the first row.
				if (cs.moveToFirst()) {
					do {
						BookMarkItem item = new BookMarkItem();

						item.setLable(cs.getString(cs.getColumnIndex(Browser.BookmarkColumns.TITLE)));
						item.setUrl(cs.getString(cs.getColumnIndex(Browser.BookmarkColumns.URL)));
						item.setImage(cs.getBlob(cs.getColumnIndex(Browser.BookmarkColumns.FAVICON)));
						entries.add(item);
					} while (cs.moveToNext());
				}
			} finally {
				cs.close();
			}
		}

		// This collator sort replaces the SQL "TITLE ASC" order, so the final order is
		// locale-aware.
		Collections.sort(entries, ALPHA_COMPARATOR);
		return entries;
	}
	/**
	 * Inner (non-static) class so setImage can call the enclosing activity's getResources. mLabel
	 * and mIcon are inherited from DataItem.
	 */
	class BookMarkItem extends DataItem {
		String URL;
		int	id;
		Bitmap bitmapicon;

		void setLable(String szlabel) {
			mLabel = szlabel;
		}

		String getUrl() {
			return URL;
		}

		void setUrl(String szUrl) {
			URL = szUrl;
		}

		/**
		 * Decodes the favicon blob. A null blob falls back to the bundled app_web_browser_sm
		 * image, so the icon has a source in both cases.
		 */
		void setImage(byte[] data) {
			if(data != null)
				bitmapicon = BitmapFactory.decodeByteArray(data, 0, data.length);
			else
				bitmapicon = BitmapFactory.decodeResource(getResources(), R.drawable.app_web_browser_sm);

			// The drawable feeds getIcon for the list row, and the raw bitmap is kept for getImage
			// and the result extra.
			mIcon = new BitmapDrawable(bitmapicon);
		}

		Bitmap getImage() {
			return bitmapicon;
		}
		@Override
		public Drawable getIcon() {
            return mIcon;
        }
	}
}
