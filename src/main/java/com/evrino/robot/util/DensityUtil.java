/*
 * Reads screen sizes in pixels from display metrics and converts dp to px by the display density.
 */
package com.evrino.robot.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DensityUtil {

	/** 可用区域的宽（像素） */
	public static int getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 可用区域的高（像素） */
	public static int getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest for positive input: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5; 1dp gives 2.0, so 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕真实的宽，包括系统栏 */
	public static int getTruelyWidthPx(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	/** 屏幕真实的高，包括系统栏 */
	public static int getTruelyHeightPx(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics exists from API 17; older systems fall back to getMetrics, which leaves
		// out the system bars, so the size can read smaller there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}
}
