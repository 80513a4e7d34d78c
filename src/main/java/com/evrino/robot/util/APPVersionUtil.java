/*
 * Looks up the running app's own package through PackageManager to get its versionName.
 */
package com.evrino.robot.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * APP 版本信息
 */
public class APPVersionUtil {

	/** 清单中的 versionName，读不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Only logged; the caller gets the empty name.
			e.printStackTrace();
			return "";
		}
	}
}
