/*
 * Full-screen dialog that shows one stored link task for an alarm and can launch it. setAlarm
 * looks up the task row by the alarm's link id through the content provider and fills the label,
 * icon, name and URL views, keeping the row's serialized intent. Clicking Launch parses and starts
 * that intent, then runs the OK listener; Dismiss and Back run the cancel listener. Every button
 * click ends by dismissing the dialog.
 */
package com.elravex.linkmng.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravex.linkmng.R;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.util.LinkMng_util;

import java.net.URISyntaxException;

public class DefaultDialog extends Dialog implements android.view.View.OnClickListener {
	private AlarmItem mAlarm;
	private TextView txtlabel,txtName,txtURL;
    private ImageView imgtaskicon;
    private LinearLayout layoutitem;
    private Button btnLaunch,dismiss ;
    /**
     * Serialized intent URI from the task row; stays null when no row matched.
     */
    private String mszIntent;

    public DefaultDialog(Context context) {
		super(context, R.style.AppTheme);
		// The layout has to be set before initView, because findViewById only finds views once
		// content exists.
		setContentView(R.layout.alarm_alert_fullscreen);
		initView();
	}
	
	public void initView() {
		
		
		txtlabel = (TextView) findViewById(R.id.txtlabel);
		layoutitem = (LinearLayout) findViewById(R.id.layoutitem);
		imgtaskicon = (ImageView) findViewById(R.id.imgtaskicon);
		txtName = (TextView) findViewById(R.id.txtName);
		txtURL = (TextView) findViewById(R.id.txtURL);
		btnLaunch = (Button) findViewById(R.id.btnLaunch);
		btnLaunch.setOnClickListener(this);
		dismiss = (Button) findViewById(R.id.dismiss);
		dismiss.setOnClickListener(this);
	}

	public void setAlarm(AlarmItem item)
	{
		mAlarm = item;
		setData();
		
	}


	private void setData()
	{
		// Query by primary key for the alarm's linkid, so at most one row is expected.
		String selection = "_id== " + String.valueOf(mAlarm.linkid);
    	 	Cursor cursor = getContext().getContentResolver().query(LinkMngProvider.LinkColumns.LINKTASK_URI,LinkMngProvider.LinkColumns.LINK_PROJECTION, selection, null, null);
        	if (cursor != null && cursor.getCount() > 0) {
            	if (cursor.moveToFirst()) {
					// Column indexes 2 to 6 assume the order of LINK_PROJECTION; changing that
					// projection means changing these indexes.
					txtlabel.setText(cursor.getString(2)); 							 
                 	byte[] image = cursor. getBlob(3);
                 	Bitmap img = LinkMng_util. byteArrayToBitmap(image); 
                 	imgtaskicon.setImageBitmap(img);
					txtName.setText(cursor.getString(4)); 
					txtURL.setText(cursor.getString(5)); 
					mszIntent  = cursor.getString(6);
            	}
            	// The cursor is closed on both paths, including an empty result. When no row
            	// matches, the views keep their old text.
            	cursor.close();
        	} else if (cursor != null) {
        		cursor.close();
        	}
	}
	

	
	public void setOK(View.OnClickListener listener) {
		m_clOK = listener;
	}

	public void setCancel(View.OnClickListener listener) {
		m_clCancel = listener;
	}

	/**
	 * Listeners are optional; a null listener is skipped when its button is pressed.
	 */
	View.OnClickListener m_clOK;
	View.OnClickListener m_clCancel;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so the window fills the screen instead of wrapping the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);

	}


    
    @Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.dismiss:
			if(m_clCancel!=null) m_clCancel.onClick(v);
			break;		
		case R.id.btnLaunch:
			// Without an OK listener, Launch only closes the dialog and starts nothing.
			if(m_clOK!=null) 
			{
			  	  Intent in=null;
					try {
						// mszIntent stays null when the task was deleted.
						if(mszIntent!=null) in = Intent.parseUri(mszIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						Toast.makeText(getContext(), R.string.task_launch_fail, Toast.LENGTH_SHORT).show();
					}
	       	   	  
			   	  // If mszIntent is missing, fails to parse or no app takes it, only the launch is
			   	  // skipped. The OK listener still runs and the dialog still closes.
			   	  try {
			   		  if(in!=null) getContext().startActivity(in);
			   	  } catch (ActivityNotFoundException e) {
			   		  Toast.makeText(getContext(), R.string.task_launch_fail, Toast.LENGTH_SHORT).show();
			   	  }
			      m_clOK.onClick(v);
		     }
			break;
		}
		// Reached for every clicked view, so both buttons close the dialog after their listener
		// runs.
		dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back reuses the cancel listener and passes the Dismiss button as the clicked view, so
		// the listener sees the same view as a Dismiss click.
		if(m_clCancel!=null) m_clCancel.onClick(this.dismiss);
		super.onBackPressed();
	}

}
