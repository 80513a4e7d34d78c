/*
 * Stores app settings and camera records in one private SharedPreferences file named by
 * PERFERENCE_NAME, alongside a few standalone formatting and serialization helpers. A camera list
 * lives under a key the caller chooses, as one JSON array string of flat objects. getAll_CamInfo
 * and get_CamInfo parse that string back into maps whose values are all strings. add_CamInfo,
 * update_CamInfo and remove_CamInfo each rewrite the whole string. Every write made inside this
 * class ends with commit, so it is synchronous. Each update-check test only reads a saved
 * timestamp, which the matching set method records.
 */
package com.evrino.robot.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.glinkwin.com.glink.common.FilePathManager;

public class DataUtils {

	/**
	 * Every method here opens the preferences file by this name, so renaming it leaves earlier
	 * saved data unreachable.
	 */
	public static final String PERFERENCE_NAME = "Cam_Info";
	public static final String PREF_KEY_VIDEO_RESOLUTION = "video_resolution";
	public static final String PREF_KEY_IS_RIGHT = "is_right";
	public static final String PREF_KEY_DISPLAY_ON_HOME = "display_on_home";
	public static final String PREF_KEY_FLOAT_X = "float_x";
	public static final String PREF_KEY_FLOAT_Y = "float_y";
	/**
	 * Divides by 1024 until the quotient is zero and uses the step count to pick the unit,
	 * truncating the value. For example, 5,000,000 becomes 4882 and then 4, which is two steps, so
	 * the result is "4M". 1536 takes one step and gives "1K".
	 */
	private String getFileSize(int sizeBytes) {
		String result = null;
		int tag = 0;
		while (sizeBytes / 1024 != 0) {
			sizeBytes = sizeBytes / 1024;
			tag++;
		}
		switch (tag) {
		case 0:
			result = String.valueOf(sizeBytes) + "B";
			break;
		case 1:
			result = String.valueOf(sizeBytes) + "K";
			break;
		case 2:
			result = String.valueOf(sizeBytes) + "M";
			break;
		case 3:
			result = String.valueOf(sizeBytes) + "G";
			break;
		case 4:
			result = String.valueOf(sizeBytes) + "T";

			break;
		default:
			break;
		}
		return result;
	}

	public static String get_DefaultBackground(Context context) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		// If no background was ever saved, this returns a fixed image path under
		// FilePathManager.backPath.
		return adPreferences.getString("Cam_Background", FilePathManager.backPath + "/bg_mo_01.jpg");
	}

	public static void add_DefaultBackground(Context context, String pic) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = adPreferences.edit();
		editor.putString("Cam_Background", pic);
		editor.commit();
	}

	/**
	 * When isUpdate is false, this appends camdata to the list already stored under key. When
	 * isUpdate is true, camdata is ignored and rlist_cam_prev is taken as the complete new list.
	 * In both cases the stored string is replaced by the whole re-encoded list.
	 */
	public static void add_CamInfo(Context context, String key,
			List<Map<String, Object>> rlist_cam_prev,
			Map<String, Object> camdata, boolean isUpdate) {
		List<Map<String, Object>> rlist_cam = null;
		if (!isUpdate) {
			rlist_cam = DataUtils.getAll_CamInfo(context, key);
			// There is no check for an existing entry with the same strcid, so adding the same
			// camera twice stores it twice.
			rlist_cam.add(camdata);
		} else {
			rlist_cam = rlist_cam_prev;
		}
		JSONArray mJsonArray = new JSONArray();
		Iterator<Map.Entry<String, Object>> iterator;
		for (int i = 0; i < rlist_cam.size(); i++) {
			Map<String, Object> itemMap = rlist_cam.get(i);
			iterator = itemMap.entrySet().iterator();
			JSONObject itemObject = new JSONObject();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				try {
					// If put throws, for example for a NaN or infinite Double, that single entry
					// is skipped and the item is saved without that key.
					itemObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException jsonexception) {
				}
			}
			mJsonArray.put(itemObject);
		}
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = adPreferences.edit();
		editor.putString(key, mJsonArray.toString());
		editor.commit();

	}

	public static void add_DefaultCamStrcid(Context context, String strcid) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = adPreferences.edit();
		editor.putString("DefaultCamStrcid", strcid);
		editor.commit();
	}

	public static String get_DefaultCamStrcid(Context context) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns an empty string when no default camera has been chosen.
		return adPreferences.getString("DefaultCamStrcid", "");
	}

	/**
	 * Reads every value with getString, so numbers and booleans come back as strings. A missing
	 * key gives "", which new JSONArray rejects, so the result is an empty list. A JSON error
	 * partway through keeps the items collected up to that point.
	 */
	public static List<Map<String, Object>> getAll_CamInfo(Context context,
			String key) {
		List<Map<String, Object>> rlist_cam = new ArrayList<Map<String, Object>>();
		SharedPreferences rPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);

		String result = rPreferences.getString(key, "");
		JSONArray mCamInfoJsonArray = null;
		JSONArray itemNames = null;
		try {
			mCamInfoJsonArray = new JSONArray(result);

			for (int i = 0; i < mCamInfoJsonArray.length(); i++) {
				JSONObject itemObject = mCamInfoJsonArray.getJSONObject(i);
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemNames = itemObject.names();
				if (itemNames != null) {
					for (int j = 0; j < itemNames.length(); j++) {
						String itemName = itemNames.getString(j);
						String itemValue = itemObject.getString(itemName);
						itemMap.put(itemName, itemValue);
					}
				}
				// Each item needs a strcid, and only those exactly 16 characters long are
				// returned. Positions in the returned list can therefore differ from positions in
				// the stored array, which remove_CamInfo and get_CamInfo index directly.
				if (itemMap.get("strcid").toString().length()==16) {
					rlist_cam.add(itemMap);
				}
			}

		} catch (JSONException e) {

		}

		return rlist_cam;
	}

	public static boolean isFirstStart(Context context) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);

		// The flag defaults to true, so only the very first call returns true. That call stores
		// false, and every later call returns false.
		boolean is_First = adPreferences.getBoolean("isFirst", true);

		if (is_First) {
			Editor editor = adPreferences.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
		}

		return is_First;
	}

	/**
	 * Returns true when more than 86,400,000 ms (one day) have passed since
	 * setCheckRobotUpdateTime ran. If it never ran, the default 0 makes the gap the whole epoch
	 * time, so the result is true. A clock set back behind the saved time gives a negative gap and
	 * returns false.
	 */
	public static boolean needCheckRotBootUpdate(Context context) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		boolean NeedUpdate = false;

		Date date = new Date();
		long newtime = date.getTime();
		long oldtime = adPreferences.getLong("LastCheckRotbootUpdate", 0);

		long timeCha = newtime - oldtime;
		if (timeCha > 24 * 60 * 60 * 1000) {
			NeedUpdate = true;
		}
		return NeedUpdate;
	}

	/**
	 * Uses the same one-day rule as needCheckRotBootUpdate, but reads the timestamp that
	 * setCheckAppUpdateTime writes.
	 */
	public static boolean needCheckAPPUpdate(Context context) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		boolean NeedUpdate = false;

		Date date = new Date();
		long newtime = date.getTime();
		long oldtime = adPreferences.getLong("LastCheckAPPUpdate", 0);

		long timeCha = newtime - oldtime;
		if (timeCha > 24 * 60 * 60 * 1000) {
			NeedUpdate = true;
		}
		return NeedUpdate;
	}

	public static void setCheckAppUpdateTime(Context context) {

		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		Date date = new Date();
		long newtime = date.getTime();
		Editor editor = adPreferences.edit();
		editor.putLong("LastCheckAPPUpdate", newtime);
		editor.commit();
	}

	public static void setCheckRobotUpdateTime(Context context) {
		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		Date date = new Date();
		long newtime = date.getTime();
		Editor editor = adPreferences.edit();
		editor.putLong("LastCheckRotbootUpdate", newtime);
		editor.commit();
	}
	
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PERFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * The returned editor is not committed here, so callers must commit or apply it themselves.
	 */
	public static Editor getEditer(Context context) {
		return getSharedPreferences(context).edit();
	}

	/**
	 * The saved position defaults to 0 when unset, and the same holds for getFloatY.
	 */
	public static float getFloatX(Context context){
		return getSharedPreferences(context).getFloat(PREF_KEY_FLOAT_X, 0);
	}
	
	public static void setFloatX(Context context, float x){
		Editor editor = getEditer(context);
		editor.putFloat(PREF_KEY_FLOAT_X, x);
		editor.commit();;
	}
	
	public static float getFloatY(Context context){
		return getSharedPreferences(context).getFloat(PREF_KEY_FLOAT_Y, 0);
	}
	
	public static void setFloatY(Context context, float y){
		Editor editor = getEditer(context);
		editor.putFloat(PREF_KEY_FLOAT_Y, y);
		editor.commit();
	}
	
	/**
	 * Defaults to true when the setting has never been saved.
	 */
	public static boolean onlyDisplayOnHome(Context context) {
		return getSharedPreferences(context).getBoolean(PREF_KEY_DISPLAY_ON_HOME, true);
	}
	
	public static void setDisplayOnHome(Context context, boolean onlyDisplayOnHome) {
		Editor editor = getEditer(context);
		editor.putBoolean(PREF_KEY_DISPLAY_ON_HOME, onlyDisplayOnHome);
		editor.commit();
	}
	
	/**
	 * Defaults to false when the setting has never been saved.
	 */
	public static boolean isDisplayRight(Context context){
		return getSharedPreferences(context).getBoolean(PREF_KEY_IS_RIGHT, false);
	}
	
	public static void setDisplayRight(Context context, boolean isRight){
		Editor editor = getEditer(context);
		editor.putBoolean(PREF_KEY_IS_RIGHT, isRight);
		editor.commit();
	}

	/**
	 * del_position indexes the raw stored array, not the strcid-filtered list from getAll_CamInfo.
	 * JSONArray.remove needs a newer API level, which is why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	public static void remove_CamInfo(Context context, String key, int del_position) {

		SharedPreferences adPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);

		String orgCamInfo = adPreferences.getString(key, "");

		JSONArray mOnLineCamJsonArray = null;
		try {
			mOnLineCamJsonArray = new JSONArray(orgCamInfo);
			mOnLineCamJsonArray.remove(del_position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// nothing stored or stored data unreadable
		if (mOnLineCamJsonArray == null) {
			return;
		}

		Editor editor = adPreferences.edit();
		editor.putString(key, mOnLineCamJsonArray.toString());
		editor.commit();

	}

	/**
	 * Reads the item at get_position in the raw stored array, without strcid filtering, and
	 * converts every value to a string. Returns null when nothing is stored, the data cannot be
	 * parsed, or the position is out of range, because getJSONObject throws JSONException in that
	 * case.
	 */
	public static Map<String, Object> get_CamInfo(Context context, String key,
			int get_position) {
		SharedPreferences rPreferences = context.getSharedPreferences(
				PERFERENCE_NAME, Context.MODE_PRIVATE);
		String result = rPreferences.getString(key, "");

		JSONArray mCamInfoJsonArray = null;
		JSONArray itemNames = null;
		Map<String, Object> itemMap = null;
		try {
			mCamInfoJsonArray = new JSONArray(result);

			JSONObject itemObject = mCamInfoJsonArray.getJSONObject(get_position);
			itemMap = new HashMap<String, Object>();
			itemNames = itemObject.names();
			if (itemNames != null) {
				for (int j = 0; j < itemNames.length(); j++) {
					String itemName = itemNames.getString(j);
					String itemValue = itemObject.getString(itemName);
					itemMap.put(itemName, itemValue);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemMap;

	}

	public static void setDefaultVideoResolution(Context context, int selectItem) {
		SharedPreferences sp = context.getSharedPreferences(PERFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(PREF_KEY_VIDEO_RESOLUTION, selectItem);
		editor.commit();
	}

	/**
	 * Returns 0 when no resolution choice has been saved.
	 */
	public static int getDefaultVideoResolution(Context context) {
		return getSharedPreferences(context).getInt(PREF_KEY_VIDEO_RESOLUTION, 0);
	}

	/**
	 * Loads the filtered list, drops every entry whose strcid equals camStrcid, appends data at
	 * the end, and saves the result as the full list. The updated camera therefore moves to the
	 * last position. Stored items dropped by the 16-character filter are also lost from storage in
	 * this rewrite.
	 */
	public static void update_CamInfo(Context context, String key, String
			camStrcid, Map<String, Object> data) {
		List<Map<String, Object>> rlist_cam = DataUtils.getAll_CamInfo(context, key);
    	for (int i = 0; i < rlist_cam.size(); i++) {
        	if (rlist_cam.get(i).get("strcid").equals(camStrcid)) {
        		rlist_cam.remove(rlist_cam.get(i));
        		// Stepping the index back re-examines the element that shifted into the removed
        		// slot, so adjacent duplicates are all removed.
        		i--;
        	}
        }
    	rlist_cam.add(data);
    	DataUtils.add_CamInfo(context, key, rlist_cam, null, true);
	}

	/**
	 * Uses standard Java serialization. Returns null if writing fails with an IOException, which
	 * includes NotSerializableException when obj or anything it references is not Serializable.
	 */
	public static byte[] toByteArray(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			bytes = bos.toByteArray();
			oos.close();
			bos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * For example, 19800000 ms with no daylight time gives 330 minutes, which formats as
	 * "GMT+05:30". -12600000 ms gives -210 minutes, which formats as "GMT-03:30", or "-0330" with
	 * both flags false. Integer division drops any leftover seconds.
	 */
	public static String createGmtOffsetString(boolean daylightTime, boolean includeGmt,
			boolean includeMinuteSeparator, int offsetMillis) {
		// daylight time adds one hour to the offset
		int dstAppliedOffset = daylightTime ? offsetMillis + 3600000 : offsetMillis;
		int offsetMinutes = dstAppliedOffset / 60000;
		char sign = '+';

		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		// A capacity of 9 fits the longest usual output, "GMT+hh:mm".
		StringBuilder builder = new StringBuilder(9);

		if (includeGmt) {
			builder.append("GMT");
		}
		builder.append(sign);
		// The hours are only padded and never clipped, so an offset of 100 hours or more prints
		// three digits.
		appendNumber(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendNumber(builder, 2, offsetMinutes % 60);

		return builder.toString();
	}

	/**
	 * Helper method called by createGmtOffsetString Appends a number to a string buffer, including
	 * zeroes to pad the number to the required number of digits.
	 *
	 * @param builder StringBuilder which the number will be appended to
	 * @param count the number of digits
	 * @param value the value to append
	 */
	private static void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		// Pads only when the number is shorter than count: 5 becomes "05", while 123 stays "123".
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}
}
