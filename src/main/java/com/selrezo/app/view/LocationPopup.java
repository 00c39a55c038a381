/*
 * Full-screen province picker: the constructor reads the province names and the saved location,
 * fills a fixed 9 x 4 table with one clickable cell per name, and highlights the saved one. Cells
 * and names share an index, so lastSelected addresses both linearLayoutList and provinces. Tapping
 * a named cell moves the highlight and records its text in province; OK passes that value to the
 * listener, saves it and dismisses, while a touch released above the inner layout dismisses
 * without saving.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selrezo.app.R;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.infc.ICallback;

import java.util.ArrayList;
import java.util.List;

public class LocationPopup extends PopupWindow implements View.OnClickListener{
	private String[] provinces;
	private ICallback listener;
	/**
	 * Cells in the order they were added, row by row, so a cell's position here equals its
	 * province index.
	 */
	private List<LinearLayout> linearLayoutList = new ArrayList<LinearLayout>();
	private String province;
	/**
	 * Index of the highlighted cell, or -1 when the saved location matches no name.
	 */
	private int lastSelected;
	private View okView;
	
	public LocationPopup(Context context, ICallback listener) {
		//加载布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.location, null);
		this.listener = listener;
		provinces = context.getResources().getStringArray(R.array.province_array);
		
		// Starts as the saved location, so pressing OK without tapping a cell keeps it unchanged.
		province = DataManager.getInstance().getLocation();
		lastSelected = getIndexOfLocation(province);
		addLocation(context, mMenuView);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的窗口大小
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xaa000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				int top = mMenuView.findViewById(R.id.location_layout_outer).getTop();
				int y = (int) e.getY();
				if (e.getAction() == MotionEvent.ACTION_UP){
				if(y < top){
					dismiss();
					}
				}
				// Every touch that reaches the root is consumed, whether or not it dismisses.
				return true;
			}
		});
		
		okView = mMenuView.findViewById(R.id.ok);
		okView.setOnClickListener(this);
		mMenuView.setFocusable(false);
		mMenuView.setFocusableInTouchMode(false);
	}
	
	private void addLocation(Context context, View mMenuView) {
		TableLayout tableLayout = (TableLayout)mMenuView.findViewById(R.id.location_layout);
		
		// The grid always has 36 cells: index = j * 4 + i, so row 3, column 1 holds provinces[13];
		// names past the 36th get no cell, and cells past the last name stay blank.
		for(int j = 0; j < 9; j++) {
			TableRow row = new TableRow(context);
			for(int i = 0; i < 4; i ++) {
				int index = j * 4 + i;
				LinearLayout ll = new LinearLayout(context);
				ll.setPadding(0, 25, 0, 25);
				ll.setGravity(Gravity.CENTER);
				if(lastSelected == index){
					ll.setBackgroundResource(R.color.text_blue);
				}
				else
					ll.setBackgroundResource(R.drawable.gray);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				
				TextView tv = new TextView(context);
				
				// Blank cells are still registered and clickable, but onClick ignores them because
				// their index is not below provinces.length.
				if(index < provinces.length) {
					tv.setText(provinces[index]);
				} else {
					tv.setText("");
				}
				
				tv.setTextColor(context.getResources().getColor(R.color.title_black));
				tv.setTextSize(16);
				ll.addView(tv, params);
				row.addView(ll);
				linearLayoutList.add(ll);
				ll.setOnClickListener(this);
			}
			tableLayout.addView(row);
		}
	}
	
	@Override
	public void onClick(View view) {
		// OK is checked first because it shares this listener with the grid cells.
		if (view == okView) {
			listener.callback(this.province);
			DataManager.getInstance().saveLocation(this.province);
			dismiss();
			return;
		}
		
		int index = getIndexOfLayout(view);
		if(index < provinces.length) {
			// Skips the reset when nothing was highlighted yet (lastSelected is -1).
			if (lastSelected >= 0) {
				linearLayoutList.get(lastSelected).setBackgroundResource(R.drawable.gray);
			}
			lastSelected = index;
			view.setBackgroundResource(R.color.text_blue);
			// Reads the name back from the cell's single TextView, which holds provinces[index].
			this.province = ((TextView)((LinearLayout)view).getChildAt(0)).getText().toString();
			System.out.println(this.province);
		}
	}
	/**
	 * Identity search over the cells; returns -1 for a view that is not a grid cell.
	 */
	private int getIndexOfLayout(View view) {
		int i = 0;
		for(i = 0; i < linearLayoutList.size(); i++) {
			if(linearLayoutList.get(i) == view)
				return i;
		}
		return -1;
	}
	
	/**
	 * Exact, case-sensitive match against the names; -1 when none matches.
	 */
	private int getIndexOfLocation(String location) {
		if(provinces == null)
			return -1;
		
		for(int i = 0; i < provinces.length; i++) {
			if(location.equals(provinces[i])) {
				return i;
			}
		}
		return -1;
	}
}
