/*
 * Shows a list of DataItem in a ListView, one row per item, built from the platform's
 * activity_list_item layout; the list is kept as passed, not copied.
 */
package com.elravex.linkmng.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravex.linkmng.data.DataItem;

import java.util.List;

/**
 * Adapter over the picker lists; each row shows the item's icon and label.
 */
public class LinkAdd_ApplistAdapter extends BaseAdapter {
  private final LayoutInflater mInflater;
  private final List<? extends DataItem> mList;

  public LinkAdd_ApplistAdapter(Context context, List<? extends DataItem> list) {
    mInflater = LayoutInflater.from(context);
    mList = list;
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids shift when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A row is inflated only when none is recycled; both fields are then set every time, so a
    // reused row shows nothing of its old item.
    if (convertView == null) {
      convertView = mInflater.inflate(android.R.layout.activity_list_item, parent, false);
    }
    DataItem item = mList.get(position);
    ((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(item.getIcon());
    ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getLabel());
    return convertView;
  }
}
