package com.elravex.linkmng;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.widget.ListView;

import com.elravex.linkmng.activity.MainListActivity;
import com.elravex.linkmng.provider.LinkMngProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's start, its intent delivery and the loaders' waits. */
class TestHost {
	static MainListActivity startApp() {
		return Robolectric.buildActivity(MainListActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds; the loaders work on their own threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(condition.call());
	}

	/** An intent as another process gets it: through a parcel, as the system hands it on. */
	static Intent deliver(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Starts the activity that the given one asked for last, checking its class. */
	static <T extends Activity> T startNext(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(cls, deliver(intent)).setup().get();
	}

	/** Starts the activity that `from` asked for last with startActivityForResult. */
	static <T extends Activity> T startForResult(Activity from, Class<T> cls) {
		ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, deliver(request.intent)).setup().get();
	}

	/** Hands the result that `to` set back to `from`, as the system does when `to` finishes. */
	static void returnResult(Activity from, Activity to) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		ShadowActivity shadowTo = shadowOf(to);
		shadowOf(from).receiveResult(request.intent, shadowTo.getResultCode(),
				shadowTo.getResultIntent() == null ? null : deliver(shadowTo.getResultIntent()));
	}

	static void clickMenu(Activity activity, int id) {
		activity.onMenuItemSelected(0, new RoboMenuItem(id));
	}

	static ListFragment page(FragmentActivity activity, int position) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Checks the given rows of a modal multi-select list and clicks its "Delete" (id 2000). */
	static void deleteChecked(ListView list, int... positions) {
		for (int position : positions)
			list.setItemChecked(position, true);
		android.view.ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		Object callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		MenuItem delete = mode.getMenu().findItem(2000);
		((android.view.ActionMode.Callback) callback).onActionItemClicked(mode, delete);
	}

	static int addTask(String title, int type, String name, String uri, String intent, byte[] icon) {
		ContentValues values = new ContentValues();
		values.put("linktype", type);
		values.put("linktitle", title);
		values.put("linkicon", icon);
		values.put("linkname", name);
		values.put("linkuri", uri);
		values.put("linkintent", intent);
		values.put("infoid", 0);
		Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(LinkMngProvider.LinkColumns.LINKTASK_URI, values);
		return Integer.parseInt(row.getLastPathSegment());
	}
}
