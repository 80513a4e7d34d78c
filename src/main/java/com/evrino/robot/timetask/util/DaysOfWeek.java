package com.evrino.robot.timetask.util;

import android.content.Context;

import com.evrino.robot.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 定时任务重复的星期，一天一位。下标 0 为星期日，1..6 为星期一到星期六，与 RepeatTimeActivity
 * 保存的顺序和机器人的重复标志一致。
 */
public class DaysOfWeek {

	private int mDays;

	public DaysOfWeek(int days) {
		mDays = days;
	}

	public void set(int day, boolean set) {
		if (set) {
			mDays |= (1 << day);
		} else {
			mDays &= ~(1 << day);
		}
	}

	public boolean[] getBooleanArray() {
		boolean[] days = new boolean[7];
		for (int i = 0; i < 7; i++) {
			days[i] = (mDays & (1 << i)) != 0;
		}
		return days;
	}

	/**
	 * One day gives its full name, several give short names in week order ("Sun, Wed"), all
	 * seven give the every-day text; no day gives the never text, or "" when showNever is false.
	 */
	public String toString(Context context, boolean showNever) {
		if (mDays == 0) {
			return showNever ? context.getString(R.string.repeat_never) : "";
		}
		if (mDays == 0x7f) {
			return context.getString(R.string.repeat_every_day);
		}
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] names = Integer.bitCount(mDays) > 1 ? symbols.getShortWeekdays() : symbols.getWeekdays();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if ((mDays & (1 << i)) != 0) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(names[Calendar.SUNDAY + i]);
			}
		}
		return text.toString();
	}
}
