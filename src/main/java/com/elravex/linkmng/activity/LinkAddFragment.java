/*
 * Runs the form for creating or editing one link task and the alarms attached to it. The user
 * picks one of the link-kind buttons, and each opens a picker activity for result.
 * onActivityResult copies that result into the icon, name, uri and hidden intent views, then
 * records the picked kind in m_taskType. initData fills the same views either from a shared web
 * URL or from a stored row read through the content resolver. doSave writes the views as
 * ContentValues to the link provider, then adds, updates or deletes alarms by comparing
 * m_alarmlist against m_alarmlist_original. A link kind is stored as the index of the selected
 * child of laylinktype, so the order of those children must match the stored linktype values.
 */
package com.elravex.linkmng.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravex.linkmng.R;
import com.elravex.linkmng.activity.adapter.LinkAdd_AlarmAdapter;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.data.Alarms;
import com.elravex.linkmng.data.LinkPage_Entity;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.util.BuildUtils;
import com.elravex.linkmng.util.LinkMng_util;
import com.elravex.linkmng.util.TDebug;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens to its own buttons and to taps on alarm rows; long presses on rows are handled by the
 * nested ModeCallback.
 */
public class LinkAddFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Id of the only item that ModeCallback adds to the contextual menu, which deletes the checked
	 * alarms.
	 */
	private static final int ACTION_MODE_MENU_DEL = 2000;
	
	/**
	 * Extra key under which the message and mail pickers return the intent they built, read in
	 * onActivityResult.
	 */
	public static final String EXTRA_DATA_INTENT = "linkadd.extra.intent";

	/**
	 * Request codes for startActivityForResult, used by onActivityResult to decide which picker
	 * answered; these two are also sent to LinkAdd_Dlg as its "intentDlgType".
	 */
	private static final int REQUEST_CREATE_SHORTCUT = 1;
	private static final int REQUEST_APPLICATION = 2;

	/**
	 * goBookMarkLink sends dialog type 2 with this request code, so the code and the dialog type
	 * differ here.
	 */
	private static final int REQUEST_BOOKMARK_LINK = 3;
	private static final int REQUEST_WEBURL_LINK = 4;
	private static final int REQUEST_MESSAGE = 5;
	private static final int REQUEST_EMAIL = 6;
	private static final int REQUEST_ALARMITEM_ADD = 7;
	private static final int REQUEST_ALARMITEM_EDIT = 8;

	/**
	 * Alarms shown in the list and written on save; initData hands this same list object to the
	 * adapter and to linkEntity, so a change through any of them is seen by all.
	 */
	private ArrayList<AlarmItem> m_alarmlist = new ArrayList<AlarmItem>();
	/**
	 * Alarms as loaded from the provider when editing; checklistNremove consumes it, and whatever
	 * is left in it afterwards gets deleted.
	 */
	private ArrayList<AlarmItem> m_alarmlist_original = new ArrayList<AlarmItem>();

	private View mMainView;

	private EditText etTitle;

	private Button btnAlarmReg;
	private Button imgbtnshortcut;
	private Button imgbtnapp;
	private Button imgbtnbookmark;
	private Button imgbtnweburl;
	private Button imgbtnmessage;
	private Button imgbtnmail;

	private ImageView imgicon;

	private TextView txtlink_name;
	private TextView txtlinkuri;

	private RelativeLayout lay_itemcontent;
	private LinearLayout lay_linkhint;

	private TextView txtintent;

	private LinearLayout laylinktype;

	private ListView listAlarm;
	private TextView txtListEmpty;
	
	private LinearLayout lay_top;

	private LinkPage_Entity linkEntity = null;

	// icon bytes of the entry being edited
	private byte[] m_BmpbyteArray;
	/**
	 * The icon blob read from the stored row; m_BmpbyteArray instead holds the shown image
	 * re-encoded through getbmpArray, which is what doSave compares against.
	 */
	private byte[] m_OriginalBmpbyteArray;

	private LinkAdd_AlarmAdapter m_uadapter;

	// true when an existing link is being edited
	private boolean bEditEntry = false;

	/**
	 * Index of the selected link-kind button, or -1 while none is chosen; doSave refuses to save
	 * while it is -1.
	 */
	private int m_taskType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the views and the
		// adapter that initView creates.
		mMainView = inflater.inflate(R.layout.fragment_linkadd, container, false);

		initView(mMainView);
		initData();
		return mMainView;
	}

	@Override
	public void onDestroy() {
		linkEntity = null;
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without setHasOptionsMenu the save menu is never inflated; the casts require the host
		// activity to be an ActionBarActivity.
		setHasOptionsMenu(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.create_apptask));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menulinksave, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Returns false even after handling home or save, so the event is not marked consumed.
		switch (id) {
		case android.R.id.home: {
			getActivity().finish();
		}
			break;
		case R.id.action_menu_save: {
			
			// doSave shows a toast and returns false when the title or link kind is missing, which
			// keeps the activity open for correction.
			boolean bOK = doSave();
			if (bOK) {
				getActivity().finish();
			}
		}
			break;
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView(View view) {
		lay_top = (LinearLayout) view.findViewById(R.id.lay_top);
		
		etTitle = (EditText) view.findViewById(R.id.edtTitle);
		imgbtnshortcut = (Button) view.findViewById(R.id.imgbtnshortcut);
		imgbtnshortcut.setOnClickListener(this);
		imgbtnapp = (Button) view.findViewById(R.id.imgbtnapp);
		imgbtnapp.setOnClickListener(this);
		imgbtnbookmark = (Button) view.findViewById(R.id.imgbtnbookmark);
		imgbtnbookmark.setOnClickListener(this);
		imgbtnweburl = (Button) view.findViewById(R.id.imgbtnweburl);
		imgbtnweburl.setOnClickListener(this);
		imgbtnmessage = (Button) view.findViewById(R.id.imgbtnmessage);
		imgbtnmessage.setOnClickListener(this);
		imgbtnmail = (Button) view.findViewById(R.id.imgbtnmail);
		imgbtnmail.setOnClickListener(this);

		lay_itemcontent = (RelativeLayout) view.findViewById(R.id.lay_itemcontent);
		imgicon = (ImageView) view.findViewById(R.id.imgicon);
		txtlink_name = (TextView) view.findViewById(R.id.txtlink_name);
		txtlinkuri = (TextView) view.findViewById(R.id.txtlinkuri);
		lay_linkhint = (LinearLayout) view.findViewById(R.id.linkhint);

		// The hint is shown until initData or a successful picker result switches to the link
		// content.
		setContentViewEnable(false);

		txtintent = (TextView) view.findViewById(R.id.txtintent);
		// The serialized intent is never shown, but doSave stores its text as "linkintent".
		txtintent.setVisibility(View.GONE);

		btnAlarmReg = (Button) view.findViewById(R.id.btnAlarmReg);
		btnAlarmReg.setOnClickListener(this);

		// listview alarm

		listAlarm = (ListView) view.findViewById(R.id.listAlarm);
		txtListEmpty = (TextView) view.findViewById(R.id.txtListEmpty);

		m_uadapter = new LinkAdd_AlarmAdapter(getActivity(), m_alarmlist);
		listAlarm.setAdapter(m_uadapter);

		// In modal multiple-choice mode a long press starts an action mode; the listener that
		// drives it is attached only on Honeycomb or later.
		listAlarm.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		if (BuildUtils.isHoneycombOrLater()) {
			listAlarm.setMultiChoiceModeListener(new ModeCallback());
		}

		listAlarm.setOnItemClickListener(this);

		laylinktype = (LinearLayout) view.findViewById(R.id.laylinktype);
	}

	/**
	 * Fills the form from a web link shared through ACTION_SEND, or from the
	 * stored link when the activity was started with a link uri.
	 */
	private void initData() {

		// A fresh entity is made for each call; its link id is set only when a stored row is read
		// or when doSave inserts.
		linkEntity = new LinkPage_Entity();

		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		TDebug.d("intent:" + intent + "/action:" + action + "/type:" + type);

		Uri uri = intent.getData();

		TDebug.d("uri:" + uri);

		boolean bSendFromWeb = false;

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			String szExtraText = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);

			if ("text/plain".equals(type) && !TextUtils.isEmpty(szExtraText) && szExtraText.startsWith("http")) {
				handleSendText(intent); // Handle text being sent

				bSendFromWeb = true;

				imgbtnweburl.setSelected(true);
				imgicon.setImageResource(R.drawable.weburldefault);
				
				// The web URL button was selected just above, so getSelectType returns its index
				// as the task type.
				m_taskType = getSelectType();
			} else {
				// Unsupported shared content
				Toast.makeText(getActivity(), getString(R.string.task_add_notsupport), Toast.LENGTH_SHORT).show();
			}
		} else if (uri != null) {
			// editing an existing link
			this.bEditEntry = true;
			// Columns are read by index: 0 id, 1 type, 2 title, 3 icon, 4 name, 5 uri, 6 intent,
			// so this code depends on the order of LINK_PROJECTION.
			Cursor cursor = getActivity().getContentResolver().query(uri, LinkMngProvider.LinkColumns.LINK_PROJECTION, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					linkEntity.setnLinkpageID(cursor.getInt(0));

					int nLinkType = cursor.getInt(1);
					// The stored type is a child index of laylinktype; for example, type 3 selects
					// the fourth button.
					setSelectType(nLinkType);

					m_taskType = nLinkType;

					// Title
					etTitle.setText(cursor.getString(2));

					// icon
					m_OriginalBmpbyteArray = cursor.getBlob(3);
					Bitmap bmpIcon = LinkMng_util.byteArrayToBitmap(m_OriginalBmpbyteArray);
					imgicon.setImageBitmap(bmpIcon);

					// kept to detect later icon changes
					m_BmpbyteArray = getbmpArray();

					txtlink_name.setText(cursor.getString(4));

					txtlinkuri.setText(cursor.getString(5));

					txtintent.setText(cursor.getString(6));

					// Alarms are loaded only for a non-negative row id.
					if (cursor.getInt(0) >= 0) {

						ArrayList<AlarmItem> list = Alarms.getAlarmlist(getActivity().getContentResolver(), cursor.getInt(0));
						// addAll copies references, so both lists hold the same AlarmItem objects
						// until a picker result replaces an entry in m_alarmlist.
						m_alarmlist.addAll(list);
						// copy of the stored alarms, compared on save
						m_alarmlist_original.addAll(m_alarmlist);
					}

				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// The entity, the adapter and the field all share this one list object for the rest of the
		// fragment's life.
		linkEntity.setAlarmllist(m_alarmlist);
		m_uadapter.setAlarmlist(m_alarmlist);
		notifyAlarmList();

		// The link content replaces the hint only when a link was actually loaded or shared.
		if (bEditEntry || bSendFromWeb) {
			setContentViewEnable(true);
		}
	}

	/**
	 * Shows the empty-list text when no alarms remain, then redraws the rows.
	 */
	private void notifyAlarmList() {
		if (m_alarmlist.size() == 0)
			txtListEmpty.setVisibility(View.VISIBLE);
		else
			txtListEmpty.setVisibility(View.GONE);

		m_uadapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @param bEnable
	 *            true shows the link content, false shows the hint
	 */
	private void setContentViewEnable(boolean bEnable) {
		if (bEnable) {
			lay_itemcontent.setVisibility(View.VISIBLE);
			lay_linkhint.setVisibility(View.GONE);
		} else {
			lay_itemcontent.setVisibility(View.GONE);
			lay_linkhint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clears every kind button and selects the tapped one before opening its picker;
		// m_taskType itself changes only after the picker returns RESULT_OK.
		switch (v.getId()) {
		case R.id.imgbtnshortcut:
		case R.id.imgbtnapp:
		case R.id.imgbtnbookmark:
		case R.id.imgbtnweburl:
		case R.id.imgbtnmessage:
		case R.id.imgbtnmail: 
		{
			setUnSelectAll();
			v.setSelected(true);
			goSelectTask(v);

		}
			break;
		case R.id.btnAlarmReg: {
			goAlramSet();
		}
			break;
		}
	}

	private void setUnSelectAll() {
		for (int nLoop = 0; nLoop < laylinktype.getChildCount(); nLoop++) {
			laylinktype.getChildAt(nLoop).setSelected(false);
		}
	}
	
	/**
	 * A button is selected when its child position equals the type, and every other child is
	 * cleared.
	 */
	private void setSelectType(int nType) {
		
		for (int nLoop = 0; nLoop < laylinktype.getChildCount(); nLoop++) {
			View view = laylinktype.getChildAt(nLoop);
			if (nType == nLoop) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
		
	}

	/**
	 * Returns the position of the first selected child, or -1 when none is selected.
	 */
	private int getSelectType() {
		int nSelectType = -1;
		for (int nLoop = 0; nLoop < laylinktype.getChildCount(); nLoop++) {
			View view = laylinktype.getChildAt(nLoop);
			if (view.isSelected()) {
				nSelectType = nLoop;
				break;
			}
		}

		return nSelectType;
	}

	/**
	 * Dispatches to the picker that matches the tapped button.
	 */
	private void goSelectTask(View v) {
		if (v.getId() == R.id.imgbtnshortcut) {
			goShortCutLink();
		} else if (v.getId() == R.id.imgbtnapp) {
			goAppLink();
		} else if (v.getId() == R.id.imgbtnbookmark) {
			goBookMarkLink();
		} else if (v.getId() == R.id.imgbtnweburl) {
			goWebUrlLink();
		} else if (v.getId() == R.id.imgbtnmessage) {
			goMessage();
		} else if (v.getId() == R.id.imgbtnmail) {
			goMail();
		}
	}

	private void goShortCutLink() {
		Intent intent = new Intent(getActivity(), LinkAdd_Dlg.class);
		intent.putExtra("intentDlgType", REQUEST_CREATE_SHORTCUT);
		startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
	}

	private void goAppLink() {
		Intent intent = new Intent(getActivity(), LinkAdd_Dlg.class);
		intent.putExtra("intentDlgType", REQUEST_APPLICATION);
		startActivityForResult(intent, REQUEST_APPLICATION);
	}

	/**
	 * Dialog type 2 equals REQUEST_APPLICATION, while the result comes back under
	 * REQUEST_BOOKMARK_LINK.
	 */
	private void goBookMarkLink() {
		Intent intent = new Intent(getActivity(), LinkAdd_BookmarkDlg.class);
		intent.putExtra("intentDlgType", 2);
		startActivityForResult(intent, REQUEST_BOOKMARK_LINK);
	}

	private void goWebUrlLink() {
		Intent intent = new Intent(getActivity(), LinkAdd_WebUrl.class);
		startActivityForResult(intent, REQUEST_WEBURL_LINK);
	}

	/**
	 * The new alarm comes back under REQUEST_ALARMITEM_ADD and is added to m_alarmlist.
	 */
	public void goAlramSet() {
		Intent intent = new Intent(getActivity(), LinkSetAlarmActivity.class);
		startActivityForResult(intent, REQUEST_ALARMITEM_ADD);
	}

	private void goMessage() {
		Intent intent = new Intent(getActivity(), LinkAdd_MessageActivity.class);
		intent.putExtra(LinkAdd_MessageActivity.EXTRA_DATA_TYPE, LinkAdd_MessageActivity.MODE_MESSAGE);
		startActivityForResult(intent, REQUEST_MESSAGE);
	}

	private void goMail() {
		Intent intent = new Intent(getActivity(), LinkAdd_MessageActivity.class);
		intent.putExtra(LinkAdd_MessageActivity.EXTRA_DATA_TYPE, LinkAdd_MessageActivity.MODE_MAIL);
		startActivityForResult(intent, REQUEST_EMAIL);
	}

	/**
	 * Returns the shown icon as a byte array.
	 * 
	 * @return byteArray
	 */
	private byte[] getbmpArray() {
		// A BitmapDrawable gives its bitmap, and null when it holds none; any other drawable (an
		// adaptive icon, say) is drawn into a new bitmap of its intrinsic size.
		Drawable drawable = imgicon.getDrawable();
		// Any drawable that is not a BitmapDrawable is drawn into a new ARGB_8888 bitmap of its
		// intrinsic size before being encoded.
		Bitmap bmp;
		if (drawable instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		// A BitmapDrawable with no bitmap yields null, which doSave treats as a changed icon.
		if (bmp == null)
			return null;
		return LinkMng_util.bitmapToByteArray(bmp);
	}

	/**
	 * Inserts or updates the link task, then stores its alarms.
	 * 
	 * @return true when saved
	 */
	public boolean doSave() {
		// Validation runs in order, title first and then link kind, and stops at the first failure
		// with a toast.
		boolean bOK = false;

		if (TextUtils.isEmpty(etTitle.getText())) {
			Toast.makeText(getActivity(), getString(R.string.link_task_name_please_input), Toast.LENGTH_SHORT).show();
			return bOK;
		}

		if (m_taskType == -1) {
			Toast.makeText(getActivity(), getString(R.string.link_task_please_select), Toast.LENGTH_SHORT).show();
			return bOK;
		}

		ContentValues values = new ContentValues();

		TDebug.d("select Type : " + m_taskType);
		values.put("linktype", m_taskType);

		values.put("linktitle", etTitle.getText().toString());

		byte[] byteArray = getbmpArray();

		// an unchanged icon is not written again when editing
		if (bEditEntry) {
			// When editing, the icon column is written only when the re-encoded image differs from
			// the one taken at load time, or when it is null.
			if (byteArray != null && Arrays.equals(byteArray, m_BmpbyteArray)) {
				TDebug.d("image same ooo");
			} else {
				TDebug.d("image xxx");
				values.put("linkicon", byteArray);
			}
		} else {
			TDebug.d("image xxx");
			values.put("linkicon", byteArray);
		}

		values.put("linkname", txtlink_name.getText().toString());

		values.put("linkuri", txtlinkuri.getText().toString());

		values.put("linkintent", txtintent.getText().toString());

		// "infoid" is always written as 0.
		values.put("infoid", 0);

		if (bEditEntry) {
			// The row uri is the table uri plus the id; for example, id 12 gives LINKTASK_URI +
			// "/12".
			Uri uri = Uri.parse(LinkMngProvider.LinkColumns.LINKTASK_URI + "/" + String.valueOf(linkEntity.getnLinkpageID()));

			getActivity().getContentResolver().update(uri, values, null, null);
		} else {

			if (linkEntity.getAlarmlist() != null) {
				// The id parsed from the returned row uri becomes the link id that every alarm
				// saved below points to.
				Uri uri = getActivity().getContentResolver().insert(LinkMngProvider.LinkColumns.LINKTASK_URI, values);

				int linkid = (int) ContentUris.parseId(uri);

				linkEntity.setnLinkpageID(linkid);
			}
		}

		if (linkEntity.getAlarmlist() != null) {
			if (linkEntity.getnLinkpageID() != -1) {

				if (bEditEntry) {

					// When editing, checklistNremove first strips unchanged alarms from
					// m_alarmlist and deletes the removed ones, so the loop only writes new or
					// changed alarms.
					checklistNremove();
				}

				// The count comes from m_alarmlist while the items come from the entity's list;
				// both refer to the same list object set in initData.
				int alarmcount = m_alarmlist.size();
				TDebug.d("alarmCount:" + alarmcount);
				for (int i = 0; i < alarmcount; i++) {
					AlarmItem alarm = linkEntity.getAlarmlist().get(i);

					alarm.linkid = linkEntity.getnLinkpageID();

					alarm.label = etTitle.getText().toString();

					// An alarm with id -1 has never been stored, so it is inserted even during an
					// edit; any other id is updated in place.
					if (bEditEntry && alarm.id != -1) {
						Alarms.setAlarm(getActivity(), alarm);

					} else {
						// Insert
						Alarms.addAlarm(getActivity(), alarm);
					}
				}
			}
		}

		bOK = true;
		return bOK;
	}

	/**
	 * Drops alarms that are unchanged from the list to save, and deletes the
	 * stored alarms that are no longer in the list.
	 */
	private void checklistNremove() {
		// Walks from the end so that removing an entry never shifts an index that is still to be
		// visited. For example, with stored [A id1, B id2] and current [A, B' id2, C id-1]: C
		// stays; B' stays and removes B from the stored list by id; A is removed from both.
		// Nothing is left to delete, and B' and C get saved.
		for (int nLoop = m_alarmlist.size() - 1; nLoop >= 0; nLoop--) {
			AlarmItem alarmitem = m_alarmlist.get(nLoop);
			// contains relies on AlarmItem.equals, so an entry equal to its stored version counts
			// as unchanged and is not written again.
			if (m_alarmlist_original.contains(alarmitem)) {

				m_alarmlist.remove(alarmitem);
				m_alarmlist_original.remove(alarmitem);

			}

			if (m_alarmlist_original.size() > 0) {
				// Drops the stored alarm that has the same id, so an edited alarm is not deleted
				// as if removed; the break right after remove ends the for-each before it can
				// advance over a changed list.
				for (AlarmItem item : m_alarmlist_original) {
					if (item.id == alarmitem.id) {
						m_alarmlist_original.remove(item);
						break;
					}

				}
			}

		}

		// what remains was removed by the user
		if (m_alarmlist_original.size() > 0) {
			// Anything still in the stored list has no matching id in the current list, so it is
			// deleted from the provider.
			for (AlarmItem item : m_alarmlist_original) {
				Alarms.deleteAlarm(getActivity(), item);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a link picker is cancelled, the buttons are restored to the last confirmed kind, or
		// cleared, because onClick had already selected the tapped button; a cancelled alarm
		// screen is just ignored.
		if ((requestCode != REQUEST_ALARMITEM_ADD && requestCode != REQUEST_ALARMITEM_EDIT) && resultCode != Activity.RESULT_OK) {
			if (m_taskType == -1)
				setUnSelectAll();
			else
				setSelectType(m_taskType);
			
			return;
		} else if (requestCode == REQUEST_ALARMITEM_ADD || requestCode == REQUEST_ALARMITEM_EDIT) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
		}

		// Shortcut result: the shortcut's own intent is stored, and a missing intent restores the
		// selection and shows a failure toast.
		if (requestCode == REQUEST_CREATE_SHORTCUT) {
			Intent intent = data.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT);
			if (intent == null) {
				if (m_taskType == -1)
					setUnSelectAll();
				else
					setSelectType(m_taskType);
				
				Toast.makeText(getActivity(), getResources().getString(R.string.task_add_fail), Toast.LENGTH_SHORT).show();
				return;
			}

			String name = data.getStringExtra(android.content.Intent.EXTRA_SHORTCUT_NAME);
			// Makes sure the stored intent carries FLAG_ACTIVITY_NEW_TASK, keeping whatever flags
			// it already had.
			boolean bNewTaskMissing = (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0;

			if (bNewTaskMissing) {
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			// Icon priority is the bitmap extra first, then an icon resource resolved inside the
			// other package, then this app's launcher icon.
			Bitmap iconBitmap = data.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON);
			if (iconBitmap != null) {
				imgicon.setImageBitmap(iconBitmap);
			} else {

				Parcelable extra = data.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				if (extra != null && extra instanceof Intent.ShortcutIconResource) {
					try {
						Intent.ShortcutIconResource iconRes = (Intent.ShortcutIconResource) extra;
						PackageManager packageManager = getActivity().getPackageManager();
						Resources resources = packageManager.getResourcesForApplication(iconRes.packageName);

						// The resource name is a full "package:type/name" string, so no default
						// type or package is passed.
						final int id = resources.getIdentifier(iconRes.resourceName, null, null);
						Drawable icon = resources.getDrawable(id);
						imgicon.setImageDrawable(icon);

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					imgicon.setImageResource(R.drawable.ic_launcher);
				}
			}

			// toUri(0) serializes the whole intent into a string, which is saved as "linkintent".
			String szIntent = intent.toUri(0);
			Uri uri = intent.getData();

			txtlink_name.setText(name);

			if (uri != null && uri.toString().length() >= 0)
				txtlinkuri.setText(uri.toString());
			else
				txtlinkuri.setText("");

			TDebug.d("## jdoe Intent:" + szIntent);
			txtintent.setText(szIntent);
		}

		else if (requestCode == REQUEST_APPLICATION) {
			// The picker returns the package name under "intent_name"; the dialog's own extras are
			// removed so the serialized intent does not carry them.
			String szPackag = data.getStringExtra("intent_name");
			data.removeExtra("intentDlgType");
			data.removeExtra("intent_name");

			PackageManager packageManager = getActivity().getPackageManager();
			Drawable dIcon = packageManager.getDefaultActivityIcon();
			ApplicationInfo appInfo = null;
			try {
				appInfo = packageManager.getApplicationInfo(szPackag, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String appLabel = (String) packageManager.getApplicationLabel(appInfo);

			try {
				// The default activity icon stays in place when the package's icon cannot be
				// found.
				dIcon = packageManager.getApplicationIcon(szPackag);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			imgicon.setImageDrawable(dIcon);
			txtlink_name.setText(appLabel);

			String szIntent = data.toUri(0);
			Uri uri = data.getData();

			if (uri != null && uri.toString().length() >= 0)
				txtlinkuri.setText(uri.toString());
			else
				txtlinkuri.setText("");

			TDebug.d("## jdoe Intent:" + szIntent);
			txtintent.setText(szIntent);
		} else if (requestCode == REQUEST_BOOKMARK_LINK) {
			// For a bookmark, the URL serves as both the link uri and the intent text.
			Bitmap iconBitmap = data.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON);

			imgicon.setImageBitmap(iconBitmap);
			txtlink_name.setText(data.getStringExtra("intent_name"));

			txtlinkuri.setText(data.getStringExtra("intent_url"));

			txtintent.setText(data.getStringExtra("intent_url"));

		} else if (requestCode == REQUEST_WEBURL_LINK) {
			// A web link without an icon falls back to the default web-URL image.
			Bitmap iconBitmap = data.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON);
			if (iconBitmap != null)
				imgicon.setImageBitmap(iconBitmap);
			else
				imgicon.setImageResource(R.drawable.weburldefault);

			txtlink_name.setText(data.getStringExtra("intent_name"));

			txtlinkuri.setText(data.getStringExtra("intent_url"));

			txtintent.setText(data.getStringExtra("intent_url"));
		} else if (requestCode == REQUEST_MESSAGE) {
			// The message picker returns the intent to run nested under EXTRA_DATA_INTENT; its
			// subject, or a default label when empty, becomes the link name.
			Intent intent = data.getParcelableExtra(EXTRA_DATA_INTENT);

			imgicon.setImageResource(R.drawable.icon_message);

			String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);

			txtlink_name.setText(TextUtils.isEmpty(title) ? getString(R.string.linkadd_txt_message_action) : title);

			String szIntent = intent.toUri(0);
			Uri uri = intent.getData();

			if (uri != null && uri.toString().length() >= 0)
				txtlinkuri.setText(uri.toString());
			else
				txtlinkuri.setText("");

			txtintent.setText(szIntent);
		} else if (requestCode == REQUEST_EMAIL) {
			// The mail result is handled like a message, with the mail icon.
			Intent intent = data.getParcelableExtra(EXTRA_DATA_INTENT);

			imgicon.setImageResource(R.drawable.icon_mail);
			String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			txtlink_name.setText(TextUtils.isEmpty(subject) ? getString(R.string.linkadd_txt_message_action) : subject);

			Uri uri = intent.getData();
			if (uri != null && uri.toString().length() >= 0)
				txtlinkuri.setText(uri.toString());
			else
				txtlinkuri.setText("");

			String szIntent = intent.toUri(0);
			txtintent.setText(szIntent);
		} else if (requestCode == REQUEST_ALARMITEM_ADD) {
			// An alarm equal to one already in the list replaces it at the same index; otherwise
			// it is appended.
			AlarmItem alarm = data.getParcelableExtra("intent.extra.linkalarm_resp");
			TDebug.d("alarm id:" + alarm.id);

			if (m_alarmlist.contains(alarm)) {
				int nIndex = m_alarmlist.indexOf(alarm);
				m_alarmlist.set(nIndex, alarm);
			} else {
				m_alarmlist.add(alarm);
			}

			notifyAlarmList();
			listAlarm.invalidate();
			// Alarm results return early, so they never change the link content or m_taskType.
			return;

		} else if (requestCode == REQUEST_ALARMITEM_EDIT) {
			AlarmItem alarm = data.getParcelableExtra("intent.extra.linkalarm_resp");
			// Position defaults to 0 when absent, and the alarm at that position is replaced.
			int nPosition = data.getIntExtra("intent.extra.linkalarm_resp_position", 0);
			TDebug.d("alarm id:" + alarm.id);

			m_alarmlist.set(nPosition, alarm);

			notifyAlarmList();
			listAlarm.invalidate();
			return;
		}

		// Reached only after a link picker succeeds: the content is shown and the kind is taken
		// from the selected button.
		setContentViewEnable(true);
		m_taskType = getSelectType();
	}

	/**
	 * Handle receiving data sent from other apps through ACTION_SEND
	 * 
	 * @param intent
	 */
	void handleSendText(Intent intent) {

		// The subject becomes the title, or a default string when it is empty; the shared URL is
		// used as both the uri and the intent text.
		String sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		String sharedURL = intent.getStringExtra(Intent.EXTRA_TEXT);

		if (!TextUtils.isEmpty(sharedURL)) {
			setContentViewEnable(true);

			sharedTitle = TextUtils.isEmpty(sharedTitle) ? getString(R.string.linkadd_txt_from_share) : sharedTitle;
			etTitle.setText(sharedTitle);

			imgicon.setImageResource(R.drawable.fromweb);
			txtlink_name.setText(sharedTitle);
			txtlinkuri.setText(sharedURL);
			txtintent.setText(sharedURL);

		}
	}

	/**
	 * Handle receiving data sent from other apps through ACTION_SEND (image and
	 * video)
	 * 
	 * @param intent
	 */
	void handleSendImageVideo(Intent intent) {
		// Handle sending images and video
		if (intent.hasExtra(Intent.EXTRA_STREAM)) {

			// Accepts a shared stream: a fixed title fills the form, and an ACTION_VIEW intent
			// carrying the same stream and type is built.
			TDebug.d("sharedTitle:" + intent.getStringExtra(Intent.EXTRA_SUBJECT));
			TDebug.d("sharedURL:" + intent.getStringExtra(Intent.EXTRA_TEXT));

			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			String Text = uri.toString();
			String Title = "\uc5f0\ub3d9";

			if (uri != null)
				etTitle.setText(Title);

			if (!TextUtils.isEmpty(Text)) {
				setContentViewEnable(true);

				Title = TextUtils.isEmpty(Title) ? getString(R.string.linkadd_txt_from_share) : Title;
				etTitle.setText(Title);

				imgicon.setImageResource(R.drawable.fromweb);
				txtlink_name.setText(Title);
				txtlinkuri.setText(Title);

				// The built intent is stored through toString rather than toUri.
				Intent in = new Intent();
				in.setAction(Intent.ACTION_VIEW);
				in.putExtra(Intent.EXTRA_STREAM, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
				in.setType(intent.getType());

				txtintent.setText(in.toString());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The alarm and its position are sent to the editor; the result comes back as
		// REQUEST_ALARMITEM_EDIT and replaces the entry at that position.
		Intent intent = new Intent(getActivity(), LinkSetAlarmActivity.class);
		intent.putExtra("intent.extra.linkalarm", m_alarmlist.get(position));
		intent.putExtra("intent.extra.linkalarm_resp_position", position);
		TDebug.d("alarm id:" + m_alarmlist.get(position).id);

		startActivityForResult(intent, REQUEST_ALARMITEM_EDIT);

	}

	/**
	 * While rows are being selected, the add button is disabled and the top form is hidden; both
	 * are restored when the mode ends.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {

		public ModeCallback() {
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, LinkAddFragment.ACTION_MODE_MENU_DEL, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
			mode.setTitle("Select Items");

			btnAlarmReg.setEnabled(false);
			lay_top.setVisibility(View.GONE);
			
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case ACTION_MODE_MENU_DEL:
				Toast.makeText(getActivity(), "select " + listAlarm.getCheckedItemCount() + " items", Toast.LENGTH_SHORT).show();

				SparseBooleanArray sba = listAlarm.getCheckedItemPositions();

				// Removes checked rows from the last to the first, so earlier positions stay
				// valid; for example, with rows 1 and 3 checked, row 3 is removed before row 1.
				for (int nLoop = listAlarm.getCount() - 1; nLoop >= 0; nLoop--) {
					if (sba.get(nLoop)) {
						m_alarmlist.remove(nLoop);
					}
				}

				// Deleted alarms leave only m_alarmlist here; the provider rows go when doSave
				// runs checklistNremove.
				notifyAlarmList();
				mode.finish();
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			btnAlarmReg.setEnabled(true);
			lay_top.setVisibility(View.VISIBLE);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			final int checkedCount = listAlarm.getCheckedItemCount();
			// The subtitle follows the checked count: none, "One item selected", or "N items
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
	}
}
