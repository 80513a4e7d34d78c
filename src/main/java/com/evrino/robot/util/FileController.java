/*
 * Manages a media folder, ZYMediaFile, at the root of external storage, creating it and requested
 * subfolders when they are missing. It also lists the folder's plain files, tests or recreates
 * files, and reads the default screen size. getInstance lazily builds one shared instance. The
 * public constructor can still create more instances, and each one creates the folder again if
 * needed.
 */
package com.evrino.robot.util;

import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileController {
	/**
	 * This path always ends with a slash, so getSubDir and getFileList append names to it
	 * directly.
	 */
	public String filePath;
	private static FileController singleton = null;

	public FileController() {
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZYMediaFile/";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

	}

	/**
	 * For example, "photo" gives filePath + "photo/", and that folder is created if it is missing.
	 */
	public String getSubDir(String dir) {
		String subdir = filePath + dir + "/";
		File file = new File(subdir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return subdir;
	}

	// singleton pattern
	public static FileController getInstance() {
		if (null == singleton) {
			singleton = new FileController();
		}
		return singleton;
	}

	/**
	 * Returns null when the directory is missing, empty or cannot be listed, but an empty list
	 * when it holds only subdirectories. Entries are full paths of plain files only.
	 */
	public List<String> getFileList() {
		List<String> data = new ArrayList<String>();
		File file = new File(filePath);
		if (!file.exists()) {
			data = null;
		} else {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				data = null;
			} else {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String fileName = files[i].getName();
						data.add(filePath + fileName);
					}
				}

			}
		}
		return data;
	}

	public boolean isFileExists(String str) {
		File file = new File(str);
		return file.exists();
	}

	/**
	 * Despite the name, an existing file is deleted and replaced with an empty one, so its
	 * contents are always lost. If the parent folder is missing, createNewFile throws an
	 * IOException, which is only printed.
	 */
	public void createIfFileNotExist(String filethumbpath) {
		File file = new File(filethumbpath);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the window service on each call, so every ScreenHeight or ScreenWidth call repeats
	 * the lookup. Both return pixel sizes of the default display.
	 */
	public Display getScreenDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		return wm.getDefaultDisplay();
	}

	public int ScreenHeight(Context context) {
		return getScreenDisplay(context).getHeight();
	}

	public int ScreenWidth(Context context) {
		return getScreenDisplay(context).getWidth();
	}

}
