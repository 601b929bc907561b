package com.garbenor.fangli.adapter.wheeladapte;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Year, month and day wheels of the timepicker layout. The wheels are the layout's first three
 * NumberPickers, in that order; when the layout has none, they are added to its root in a row.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;

	/**
	 * Set by the callers to the screen height. The platform wheels size themselves, so it is only
	 * kept here.
	 */
	public int screenheight;

	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;

	public WheelMain(View timepickerview) {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		findPickers(timepickerview, pickers);
		if (pickers.size() < 3) {
			LinearLayout row = new LinearLayout(timepickerview.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			pickers.clear();
			for (int i = 0; i < 3; i++) {
				NumberPicker picker = new NumberPicker(timepickerview.getContext());
				row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				pickers.add(picker);
			}
			((ViewGroup) timepickerview).addView(row, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		wv_year = pickers.get(0);
		wv_month = pickers.get(1);
		wv_day = pickers.get(2);
	}

	private static void findPickers(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				findPickers(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * month is zero-based, as Calendar.MONTH gives it.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		wv_year.setMinValue(Math.min(START_YEAR, year));
		wv_year.setMaxValue(Math.max(thisYear, year));
		wv_year.setValue(year);
		wv_year.setWrapSelectorWheel(false);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
		updateDays();
		wv_day.setValue(day);
	}

	/**
	 * Keeps the day wheel within the chosen month, e.g. 1 to 29 for February 2000.
	 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The chosen date as "yyyy-MM-dd".
	 */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
