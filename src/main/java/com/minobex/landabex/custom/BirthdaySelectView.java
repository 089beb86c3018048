/*
 * Shows a year/month/day picker made of three wheels found inside a supplied root view, and reads
 * the chosen date back as a string. The constructor only stores the root, so initDate must run
 * before getTime or any wheel use, because it looks up the wheels, gives them adapters and
 * attaches listeners. The year and month listeners resize the day wheel and keep its position in
 * range. Whenever one of them fires, it reads the year, month and day fields that the listeners
 * share. getTime turns each wheel's current position into a value through the item arrays.
 */
package com.minobex.landabex.custom;

import android.view.View;

import com.minobex.landabex.R;
import com.minobex.landabex.utils.CommonUtil;

import java.util.Calendar;

public class BirthdaySelectView {

	/**
	 * Root layout that must contain the three wheel ids that initDate looks up.
	 */
	private View view;
	private WheelView yearView;
	private WheelView monthView;
	private WheelView dayView;
	NumericWheelAdapter yearAdapter = new NumericWheelAdapter();
	NumericWheelAdapter monthAdapter = new NumericWheelAdapter();
	NumericWheelAdapter dayAdapter = new NumericWheelAdapter();
	int selectYear;// 当前选中的年
	int selectYearPosition;// 当前选中的年 Position
	int selectMonth;// 当前选中的月
	int selectMonthPosition;// 当前选中的月 Position
	int selectDay;// 当前选中的日
	int selectDayPosition;// 当前选中的日 Position
	/**
	 * Lookup tables from wheel position to shown value, used by both the listeners and getTime.
	 * dayItems is always built for 31 entries, whatever the current day count.
	 */
	int[] yearItems;
	int[] monthItems;
	int[] dayItems;

	public BirthdaySelectView(View view) {
		this.view = view;
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void initDate() {
		yearView = (WheelView) view.findViewById(R.id.date_select_dialog_year);
		monthView = (WheelView) view.findViewById(R.id.date_select_dialog_month);
		dayView = (WheelView) view.findViewById(R.id.date_select_dialog_day);

		// The year range runs from 1900 up to the current year, read from the device clock when
		// initDate runs.
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		yearAdapter.setDate(1900, endYear);
		monthAdapter.setDate(1, 12);
		int daycount = CommonUtil.getDayCount(endYear, 1);
		yearItems = CommonUtil.buildData(1900, endYear);
		monthItems = CommonUtil.buildData(1, 12);
		dayItems = CommonUtil.buildData(1, 31);
		dayAdapter.setDate(1, daycount);
		yearView.setAdapter(yearAdapter);
		monthView.setAdapter(monthAdapter);
		dayView.setAdapter(dayAdapter);
		yearView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The day listener stores newValue, which is the wheel position, not the day it
				// shows.
				selectYear = yearItems[newValue];
				int daycount = CommonUtil.getDayCount(selectYear, selectMonth);
				dayAdapter.setDate(1, daycount);
				// Clamps the remembered day position into the new range. For example, position 30
				// with a new day count of 30 becomes position 29.
				dayView.setCurrentItem(Math.min(selectDay, daycount - 1));
			}
		});
		monthView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectMonth = monthItems[newValue];
				int daycount = CommonUtil.getDayCount(selectYear, selectMonth);
				dayAdapter.setDate(1, daycount);
				// Same clamp as in the year listener, so switching months never leaves the day
				// wheel past its last entry.
				dayView.setCurrentItem(Math.min(selectDay, daycount - 1));
			}
		});
		dayView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectDay = newValue;
			}
		});
		yearView.setCyclic(true);
		monthView.setCyclic(true);
		dayView.setCyclic(true);
		yearView.setLabel("年");
		monthView.setLabel("月");
		dayView.setLabel("日");
		yearView.setCurrentItem(dayItems[dayItems.length - 1]);
		monthView.setCurrentItem(0);
		dayView.setCurrentItem(0);

		int TEXT_SIZE = CommonUtil.dip2px(16);
		monthView.TEXT_SIZE = TEXT_SIZE;
		yearView.TEXT_SIZE = TEXT_SIZE;
		dayView.TEXT_SIZE = TEXT_SIZE;
	}

	private String formatTime(int time) {
		return time < 10 ? "0" + time : new StringBuilder(String.valueOf(time)).toString();
	}

	/**
	 * Builds a year-month-day string from the live wheel positions, not from the listener fields.
	 * For example, values 1990, 3 and 7 give "1990-03-07". It also records the three positions
	 * into the position fields.
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		selectYearPosition = yearView.getCurrentItem();
		selectMonthPosition = monthView.getCurrentItem();
		selectDayPosition = dayView.getCurrentItem();
		sb.append(yearItems[yearView.getCurrentItem()]).append("-")
				.append(formatTime(monthItems[monthView.getCurrentItem()]))
				.append("-")
				.append(formatTime(dayItems[dayView.getCurrentItem()]));
		return sb.toString();
	}
}
