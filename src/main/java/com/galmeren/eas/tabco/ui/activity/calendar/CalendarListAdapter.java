/*
 * Adapts a list of prebuilt CalendarEventListView rows to a ListView. Each row is returned as its
 * own item view, and the position doubles as the item id.
 */
package com.galmeren.eas.tabco.ui.activity.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CalendarListAdapter extends BaseAdapter {

	private ArrayList<CalendarEventListView> calEveList = new ArrayList<CalendarEventListView>();

	public CalendarListAdapter(Context context) {

	}

	@Override
	public int getCount() {

		return calEveList.size();
	}

	@Override
	public Object getItem(int position) {

		return calEveList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each position keeps its own view object and no views are
		// recycled.
		return calEveList.get(position);
	}

	public void add(CalendarEventListView itmv) {
		// Rows added here are marked clickable regardless of how they were built.
		itmv.setClickable(true);
		calEveList.add(itmv);
	}

}
