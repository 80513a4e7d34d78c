/*
 * Puts the prebuilt word database on the device. checkDataBase tries to open englishwords.db
 * read-only in the app's database directory, and copyDataBase streams the raw resource
 * englishwords to that same path, so a copy is only needed when the check returns false. The
 * static names and versions are read by the helper classes that open the two databases, and
 * CheckString escapes text for SQL that is built by string concatenation.
 */
package com.evrino.robot.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.evrino.robot.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseUtil {

	// 本地database文件以及版本号
	public static String localDB = "smartrobot.db";
	/**
	 * englishwords.db is opened with dbVersion and smartrobot.db with localDBVersion.
	 */
	public static String dbName = "englishwords.db";
	/**
	 * Version 2 makes DatabaseHelper.onUpgrade run on a smartrobot.db that is stored at version 1.
	 */
	public static int localDBVersion = 2;
	public static int dbVersion = 1;
	/**
	 * Both the existence check and the copy build their file paths from the context's database
	 * directory, where LocalWordsHelper opens dbName.
	 */
	private String DATABASE_PATH;
	private static String tag = "DatabaseUitl";

	private Context context;

	public DatabaseUtil(Context context) {
		this.context = context;
		DATABASE_PATH = context.getDatabasePath(dbName).getParent() + "/";
	}

	// 检查数据库是否存在
	public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DATABASE_PATH + dbName;
			// Opening a missing or invalid file throws SQLiteException; the catch leaves checkDB
			// null, so the method returns false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.i(tag, "数据库不存在");
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	public void copyDataBase() {
		String databaseFilenames = DATABASE_PATH + dbName;
		// 判断是否存在文件夹
		File dir = new File(DATABASE_PATH);
		// mkdir creates only the last directory level, so its parent directory must already exist.
		if (!dir.exists())
			dir.mkdir();
		FileOutputStream os = null;
		try {

			os = new FileOutputStream(databaseFilenames);// 得到数据库文件的写入流
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InputStream is = context.getResources().openRawResource(
				R.raw.englishwords); // 得到数据库文件的数据流
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			// Each pass reads up to 8192 bytes and writes exactly count bytes, so the last partial
			// chunk is not padded; the loop stops when read returns -1 at end of stream.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				os.flush();
			}

		} catch (IOException e) {
			Log.e(tag, e.toString());
		}
		try {
			is.close();
			os.close();
		} catch (IOException e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * 检查字符串是否添加quote
	 * 
	 * @param temp
	 */
	public static String CheckString(String temp) {
		String returnStr;
		// Doubling each single quote lets the value sit inside a '...' SQL literal: don't becomes
		// don''t. A null temp throws NullPointerException.
		if (temp.indexOf("'") != -1) {
			returnStr = temp.replace("'", "''");
		} else {
			returnStr = temp;
		}
		return returnStr;
	}
}
