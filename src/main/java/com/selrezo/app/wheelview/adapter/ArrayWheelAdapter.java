/*
 * Supplies wheel items from a fixed array. The count is the array's length, and each item,
 * including the blank one, is a single-line centred TextView; the view passed in is reused
 * whenever it is already a TextView.
 */
package com.selrezo.app.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred TextView showing the element's text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// items must not be null, because its length is read directly.
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index out of range gives null, and WheelView skips drawing that slot.
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
		// A null element shows as blank rather than as the text null.
		view.setText(items[index] == null ? "" : items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
		view.setText("");
		return view;
	}

	private TextView createTextView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// The plain setTextSize takes scaled pixels, so the text follows the user's font-size
		// setting.
		view.setTextSize(18);
		view.setTextColor(0xff333333);
		view.setSingleLine(true);
		return view;
	}

	/**
	 * The array never changes, so there is nothing to report to observers.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
