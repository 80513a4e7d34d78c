package com.evrino.robot.listen.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	/**
	 * Runs r at once when the caller is already on h's thread, so an adapter's list is changed
	 * before the call returns and the caller may read it right after; from any other thread r is
	 * posted to h.
	 */
	public static void runOnUIThread(Handler h, Runnable r) {
		if (Looper.myLooper() == h.getLooper()) {
			r.run();
		} else {
			h.post(r);
		}
	}
}
