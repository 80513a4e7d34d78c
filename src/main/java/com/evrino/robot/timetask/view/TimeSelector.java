package com.evrino.robot.timetask.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.evrino.robot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a date and time, "yyyy-MM-dd HH:mm", between a first and a last time given in
 * the same form. It opens at current, moved into that range when it lies outside (or the first
 * time when it cannot be read). Each wheel offers only the values that keep the whole time in the
 * range, so turning one wheel can move the lower ones to their nearest allowed value. OK hands
 * the shown time to the ResultHandler and closes the dialog.
 */
public class TimeSelector extends Dialog {
	public static final String FORMAT_STR = "yyyy-MM-dd HH:mm";
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE };
	private static final int[] PICKER_IDS = { R.id.ts_year, R.id.ts_month, R.id.ts_day, R.id.ts_hour,
			R.id.ts_minute };
	protected NumberPicker[] pickers = new NumberPicker[FIELDS.length];
	private int[] values = new int[FIELDS.length];
	private Calendar startCalendar;
	private Calendar endCalendar;

	public interface ResultHandler {
		void handle(String time);
	}

	public TimeSelector(Context context, final ResultHandler resultHandler, String startDate,
			String endDate, String current) {
		super(context, R.style.propmt_dialog_style);
		setContentView(R.layout.time_selector);
		startCalendar = parse(startDate, null);
		endCalendar = parse(endDate, startCalendar);
		Calendar currentCalendar = parse(current, startCalendar);
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (int i = 0; i < pickers.length; i++) {
					values[i] = pickers[i].getValue();
				}
				refresh();
			}
		};
		for (int i = 0; i < FIELDS.length; i++) {
			pickers[i] = (NumberPicker) findViewById(PICKER_IDS[i]);
			pickers[i].setOnValueChangedListener(changeListener);
			values[i] = currentCalendar.get(FIELDS[i]);
		}
		refresh();
		findViewById(R.id.ts_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultHandler.handle(getTime());
				dismiss();
			}
		});
		findViewById(R.id.ts_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static Calendar parse(String date, Calendar fallback) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT_STR, Locale.US).parse(date));
		} catch (ParseException | NullPointerException e) {
			calendar.setTime(fallback != null ? fallback.getTime() : new Date());
		}
		return calendar;
	}

	/**
	 * Sets each wheel's range from the wheels above it, from the year down, and keeps its value
	 * inside. A wheel is bounded by the first (last) time only while every wheel above it shows
	 * that time's value.
	 */
	private void refresh() {
		boolean atStart = true, atEnd = true;
		for (int i = 0; i < FIELDS.length; i++) {
			int min = atStart ? startCalendar.get(FIELDS[i]) : (FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
			int max = atEnd ? endCalendar.get(FIELDS[i]) : naturalMax(i);
			values[i] = Math.max(min, Math.min(max, values[i]));
			pickers[i].setDisplayedValues(null);
			if (min > pickers[i].getMaxValue()) {
				pickers[i].setMaxValue(max);
				pickers[i].setMinValue(min);
			} else {
				pickers[i].setMinValue(min);
				pickers[i].setMaxValue(max);
			}
			// Labels two digits wide, months from 1; given as displayed values, since the
			// picker's input filter drops a formatted label that reads above its maximum.
			String[] labels = new String[max - min + 1];
			for (int v = min; v <= max; v++) {
				labels[v - min] = String.format(Locale.US, "%02d", i == 1 ? v + 1 : v);
			}
			pickers[i].setDisplayedValues(labels);
			pickers[i].setValue(values[i]);
			atStart = atStart && values[i] == min;
			atEnd = atEnd && values[i] == max;
		}
	}

	private int naturalMax(int i) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(values[0], values[1], 1);
		return calendar.getActualMaximum(FIELDS[i]);
	}

	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", values[0], values[1] + 1, values[2],
				values[3], values[4]);
	}
}
