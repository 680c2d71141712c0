/*
 * Offers one of two lists, chosen by the caller's "intentDlgType" extra, and hands the user's
 * choice back. In shortcut mode, CreateList gathers every activity that can create a shortcut. A
 * tap starts that activity for a result, and onActivityResult forwards its successful result to
 * the caller. In any other mode, CreateList_Application gathers launcher activities of other
 * packages. A tap returns a launcher intent aimed at the chosen activity. Both lists are wrapped
 * as AppDataItem objects, have their labels loaded and are sorted by label with a locale Collator
 * before being shown through LinkAdd_ApplistAdapter.
 */
package com.elravex.linkmng.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elravex.linkmng.R;
import com.elravex.linkmng.activity.adapter.LinkAdd_ApplistAdapter;
import com.elravex.linkmng.constant.Constant;
import com.elravex.linkmng.data.AppDataItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkAdd_Dlg extends BaseActivity {

    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_APPLICATION = 2;

    /**
     * Compares labels with the default locale's Collator. Labels must already be loaded, which
     * both list builders do before sorting.
     */
    public static final Comparator<AppDataItem> ALPHA_COMPARATOR = new Comparator<AppDataItem>() {

        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppDataItem object1, AppDataItem object2) {
            return sCollator.compare(object1.getLabel(),object2.getLabel());
        }
    };

    ListView shortcutlistview = null;
    /**
     * Set once in onCreate. The item click listener reads it again to decide what a tap does.
     */
    private int nEntryType = REQUEST_CREATE_SHORTCUT;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_linkshortcut);
	    shortcutlistview = (ListView)findViewById(R.id.listshortcut);

	    // Any value other than REQUEST_CREATE_SHORTCUT (for example 2) selects the application
	    // list. A missing extra selects the shortcut list.
	    nEntryType = getIntent().getIntExtra("intentDlgType", REQUEST_CREATE_SHORTCUT);
	    ArrayList<AppDataItem> entries;
	    if(nEntryType == REQUEST_CREATE_SHORTCUT) {
	        entries = CreateList();
	        setTitle("ShortCut");
	    } else {
	        entries = CreateList_Application();
	        setTitle("Application");
	    }
	    LinkAdd_ApplistAdapter mAdapter = new LinkAdd_ApplistAdapter(this, entries);
	    shortcutlistview.setAdapter(mAdapter);
	    shortcutlistview.setOnItemClickListener(liOnItemclicklistener);
	}

    AdapterView.OnItemClickListener liOnItemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LinkAdd_ApplistAdapter mAdapter = (LinkAdd_ApplistAdapter)shortcutlistview.getAdapter();
            AppDataItem app = (AppDataItem)mAdapter.getItem(position);
            // The class name and package of the tapped entry's activity make the explicit target
            // of the intents built below.
            String appActivity = app.getActivityInfo().name;
            String appPackageName = app.getActivityInfo().packageName;

            if(nEntryType == REQUEST_CREATE_SHORTCUT) {
	            // Shortcut flow: the chosen app's create-shortcut activity runs, and its result
	            // arrives in onActivityResult under REQUEST_CREATE_SHORTCUT.
	            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                if(appPackageName != null && appActivity != null)
                    intent.setClassName(appPackageName, appActivity);
	            startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
            } else {
                // Application flow: the caller's own intent is turned into a launcher intent and
                // returned, so the caller's extras are kept.
                Intent intent = getIntent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                if(appPackageName != null && appActivity != null)
                    intent.setClassName(appPackageName, appActivity);
                // "intent_name" carries the package name here, not the display label.
                intent.putExtra("intent_name", appPackageName);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data the shortcut activity returned is passed on unchanged. A cancel leaves this
        // list open.
        if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
    public ArrayList<AppDataItem> CreateList_Application() {
        Log.e("devlog", "CreateList_Application");
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the entry points apps show in the launcher.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // A null result from queryIntentActivities is treated as an empty list, so the loop and
        // sort still run.
        if (apps == null) {
            apps = new ArrayList<ResolveInfo>();
        }
        ArrayList<AppDataItem> entries = new ArrayList<AppDataItem>(apps.size());
        for (int i=0; i<apps.size(); i++) {
            // Leaves out every activity whose package equals Constant.PACKAGE_NAME.
            if(!apps.get(i).activityInfo.packageName.equals(Constant.PACKAGE_NAME)) {
                AppDataItem entry = new AppDataItem(this, apps.get(i));
                // The label is loaded before the sort below, which compares getLabel values.
                entry.loadLabel(this);
                entries.add(entry);
            }
        }
        Collections.sort(entries, ALPHA_COMPARATOR);
        return entries;
    }
	public ArrayList<AppDataItem> CreateList() {
		// ACTION_CREATE_SHORTCUT with CATEGORY_DEFAULT matches activities that offer to build a
		// shortcut.
		final Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

        final PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        if (apps == null) {
            apps = new ArrayList<ResolveInfo>();
        }
        ArrayList<AppDataItem> entries = new ArrayList<AppDataItem>(apps.size());

        // String.matches uses a regex that must match the whole string, and the dots match any
        // character. An entry is dropped only when both its package and its class match.
        for (int i=0; i<apps.size(); i++) {
        	// Skip the contacts shortcut activity
        	if(!(apps.get(i).activityInfo.packageName.matches("com.android.contacts") &&
        	        apps.get(i).activityInfo.name.matches("com.android.contacts.ContactShortcut"))) {
                AppDataItem entry = new AppDataItem(this, apps.get(i));
                entry.loadLabel(this);
                entries.add(entry);
        	}
        }

        Collections.sort(entries, ALPHA_COMPARATOR);
        return entries;
	}
}
