package com.iflytek.autoupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek's auto-update SDK. Instead of iFlytek's update server, the latest version
 * comes from system properties: {@code iflytek.update.version} (none: the app is current) with
 * {@code iflytek.update.detail}, {@code iflytek.update.url} and {@code iflytek.update.md5}.
 * autoUpdate compares it, part by dotted part, with the versionName the app is installed under
 * and answers Update when it is newer, else NoNeed, on the main thread. It shows no prompt and
 * downloads nothing itself, so the parameters are only kept (and logged in debug mode).
 */
public class IFlytekUpdate {
	private static IFlytekUpdate instance;
	private final Map<String, String> parameters = new HashMap<>();
	private boolean debug;

	public static synchronized IFlytekUpdate getInstance(Context context) {
		if (instance == null) {
			instance = new IFlytekUpdate();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		this.debug = debug;
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public void autoUpdate(Context context, final IFlytekUpdateListener listener) {
		int errorcode = 0;
		UpdateInfo info = null;
		try {
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String latest = System.getProperty("iflytek.update.version");
			boolean newer = latest != null && compare(latest, installed) > 0;
			info = new UpdateInfo(newer ? UpdateType.Update : UpdateType.NoNeed, latest,
					System.getProperty("iflytek.update.detail", ""), System.getProperty("iflytek.update.url", ""),
					System.getProperty("iflytek.update.md5", ""));
			if (debug) {
				System.out.println("IFlytekUpdate " + parameters + ": installed " + installed + ", latest " + latest
						+ ": " + info.getUpdateType());
			}
		} catch (PackageManager.NameNotFoundException e) {
			errorcode = 1;
		}
		final int code = errorcode;
		final UpdateInfo result = info;
		new Handler(Looper.getMainLooper()).post(() -> listener.onResult(code, result));
	}

	/** Compares dotted versions part by part as numbers, so 1.1.10 is newer than 1.1.9. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
