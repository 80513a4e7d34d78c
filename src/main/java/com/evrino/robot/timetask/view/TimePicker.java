package com.evrino.robot.timetask.view;

import android.content.Context;
import android.view.View;

/**
 * A dialog to pick a time of day, "HH:mm": a TimeSelector over one day with the date wheels
 * hidden. It opens at current, or at 00:00 when current cannot be read.
 */
public class TimePicker extends TimeSelector {
	private static final String DAY = "2000-01-01 ";

	public interface ResultHandler {
		void handle(String time);
	}

	public TimePicker(Context context, final ResultHandler resultHandler, String current) {
		super(context, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				resultHandler.handle(time.substring(DAY.length()));
			}
		}, DAY + "00:00", DAY + "23:59", DAY + current);
		for (int i = 0; i < 3; i++) {
			pickers[i].setVisibility(View.GONE);
		}
	}
}
