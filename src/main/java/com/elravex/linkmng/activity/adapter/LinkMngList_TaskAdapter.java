/*
 * Binds rows of a link task cursor into list rows showing the task icon, title, name, URL and an
 * alarm mark. The icon is decoded from the blob in column 3, and the texts come from columns 2, 4
 * and 5. The alarm mark appears only when Alarms.getAlarmlist returns at least one alarm for the
 * task id in column 0, which means one extra query per bind. Clicking the icon passes the row's
 * cursor position to the ItemStartAction listener given at construction.
 */
package com.elravex.linkmng.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravex.linkmng.R;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.data.Alarms;
import com.elravex.linkmng.util.LinkMng_util;

import java.util.ArrayList;

public class LinkMngList_TaskAdapter extends CursorAdapter {
  /**
   * Receives the clicked icon view and the cursor position of its row.
   */
  public interface ItemStartAction {
    void onItemClickAction(View v, int position);
  }

  Context context;
  Cursor cursor;
  ItemStartAction listenerItemStart;
  private final LayoutInflater mInflater;

  public LinkMngList_TaskAdapter(Context mcontext, Cursor cur, ItemStartAction listener) {
    super(mcontext, cur, false);
    context = mcontext;
    cursor = cur;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    listenerItemStart = listener;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    ViewHolder viewHolder = new ViewHolder();

    View v = LayoutInflater.from(context).inflate(R.layout.list_linkitem,
        parent, false);
    viewHolder.checkCheck = (CheckBox) v.findViewById(R.id.checkCheck);
    viewHolder.imgtaskicon = (ImageView) v.findViewById(R.id.imgtaskicon);
    viewHolder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
    viewHolder.txtName = (TextView) v.findViewById(R.id.txtName);
    viewHolder.txtURL = (TextView) v.findViewById(R.id.txtURL);
    viewHolder.imgAlarmset = (ImageView)v.findViewById(R.id.imgAlarmset);

    v.setTag(viewHolder);
    return v;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ViewHolder viewholder = (ViewHolder) view.getTag();
    // The decoded bitmap is set on every bind, replacing any icon left on a recycled row.
    byte[] bArray = cursor.getBlob(3);
    Bitmap bmpIcon = LinkMng_util.byteArrayToBitmap(bArray);
    viewholder.imgtaskicon.setImageBitmap(bmpIcon);
    
    // The position is stored on the icon, and each bind rewrites it, so a click on a recycled row
    // reports the position it was last bound to.
    viewholder.imgtaskicon.setTag(cursor.getPosition());
    viewholder.imgtaskicon.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Log.v("ttt","getPosition:"+v.getTag());
        listenerItemStart.onItemClickAction(v,Integer.parseInt(v.getTag().toString()));
      }
    });
    viewholder.txtTitle.setText(cursor.getString(2));
    viewholder.txtName.setText(cursor.getString(4));
    viewholder.txtURL.setText(cursor.getString(5));
    // show the alarm mark only when the task has alarms
    ArrayList<AlarmItem> alarmlist = Alarms.getAlarmlist(context.getContentResolver(),cursor.getInt(0));
    // Visibility is set in both branches so a recycled row does not keep another task's mark; GONE
    // also frees the mark's space in the layout.
    if (alarmlist.size() > 0) {
      viewholder.imgAlarmset.setVisibility(View.VISIBLE);
    }else
      viewholder.imgAlarmset.setVisibility(View.GONE);
  }

  class ViewHolder {
    CheckBox checkCheck;
    ImageView imgtaskicon;
    TextView txtTitle;
    TextView txtName;
    TextView txtURL;
    ImageView imgAlarmset;
  }

}
