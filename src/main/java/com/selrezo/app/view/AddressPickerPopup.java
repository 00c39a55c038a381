/*
 * Full-screen popup with two linked wheels for choosing a province and one of its cities, writing
 * the choice into an EditText as "province city". The constructor builds the province names once
 * and the city array for the starting province. The scroll listener rebuilds the city wheel
 * whenever the province wheel stops. The OK image copies both wheel positions back into the
 * caller's Pair, so passing the same Pair the next time restores the last choice.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selrezo.app.R;
import com.selrezo.app.activity.ProfileActivity;
import com.selrezo.app.bean.CityInfo;
import com.selrezo.app.wheelview.OnWheelScrollListener;
import com.selrezo.app.wheelview.WheelView;
import com.selrezo.app.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class AddressPickerPopup extends PopupWindow {
	
	
	private WheelView provinceWheel;
	private WheelView cityWheel;
	/**
	 * Source data for both wheels: each entry's name fills the province wheel and its city list
	 * fills the city wheel, both matched by index.
	 */
	private List<CityInfo> addressInfoList;
	private String[] provinces;
	/**
	 * City names of the province currently shown; replaced each time the province wheel settles.
	 */
	private String[] cities;
	private ImageView okImage;
	
	private Context context;

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Both wheels share this listener, so this identity check keeps city-wheel scrolls
			// from rebuilding anything.
			if (wheel == provinceWheel) {
				int index = provinceWheel.getCurrentItem();
				System.out.println("province:" + provinces[index]);
				 // Copies the newly chosen province's cities into a fresh array and resets the
				 // city wheel to its first entry, because the old city position may lie past the
				 // end of the new list.
				 cities = new String[addressInfoList.get(index).getCities().size()];
				addressInfoList.get(index).getCities().toArray(cities);
				ArrayWheelAdapter<String> cityWheelAdapter = new ArrayWheelAdapter<String>(context, cities);
				cityWheel.setViewAdapter(cityWheelAdapter);
				cityWheel.setCurrentItem(0);
			}
		}
	};

	/**
	 * Wheel positions to open on; both stay 0 unless the Pair carries a saved choice.
	 */
	private int pIndex;

	private int cIndex;
	
	public AddressPickerPopup(Context context, final EditText addressEditor, List<CityInfo> cityInfoList, ProfileActivity.Pair pair) {
		// With no data the constructor returns before any view is inflated, so the popup has no
		// content view.
		if (cityInfoList == null || cityInfoList.size() == 0) {
			return;
		}
		// A saved choice is used only when both indices are set; -1 in either, as in (3, -1),
		// opens at province 0 and city 0.
		if (pair.pIndex != -1 && pair.cIndex != -1) {
			 pIndex = pair.pIndex;
			 cIndex = pair.cIndex;
		}
		 addressInfoList = cityInfoList;
		 int size = addressInfoList.size();
		 provinces = new String[size];
		 for (int i = 0; i < size; i++) {
			 provinces[i] = addressInfoList.get(i).getName();
		 }
		 
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.address_picker, null);
		this.context = context;
		
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		//设置弹出窗体可获得焦点
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xaa000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		setContentView(mMenuView);
		
		okImage = (ImageView) mMenuView.findViewById(R.id.ok);
		provinceWheel = (WheelView) mMenuView.findViewById(R.id.province);
		cityWheel = (WheelView) mMenuView.findViewById(R.id.city);
		
		 // The city wheel must start with the cities of the starting province, not those of
		 // province 0, or cIndex would point into the wrong list.
		 cities = new String[addressInfoList.get(pIndex).getCities().size()];
		 addressInfoList.get(pIndex).getCities().toArray(cities);
		
		ArrayWheelAdapter<String> provinceWheelAdapter = new ArrayWheelAdapter<String>(context, provinces);
		provinceWheel.setViewAdapter(provinceWheelAdapter);
		// Both wheels are cyclic, so scrolling past the last name wraps round to the first.
		provinceWheel.setCyclic(true);
		provinceWheel.setCurrentItem(pIndex);
		
		ArrayWheelAdapter<String> cityWheelAdapter = new ArrayWheelAdapter<String>(context, cities);
		cityWheel.setViewAdapter(cityWheelAdapter);
		cityWheel.setCyclic(true);
		cityWheel.setCurrentItem(cIndex);
		
		// 添加滚动监听
        provinceWheel.addScrollingListener(scrollListener);
        // 添加滚动监听
        cityWheel.addScrollingListener(scrollListener);
		
		okImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Positions are read at tap time, and the city name is taken straight from the
				// data list of the chosen province.
				pIndex = provinceWheel.getCurrentItem();
				cIndex = cityWheel.getCurrentItem();
				// Writing into the caller's Pair is what lets the next popup reopen at this
				// choice.
				pair.pIndex = pIndex;
				pair.cIndex = cIndex;
				String province = provinces[pIndex];
				String city = addressInfoList.get(pIndex).getCities().get(cIndex);
				// The single space separator matters: AlertPopup's save step splits an address on
				// one space into exactly two parts.
				addressEditor.setText(province + " " + city);
				dismiss();
			}
		});
	}

}
