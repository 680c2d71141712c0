/*
 * Maps each uri to a match code: code / 2 picks the table, and an even code marks a table uri
 * while an odd code marks an item uri. Query, update and delete go through where and whereArgs,
 * which add the id test for item uris; insert takes table uris only. Each write notifies observers
 * of the uri it was given, and each query cursor watches its own uri. The helper creates both
 * tables when the database is first made.
 */
package com.elravex.linkmng.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Keeps the link tasks and their alarms in one SQLite database. Every table has a table uri and
 * item uris "table uri/id"; a selection given with an item uri narrows that item further.
 */
public class LinkMngProvider extends ContentProvider {
	public static final String AUTHORITY = "com.elravex.linkmng.provider";

	public static final class LinkColumns implements BaseColumns {
		public static final Uri LINKTASK_URI = Uri.parse("content://" + AUTHORITY + "/linktask");

		/** The order the callers read by index: 0 id, 1 type, 2 title, 3 icon, 4 name, 5 uri, 6 intent. */
		public static final String[] LINK_PROJECTION = { _ID, "linktype", "linktitle", "linkicon", "linkname", "linkuri", "linkintent" };
	}

	public static final class AlarmColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");

		/** 0 id, 1 the owning task's id, then the columns AlarmItem(Cursor) reads by index. */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, "linkid", "hour", "minutes", "daysofweek", "enabled", "label" };
	}

	/**
	 * Indexed by match code / 2: codes 0 and 1 give linktask, codes 2 and 3 give alarm.
	 */
	private static final String[] TABLES = { "linktask", "alarm" };
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Even codes are table uris, odd codes item uris; code / 2 is the table.
		sURIMatcher.addURI(AUTHORITY, "linktask", 0);
		// # matches only digits, so a uri with a non-numeric id is unknown and match throws.
		sURIMatcher.addURI(AUTHORITY, "linktask/#", 1);
		sURIMatcher.addURI(AUTHORITY, "alarm", 2);
		sURIMatcher.addURI(AUTHORITY, "alarm/#", 3);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "linkmng.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE linktask (_id INTEGER PRIMARY KEY AUTOINCREMENT, linktype INTEGER, linktitle TEXT, "
					+ "linkicon BLOB, linkname TEXT, linkuri TEXT, linkintent TEXT, infoid INTEGER);");
			// The column order matches ALARM_QUERY_COLUMNS; linkid ties an alarm to a task's _id
			// by value only, with no constraint.
			db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, linkid INTEGER, hour INTEGER, "
					+ "minutes INTEGER, daysofweek INTEGER, enabled INTEGER, label TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int nMatch = sURIMatcher.match(uri);
		if (nMatch == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URL " + uri);
		return nMatch;
	}

	/** The caller's selection, and the item's id for an item uri. */
	private static String where(Uri uri, String selection) {
		// For a table uri the caller's selection is used as is, and a null selection covers every
		// row.
		if (match(uri) % 2 == 0)
			return selection;
		// For alarm/5 with enabled=? this gives (enabled=?) AND _id=?; the parentheses keep an OR
		// in the selection from bypassing the id test.
		return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) % 2 == 0)
			return selectionArgs;
		// The id goes last to fill the trailing ?: args {1} with alarm/5 give {1, 5}.
		int nCount = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[nCount + 1];
		if (nCount > 0)
			System.arraycopy(selectionArgs, 0, args, 0, nCount);
		args[nCount] = String.valueOf(ContentUris.parseId(uri));
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLES[match(uri) / 2], projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor learn of later notifyChange calls on this uri.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int nMatch = match(uri);
		if (nMatch % 2 != 0)
			throw new IllegalArgumentException("Cannot insert into URL " + uri);
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLES[nMatch / 2], null, values);
		// SQLiteDatabase.insert returns -1 on failure; null is then returned and no one is
		// notified.
		if (rowId < 0)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		// Callers parse the new row's id from this item uri.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLES[match(uri) / 2], values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		// Notifies even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLES[match(uri) / 2],
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
