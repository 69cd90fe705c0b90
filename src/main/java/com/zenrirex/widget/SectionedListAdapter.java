/*
 * Keeps two parallel lists, entries and their view types, filled in order by addHeader and
 * addItem; getView passes each position to the header or item callback according to its stored
 * type.
 */
package com.zenrirex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of items under headers. View type 0 is a header; the rows of a section alternate between
 * types 1 and 2, so a subclass can tell odd rows from even rows by the type it is given.
 */
public abstract class SectionedListAdapter extends BaseAdapter {

  private static final int TYPE_HEADER = 0;

  private final ArrayList<Object> entries = new ArrayList<>();
  private final ArrayList<Integer> types = new ArrayList<>();
  /**
   * Counts the items since the last header; this count decides the alternating type.
   */
  private int rowInSection;

  public void addHeader(Object header) {
    entries.add(header);
    types.add(TYPE_HEADER);
    rowInSection = 0;
    notifyDataSetChanged();
  }

  public void addItem(Object item) {
    entries.add(item);
    // % binds before +, so rows 0, 1 and 2 of a section get 1 + 0 = 1, then 1 + 1 = 2, then 1 + 0
    // = 1; resetting the count in addHeader starts each section at 1.
    types.add(1 + rowInSection++ % 2);
    notifyDataSetChanged();
  }

  public abstract View getItemView(int position, View convertView, ViewGroup parent, int viewType, Object item);

  public abstract View getHeaderView(int position, View convertView, ViewGroup parent, int viewType, Object headerItem);

  @Override
  public int getCount() {
    return entries.size();
  }

  @Override
  public Object getItem(int position) {
    return entries.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // ListView recycles convertView only among rows of the same type, so this count must cover
    // types 0 to 2.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    return types.get(position);
  }

  @Override
  public boolean isEnabled(int position) {
    // Headers are disabled, so they cannot be clicked or selected.
    return getItemViewType(position) != TYPE_HEADER;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    if (viewType == TYPE_HEADER) {
      return getHeaderView(position, convertView, parent, viewType, entries.get(position));
    }
    return getItemView(position, convertView, parent, viewType, entries.get(position));
  }
}
