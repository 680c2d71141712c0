/*
 * Exercises the task editor's pickers end to end. Each test fakes a source: package manager
 * entries, a bookmarks stub provider or a contacts stub provider. It then opens the editor through
 * the main screen's add menu, presses a type button and drives the picker started for result.
 * returnResult hands the picker's result back, and the test checks the form and the row stored on
 * save. The stored row is read with LINK_PROJECTION, where column 1 holds the type code, column 3
 * the icon blob and column 6 the launch intent. The tests expect codes 0 for a shortcut, 1 an app,
 * 2 a bookmark, 3 a web page, 4 an SMS and 5 a mail.
 */
package com.elravex.linkmng;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.webkit.WebView;

import com.elravex.linkmng.activity.LinkAddActivity;
import com.elravex.linkmng.activity.LinkAddFragment;
import com.elravex.linkmng.activity.LinkAdd_BookmarkDlg;
import com.elravex.linkmng.activity.LinkAdd_Dlg;
import com.elravex.linkmng.activity.LinkAdd_MessageActivity;
import com.elravex.linkmng.activity.LinkAdd_WebUrl;
import com.elravex.linkmng.data.DataItem;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.stubs.BookmarksProvider;
import com.elravex.linkmng.stubs.ContactsProvider;
import com.elravex.linkmng.util.LinkMng_util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static com.elravex.linkmng.LinkAddTest.text;
import static com.elravex.linkmng.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The six type buttons of the editor, each with its picker, up to the saved task. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * Robolectric's application, used for the package manager shadow, the stub providers and
	 * reading stored tasks.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	/**
	 * An 8 by 8 icon handed back by the fake shortcut and stored as a bookmark favicon.
	 */
	private final Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	/**
	 * Reaches the editor the way a user does and fills its title before any picker runs.
	 */
	private LinkAddActivity startEditor() {
		LinkAddActivity add = startNext(startAppWithAddMenu(), LinkAddActivity.class);
		((EditText) add.findViewById(R.id.edtTitle)).setText("Task");
		return add;
	}

	/**
	 * Opening the add menu makes the main screen start LinkAddActivity, which startEditor then
	 * builds.
	 */
	private static com.elravex.linkmng.activity.MainListActivity startAppWithAddMenu() {
		com.elravex.linkmng.activity.MainListActivity main = startApp();
		clickMenu(main, R.id.action_menu_add);
		return main;
	}

	/** Saves the editor's task and reads the stored row back. */
	private Cursor save(LinkAddActivity add) {
		// Saving must finish the editor; its task is then in the provider.
		clickMenu(add, R.id.action_menu_save);
		assertTrue(add.isFinishing());
		// Each test saves one task, so the first row read here is that task.
		Cursor c = app.getContentResolver().query(LinkMngProvider.LinkColumns.LINKTASK_URI,
				LinkMngProvider.LinkColumns.LINK_PROJECTION, null, null, null);
		// Fails the test if the save stored no row.
		assertTrue(c.moveToFirst());
		return c;
	}

	/**
	 * Collects each adapter item's DataItem label in list order, so order checks can compare whole
	 * arrays.
	 */
	private static String[] labels(ListView list) {
		ListAdapter adapter = list.getAdapter();
		String[] labels = new String[adapter.getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((DataItem) adapter.getItem(i)).getLabel();
		return labels;
	}

	/**
	 * Builds a resolve entry with a non-localized label, which ResolveInfo.loadLabel returns
	 * without needing the package's resources.
	 */
	private static ResolveInfo activity(String packageName, String name, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = label;
		return info;
	}

	/**
	 * Checks the shortcut picker's order, the request sent to the chosen shortcut activity, and
	 * how its answer becomes the stored intent.
	 */
	@Test
	public void shortcutPickerListsShortcutsByLabelAndFillsTheFormWithTheChosenOne() {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).addCategory(Intent.CATEGORY_DEFAULT);
		// "Zoo" is registered before "Dial", so the expected "Dial", "Zoo" order shows the list is
		// sorted by label.
		pm.addResolveInfoForIntent(create, activity("com.example.zoo", "com.example.zoo.Shortcut", "Zoo"));
		pm.addResolveInfoForIntent(create, activity("com.example.dial", "com.example.dial.Shortcut", "Dial"));

		LinkAddActivity add = startEditor();
		add.findViewById(R.id.imgbtnshortcut).performClick();
		LinkAdd_Dlg dlg = startForResult(add, LinkAdd_Dlg.class);
		ListView list = (ListView) dlg.findViewById(R.id.listshortcut);
		assertArrayEquals(new String[] { "Dial", "Zoo" }, labels(list));

		// Position 0 is "Dial", so its component is asked for a shortcut for result.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(dlg).getNextStartedActivityForResult();
		assertEquals(new ComponentName("com.example.dial", "com.example.dial.Shortcut"), request.intent.getComponent());
		Intent shortcut = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
		// Answers as a shortcut activity would: name, target intent and icon bitmap in the result
		// extras.
		shadowOf(dlg).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home").putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
		assertTrue(dlg.isFinishing());
		// The dialog's result is handed on to the editor, which fills name and URI from it.
		returnResult(add, dlg);

		assertEquals("Call home", text(add, R.id.txtlink_name));
		assertEquals("tel:123", text(add, R.id.txtlinkuri));
		Cursor c = save(add);
		// Type code 0 marks a shortcut.
		assertEquals(0, c.getInt(1));
		// The stored intent is the shortcut's with FLAG_ACTIVITY_NEW_TASK added, so the expected
		// toUri(0) string is built from a flagged copy.
		shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals(shortcut.toUri(0), c.getString(6));
	}

	@Test
	public void appPickerListsOtherLauncherAppsAndFillsTheFormWithTheChosenOne() throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// A package with a label and one main activity behind a launcher filter is the only app
		// besides this one that the picker can find.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		pm.installPackage(notes);
		ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		LinkAddActivity add = startEditor();
		add.findViewById(R.id.imgbtnapp).performClick();
		LinkAdd_Dlg dlg = startForResult(add, LinkAdd_Dlg.class);
		ListView list = (ListView) dlg.findViewById(R.id.listshortcut);
		// this app's own launcher entry is left out
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		returnResult(add, dlg);

		assertEquals("Notes", text(add, R.id.txtlink_name));
		Cursor c = save(add);
		// Type code 1 marks an app.
		assertEquals(1, c.getInt(1));
		// The stored string parses back into a main-action intent for the chosen component, with
		// no "intent_name" extra.
		Intent launch = Intent.parseUri(c.getString(6), 0);
		assertEquals(main, launch.getComponent());
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertFalse(launch.hasExtra("intent_name"));
		// the app has no icon of its own: the default icon, not a bitmap, is drawn and stored
		assertNotNull(LinkMng_util.byteArrayToBitmap(c.getBlob(3)));
	}

	/**
	 * Checks that only rows flagged as bookmarks are listed, sorted by title, and that a missing
	 * favicon falls back to an icon.
	 */
	@Test
	public void bookmarkPickerListsBookmarksByTitleAndFillsTheFormWithTheChosenOne() {
		// Browser.BOOKMARKS_URI uses the "browser" authority, so registering the stub there routes
		// these inserts and the picker's query to it.
		Robolectric.setupContentProvider(BookmarksProvider.class, "browser");
		ContentValues zeta = new ContentValues();
		zeta.put("title", "Zeta");
		zeta.put("url", "http://zeta.example");
		zeta.put("favicon", LinkMng_util.bitmapToByteArray(icon));
		zeta.put("bookmark", 1);
		app.getContentResolver().insert(Browser.BOOKMARKS_URI, zeta);
		ContentValues alpha = new ContentValues();
		alpha.put("title", "Alpha");
		alpha.put("url", "http://alpha.example");
		alpha.put("bookmark", 1);
		app.getContentResolver().insert(Browser.BOOKMARKS_URI, alpha);
		// A row with bookmark 0 is history and must not reach the picker, which lists exactly two
		// titles.
		ContentValues history = new ContentValues();
		history.put("title", "Visited");
		history.put("url", "http://visited.example");
		history.put("bookmark", 0);
		app.getContentResolver().insert(Browser.BOOKMARKS_URI, history);

		LinkAddActivity add = startEditor();
		add.findViewById(R.id.imgbtnbookmark).performClick();
		LinkAdd_BookmarkDlg dlg = startForResult(add, LinkAdd_BookmarkDlg.class);
		ListView list = (ListView) dlg.findViewById(R.id.listshortcut);
		// "Alpha" was inserted after "Zeta" yet comes first, so the list follows the title.
		assertArrayEquals(new String[] { "Alpha", "Zeta" }, labels(list));
		// a bookmark without favicon shows the browser icon
		Bitmap fallback = ((BitmapDrawable) ((DataItem) list.getAdapter().getItem(0)).getIcon()).getBitmap();
		assertEquals(32, fallback.getWidth());

		list.performItemClick(null, 0, 0);
		returnResult(add, dlg);
		assertEquals("Alpha", text(add, R.id.txtlink_name));
		assertEquals("http://alpha.example", text(add, R.id.txtlinkuri));
		Cursor c = save(add);
		// Type code 2 marks a bookmark, whose intent column holds the plain URL.
		assertEquals(2, c.getInt(1));
		assertEquals("http://alpha.example", c.getString(6));
	}

	/** Goes through the web page picker: bad addresses, then a page that reports itself. */
	static void pickWebPage(LinkAddActivity add) {
		add.findViewById(R.id.imgbtnweburl).performClick();
		LinkAdd_WebUrl web = startForResult(add, LinkAdd_WebUrl.class);
		EditText url = (EditText) web.findViewById(R.id.edtWeburl);
		WebView webview = (WebView) web.findViewById(R.id.webview);
		// Both addresses must raise the format error toast; the reset makes the checked toast the
		// one from this click.
		for (String bad : new String[] { "ab", "http//x" }) {
			ShadowToast.reset();
			url.setText(bad);
			web.findViewById(R.id.btnUrlGo).performClick();
			assertEquals(web.getString(R.string.text_format_error), ShadowToast.getTextOfLatestToast());
		}
		// an address with its scheme loads as typed
		url.setText("https://example.com/a");
		web.findViewById(R.id.btnUrlGo).performClick();
		assertEquals("https://example.com/a", shadowOf(webview).getLastLoadedUrl());
		url.setText("example.com");
		web.findViewById(R.id.btnUrlGo).performClick();
		assertEquals("http://example.com", shadowOf(webview).getLastLoadedUrl());
		// Plays the page's callbacks: its title, a 4 by 4 icon and the finished URL with its
		// trailing slash, which the editor then receives.
		shadowOf(webview).getWebChromeClient().onReceivedTitle(webview, "Example Domain");
		shadowOf(webview).getWebChromeClient().onReceivedIcon(webview, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		shadowOf(webview).getWebViewClient().onPageFinished(webview, "http://example.com/");
		clickMenu(web, R.id.action_menu_save);
		returnResult(add, web);
	}

	/**
	 * Checks that the picked page's title, finished URL and received icon reach the stored task.
	 */
	@Test
	public void webPagePickerRejectsBadAddressesAndReturnsTheLoadedPage() {
		LinkAddActivity add = startEditor();
		pickWebPage(add);
		assertEquals("Example Domain", text(add, R.id.txtlink_name));
		assertEquals("http://example.com/", text(add, R.id.txtlinkuri));
		Cursor c = save(add);
		// Type code 3 marks a web page.
		assertEquals(3, c.getInt(1));
		assertEquals("http://example.com/", c.getString(6));
		// Width 4 shows that the stored icon is the one the page reported.
		assertEquals(4, LinkMng_util.byteArrayToBitmap(c.getBlob(3)).getWidth());
	}

	/**
	 * Checks that the contact "Park" is suggested by the start of its name, then types the given
	 * receivers and picks the contact from `contacts` through "Contacts", after them.
	 */
	private static void suggestAndPick(LinkAdd_MessageActivity message, Uri contacts, Uri picked, String park, String typed) {
		// The receivers box suggests contacts through the activity's ContactListAdapter.
		MultiAutoCompleteTextView receivers = (MultiAutoCompleteTextView) message.findViewById(R.id.edtreciever);
		LinkAdd_MessageActivity.ContactListAdapter suggestions = (LinkAdd_MessageActivity.ContactListAdapter) receivers.getAdapter();
		// Queried directly on the test thread with the prefix "Pa", which must find the one stored
		// contact.
		Cursor found = suggestions.runQueryOnBackgroundThread("Pa");
		assertTrue(found.moveToFirst());
		// A suggestion is written as name with its number or address in parentheses.
		assertEquals(park, suggestions.convertToString(found));
		found.close();

		// Typed receivers come first, so the picked contact must be appended after them.
		receivers.setText(typed);
		message.findViewById(R.id.btnaddperson).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(message).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(contacts, pick.intent.getData());
		// Answers the contact pick with the URI of the stored row.
		shadowOf(message).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		// The picked contact is added in the same form as a suggestion, followed by ", ".
		assertEquals(typed + park + ", ", receivers.getText().toString());
	}

	/**
	 * Checks the receiver limit, then that the receivers' values become an smsto URI and the title
	 * and text become the SMS body.
	 */
	@Test
	public void messagePickerBuildsAnSmsToItsReceivers() throws Exception {
		// Contacts queries go to the stub provider registered under the contacts authority.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentValues park = new ContentValues();
		park.put(Phone.DISPLAY_NAME, "Park");
		park.put(Phone.NUMBER, "333");
		// The insert returns the row's URI, used as the pick result below.
		Uri picked = app.getContentResolver().insert(Phone.CONTENT_URI, park);

		LinkAddActivity add = startEditor();
		add.findViewById(R.id.imgbtnmessage).performClick();
		LinkAdd_MessageActivity message = startForResult(add, LinkAdd_MessageActivity.class);
		MultiAutoCompleteTextView receivers = (MultiAutoCompleteTextView) message.findViewById(R.id.edtreciever);

		// at most 20 receivers: what follows the 20th comma is cut
		StringBuilder many = new StringBuilder();
		// Twenty-one entries of the form "P(n), " overflow the limit, so the text must end at
		// "P(20),".
		for (int i = 1; i <= 21; i++)
			many.append("P(").append(i).append("), ");
		receivers.setText(many);
		assertTrue(receivers.getText().toString().endsWith("P(20),"));

		// Replacing the text with two typed receivers also drops the overflow entries before the
		// contact is picked.
		suggestAndPick(message, Phone.CONTENT_URI, picked, "Park(333)", "Kim(111), Lee(222), ");

		((EditText) message.findViewById(R.id.edtTitle)).setText("Hi");
		((EditText) message.findViewById(R.id.edtContent)).setText("See you");
		clickMenu(message, R.id.action_menu_save);
		// The message activity returns the SMS intent it built as a parcelable extra.
		Intent sms = shadowOf(message).getResultIntent().getParcelableExtra(LinkAddFragment.EXTRA_DATA_INTENT);
		// Each value in parentheses is followed by ";": 111, 222 and the picked 333 give
		// "smsto:111;222;333;".
		assertEquals(Uri.parse("smsto:111;222;333;"), sms.getData());
		// The body is the title in brackets, a newline, then the content.
		assertEquals("[Hi]\nSee you", sms.getStringExtra("sms_body"));
		returnResult(add, message);

		Cursor c = save(add);
		// Type code 4 marks an SMS, stored as a SENDTO intent to the same URI.
		assertEquals(4, c.getInt(1));
		Intent stored = Intent.parseUri(c.getString(6), 0);
		assertEquals("android.intent.action.SENDTO", stored.getAction());
		assertEquals(Uri.parse("smsto:111;222;333;"), stored.getData());
	}

	/**
	 * Same flow as the SMS test over email rows, ending in a mailto intent with subject and text
	 * extras.
	 */
	@Test
	public void mailPickerBuildsAMailtoIntent() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentValues park = new ContentValues();
		park.put(Email.DISPLAY_NAME, "Park");
		park.put(Email.ADDRESS, "jin.park@example.com");
		Uri picked = app.getContentResolver().insert(Email.CONTENT_URI, park);

		LinkAddActivity add = startEditor();
		add.findViewById(R.id.imgbtnmail).performClick();
		LinkAdd_MessageActivity mail = startForResult(add, LinkAdd_MessageActivity.class);
		// The typed address and the picked one become the mailto recipients, in that order.
		suggestAndPick(mail, Email.CONTENT_URI, picked, "Park(jin.park@example.com)", "Kim(kim@example.com), ");
		((EditText) mail.findViewById(R.id.edtTitle)).setText("Hi");
		((EditText) mail.findViewById(R.id.edtContent)).setText("See you");
		clickMenu(mail, R.id.action_menu_save);
		returnResult(add, mail);
		// The task name shown is the bracketed title with its newline.
		assertEquals("[Hi]\n", text(add, R.id.txtlink_name));

		Uri mailto = Uri.parse("mailto:kim@example.com;jin.park@example.com;");
		assertEquals(mailto.toString(), text(add, R.id.txtlinkuri));
		Cursor c = save(add);
		// Type code 5 marks a mail.
		assertEquals(5, c.getInt(1));
		Intent stored = Intent.parseUri(c.getString(6), 0);
		assertEquals(mailto, stored.getData());
		// the title is the mail's subject, the content its text
		assertEquals("[Hi]\n", stored.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you", stored.getStringExtra(Intent.EXTRA_TEXT));
	}
}
