/*
 * Supplies a wheel's item views by index, plus a view for positions without an item, and lets
 * observers register to hear when the items change.
 */
package com.selrezo.app.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public void unregisterDataSetObserver(DataSetObserver observer);

    public void registerDataSetObserver(DataSetObserver observer);

    public View getEmptyItem(View convertView, ViewGroup parent);

    public View getItem(int index, View convertView, ViewGroup parent);

    public int getItemsCount();

}
