/*
 * Passes each debug message straight to Android's Log.d under the caller's tag.
 */
package com.draroro.sinvoice;

import android.util.Log;

/**
 * 声波模块的日志输出
 */
public class LogHelper {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
