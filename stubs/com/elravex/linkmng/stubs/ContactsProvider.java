/*
 * Stand-in for the phone's contacts provider, which this machine lacks: the phone numbers and
 * e-mail addresses that LinkAdd_MessageActivity suggests and picks. It keeps the rows inserted into
 * Phone.CONTENT_URI or Email.CONTENT_URI (whose DISPLAY_NAME is the column data4) in an in-memory
 * SQLite table and answers the content uris, the filter uris (by the start of the name or the
 * address) and a picked row's uri (Data.CONTENT_URI/id). Tests and tries register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.elravex.linkmng.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, display_name TEXT, data1 TEXT, data4 TEXT, has_phone_number INTEGER)");
		return true;
	}

	/** data/phones and data/emails, with filter/text after them, or data/id. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		List<String> args = new ArrayList<String>();
		String where;
		if (segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(1))) {
			where = "_id=?";
			args.add(segments.get(1));
		} else {
			where = "mimetype=?";
			args.add(mimeType(uri));
			if (segments.size() == 4) {
				where += " AND (ifnull(display_name, data4) LIKE ? || '%' OR data1 LIKE ? || '%')";
				args.add(segments.get(3));
				args.add(segments.get(3));
			}
		}
		if (!TextUtils.isEmpty(selection))
			where += " AND (" + selection + ")";
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return mDb.query("data", projection, where, args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("mimetype", mimeType(uri));
		values.put("has_phone_number", Phone.CONTENT_ITEM_TYPE.equals(mimeType(uri)) ? 1 : 0);
		return ContentUris.withAppendedId(uri.buildUpon().path("data").build(), mDb.insert("data", null, values));
	}

	private static String mimeType(Uri uri) {
		return "phones".equals(uri.getPathSegments().get(1)) ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
