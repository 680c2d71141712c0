/*
 * Binds rows of an alarm cursor into list rows that also show the task each alarm belongs to. For
 * each row, bindView builds an AlarmItem from the cursor and queries the link task URI by the task
 * id in column 1 for the task's name, icon blob and intent text. The row shows time plus repeat
 * days, the task name and intent text, the task icon and an enabled or disabled alarm image.
 * newView inflates the row and stores its children in a ViewHolder tag that bindView reads back.
 * Clicking the icon passes the row's cursor position to the ItemStartAction listener given at
 * construction.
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
import com.elravex.linkmng.provider.LinkMngProvider;
import com.elravex.linkmng.util.LinkMng_util;
import com.elravex.linkmng.util.TDebug;

public class LinkMngList_AlarmAdapter extends CursorAdapter {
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

  public LinkMngList_AlarmAdapter(Context mcontext, Cursor cur,
      ItemStartAction listener) {
    // Passing false turns off automatic requery when the cursor's content changes.
    super(mcontext, cur, false);
    context = mcontext;
    cursor = cur;
    mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    listenerItemStart = listener;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    ViewHolder viewHolder = new ViewHolder();

    View v = LayoutInflater.from(context).inflate(
        R.layout.list_linkalarmitem, parent, false);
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
    AlarmItem alarm = new AlarmItem(cursor);
    ViewHolder viewholder = (ViewHolder) view.getTag();
    // Column 1 of the alarm row holds the task id that goes into the selection below.
    int nTaskIndex = cursor.getInt(1);
    String szTime;
    // look up the task this alarm belongs to
    Cursor incursor = context.getContentResolver().query(
        LinkMngProvider.LinkColumns.LINKTASK_URI, LinkMngProvider.LinkColumns.LINK_PROJECTION,
        "_id=" + nTaskIndex, null, null);
    byte[] bArray = null;
    String szTaskName = null;
    String szTaskIntent = null;
    Bitmap bmpIcon = null;
    // Both branches close a non-null cursor; with no matching task the name, intent and blob stay
    // null, so the text views show empty text and the icon is cleared.
    if (incursor != null && incursor.getCount() > 0) {
      if (incursor.moveToFirst()) {
        // Columns 2, 3 and 6 of the link projection are read as name, icon blob and intent text.
        szTaskName = incursor.getString(2);
        bArray = incursor.getBlob(3);
        szTaskIntent = incursor.getString(6);
      }
      incursor.close();
    } else if (incursor != null) {
      incursor.close();
    }
    if (bArray != null) {
      bmpIcon = LinkMng_util.byteArrayToBitmap(bArray);
    }
    if (bmpIcon != null) {
      viewholder.imgtaskicon.setImageBitmap(bmpIcon);
    } else {
      // A recycled row must not keep another task's icon.
      viewholder.imgtaskicon.setImageDrawable(null);
    }

    // The position travels on the icon's tag because the view may be recycled for another row;
    // each bind rewrites the tag and the listener, so a row last bound at position 5 reports 5.
    viewholder.imgtaskicon.setTag(cursor.getPosition());
    viewholder.imgtaskicon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Log.v("ttt","getPosition:"+v.getTag());
        listenerItemStart.onItemClickAction(v,Integer.parseInt(v.getTag().toString()));
      }
    });

    // Formats with the adapter's inherited mContext, then appends a space and the repeat-day text,
    // giving one title string.
    szTime = Alarms.formatTime(mContext, alarm.hour,
        alarm.minutes, alarm.daysOfWeek);
    szTime += " " + alarm.daysOfWeek.toString(mContext, true);
    viewholder.txtTitle.setText(szTime);
    viewholder.txtName.setText(szTaskName);
    viewholder.txtURL.setText(szTaskIntent);
    TDebug.d("# alarm Time :" + szTime);
    // The alarm image is set in both branches, so a recycled row never keeps the previous alarm's
    // state.
    if (alarm.enabled)
      viewholder.imgAlarmset.setImageResource(R.drawable.alarm_clock_enable);
    else
      viewholder.imgAlarmset.setImageResource(R.drawable.alarm_clock_disable);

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
