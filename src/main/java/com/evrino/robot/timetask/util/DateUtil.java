/*
 * Static helpers that convert between text and dates with a pattern given by the caller, and that
 * turn times and weekday flags into space- or comma-separated fields.
 */
package com.evrino.robot.timetask.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil{

	/**
	 * Returns null when the text is empty or does not match the pattern; the parse error is only
	 * printed.
	 */
	public

	static Date parse( String strDate, String pattern ){
		Date date = null;
		if( !TextUtil.isEmpty(strDate) ){
			try {
				SimpleDateFormat df = new SimpleDateFormat(pattern);
				date = df.parse(strDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public static String format( Date date, String pattern )
	{
		String returnValue = "";
		if (date != null) {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			returnValue = df.format(date);
		}
		return (returnValue);
	}

	public static String time2input_name( String strDate, String pattern ){
		if( TextUtil.isEmpty(strDate) ) return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date;
		try {
			date = format.parse(strDate);

			Calendar startdate = Calendar.getInstance();
			startdate.setTime(date);

			int minute = startdate.get(Calendar.MINUTE);
			int hour = startdate.get(Calendar.HOUR_OF_DAY);
			int day = startdate.get(Calendar.DAY_OF_MONTH);
			// Calendar months count from zero, so one is added. A parsed time of 14:07 on the 3rd
			// of the fifth month gives "7 14 3 5 ", trailing space included.
			int month = startdate.get(Calendar.MONTH) + 1;

			return minute + " " + hour + " " + day + " " + month + " ";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lists the 1-based positions of the true flags, so {false, true, false, true} gives "2,4";
	 * with no true flag it returns "*". The array must not be null.
	 */
	public static String weekday2number( boolean[] flags ){
		String number = "";
		List<Integer> list = new ArrayList<Integer>();
		for( int i = 0; i < flags.length; i++ ){
			if( flags[i] ){
				list.add(i + 1);
			}
		}
		if( list.size() > 0 ){
			for( int i = 0; i < list.size(); i++ ){
				number += list.get(i) + ",";
			}
			number = number.substring(0, number.length() - 1);
		}
		else{
			return "*";
		}
		return number;
	}

}
