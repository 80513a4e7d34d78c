package com.evrino.robot.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on only when the previous one passed at least
 * MIN_CLICK_DELAY_TIME ms earlier, so a double tap opens one screen, not two.
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.uptimeMillis();
		if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDulicateClick(v);
		}
	}

	public abstract void onNoDulicateClick(View v);
}
