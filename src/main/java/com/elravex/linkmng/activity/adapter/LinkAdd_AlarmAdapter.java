/*
 * Supplies list rows for an in-memory list of alarm items, each row showing an enabled check box,
 * a formatted time and a repeat-days text. The list comes from the second constructor or from
 * setAlarmlist, and getCount reports its size. getView binds the item at a position into a
 * recycled or newly inflated row, caching the row's child views in a ViewHolder kept as the row's
 * tag.
 */
package com.elravex.linkmng.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elravex.linkmng.R;
import com.elravex.linkmng.data.AlarmItem;
import com.elravex.linkmng.data.Alarms;

import java.util.ArrayList;

public class LinkAdd_AlarmAdapter extends BaseAdapter {
  
  private Context mContext;
  private LayoutInflater mAdapterInflater;
  private ArrayList<AlarmItem> mList = new ArrayList<AlarmItem>();
  public LinkAdd_AlarmAdapter(Context mcontext) {
    mContext = mcontext;
    mAdapterInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  public LinkAdd_AlarmAdapter(Context mcontext, ArrayList<AlarmItem> alarmlist) {
    mContext = mcontext;
    mList = alarmlist;
    mAdapterInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  /**
   * Only the list reference is swapped; this method does not call notifyDataSetChanged, so an
   * attached list view redraws only once that is called.
   */
  public void setAlarmlist(ArrayList<AlarmItem> alarmlist) {
    mList = alarmlist;
  }
  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int arg0) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vh;
    String szTime;
    // A new row looks up its three child views once and stores them in the tag, so recycled rows
    // skip findViewById.
    if (convertView == null) {
      convertView = mAdapterInflater.inflate(R.layout.list_alarm_view_row, null);
      vh = new ViewHolder();
      vh.vCheckBox = (CheckBox)convertView.findViewById(R.id.list_alarm_item_check);
      vh.vTxtTime = (TextView)convertView.findViewById(R.id.list_alarm_item_time);
      vh.vTxtRepeat = (TextView)convertView.findViewById(R.id.list_alarm_item_dayofweek);
      convertView.setTag(vh); 
    }else{
      vh = (ViewHolder)convertView.getTag();
    }

    // Every field is rewritten on each bind because a recycled row still shows the previous item's
    // values.
    AlarmItem alarm = mList.get(position);
    vh.vCheckBox.setChecked(alarm.enabled);
    szTime = Alarms.formatTime(mContext, alarm.hour, alarm.minutes, alarm.daysOfWeek);
    vh.vTxtTime.setText(szTime);      
    vh.vTxtRepeat.setText(alarm.daysOfWeek.toString(mContext, true));
    return convertView;
  }
  
  public class ViewHolder
  {
    public CheckBox vCheckBox;
    public TextView vTxtTime;
    public TextView vTxtRepeat;
  }
}
